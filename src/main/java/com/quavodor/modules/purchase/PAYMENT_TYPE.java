/*
 * Integer payment-type codes: 0 for one-time, 1 for monthly.
 */
package com.quavodor.modules.purchase;

public interface PAYMENT_TYPE {
    // Payment Type
    int ONE_TIME = 0;
    int MONTHLY = 1;
}
