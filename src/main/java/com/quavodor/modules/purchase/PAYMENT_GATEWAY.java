/*
 * Integer codes, 1 through 4, that tell payment gateways apart.
 */
package com.quavodor.modules.purchase;

public interface PAYMENT_GATEWAY {
    // Payment gateway
    int PAY_TM = 1;
    int RAZOR_PAYMENT_GATEWAY = 2;
    int RAZOR_PAYMENT_GATEWAY_SUBSCRIPTION = 3;
    int PAY_U = 4;
}
