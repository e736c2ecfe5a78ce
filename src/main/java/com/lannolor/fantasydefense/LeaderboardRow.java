/*
 * Holds one leaderboard entry as strings. The constructor takes rank before score.
 */
package com.lannolor.fantasydefense;

public class LeaderboardRow {
	String score;
	String rank;
	String nickname;
	
	public LeaderboardRow(String rank, String score, String nickname){
		this.rank = rank;
		this.score = score;
		this.nickname = nickname;
	}
}
