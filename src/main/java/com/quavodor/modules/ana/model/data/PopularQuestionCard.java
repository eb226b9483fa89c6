/*
 * Implements AnaCard with a constant card type of 3 and carries no data.
 */
package com.quavodor.modules.ana.model.data;

public class PopularQuestionCard implements AnaCard {
    @Override
    public int getCardType() {
        return 3;
    }
}
