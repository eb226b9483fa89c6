/*
 * Holds a card type as an untyped Object, so readers must cast it to whatever type was stored.
 */
package com.quavodor.modules.ana.model.data;

import com.quavodor.application.model.data.AppData;

import java.io.Serializable;

public class AnaCardTypeData extends AppData implements Serializable{

	private Object cardType;

	public Object getCardType() {
		return cardType;
	}

	public void seCardType(Object cardType) {
		this.cardType = cardType;
	}

}
