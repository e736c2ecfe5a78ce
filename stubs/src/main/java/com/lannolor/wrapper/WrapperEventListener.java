/*
 * Stand-in for the operator portal and premium-SMS billing service: the events and requests the
 * local WrapperController sends to the game.
 */
package com.lannolor.wrapper;

public interface WrapperEventListener {
	public void requestContinue();

	public void requestQuit();

	// 1 = SMS sent and paid, anything else = failure.
	public void smsNotify(int status);

	public void rewardForAuthorization();

	public int gamesPlayed();
}
