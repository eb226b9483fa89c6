/*
 * Card that stores the integer type given to its constructor and reports it through getCardType.
 */
package com.quavodor.modules.ana.model.data;

public class AddAnswerCard implements AnaCard {

	int cardType;

	public AddAnswerCard(int cardTagType) {
		this.cardType = cardTagType;
	}

	@Override
	public int getCardType() {
		return cardType;
	}

}
