/*
 * Card contract: each implementation reports an int type and is Serializable.
 */
package com.quavodor.modules.ana.model.data;

import java.io.Serializable;

public interface AnaCard extends Serializable {

	int getCardType();

}
