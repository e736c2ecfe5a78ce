/*
 * Base for shops whose left and right keys cycle through a fixed number of selections; entering
 * positions the paper and shows the description.
 */
package com.lannolor.fantasydefense.shop;

public abstract class ShopSelection extends AbstractShop {
	
	private int selectionAmount;

	public ShopSelection(int selectionsAmount){
		super();
		this.selectionAmount = selectionsAmount;
	}
	
	protected void initOthersShopData(){
		setFramedPaperDefaultPosition();
		setSelectionDesc();
	}
	
	protected void onOthersKeyPressed(int key){
		onLeftAndRightKeyPressed(key, selectionAmount);
	}
	
}
