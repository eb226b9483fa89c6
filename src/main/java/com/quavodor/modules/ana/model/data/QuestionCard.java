/*
 * Implements AnaCard with a constant card type of 0 and carries no data.
 */
package com.quavodor.modules.ana.model.data;

public class QuestionCard implements AnaCard {

    @Override
    public int getCardType() {
        return 0;
    }
}
