/*
 * Callback interface; implementers receive a Bundle in askForPayment when payment is requested.
 */
package com.quavodor.modules.purchase;

import android.os.Bundle;

public interface AskForPaymentCallback {
    void askForPayment(Bundle bundle);
}
