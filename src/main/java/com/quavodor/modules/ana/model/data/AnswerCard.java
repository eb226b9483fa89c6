/*
 * Stores the integer card type given to the constructor and reports it through getCardType.
 */
package com.quavodor.modules.ana.model.data;

public class AnswerCard implements AnaCard {

	int cardType;

	public AnswerCard(int cardTagType) {
		this.cardType = cardTagType;
	}

	@Override
	public int getCardType() {
		return cardType;
	}

}
