/*
 * Plain result holder extending AppData, so the API listener receives it as an AppData and casts
 * it back, as CreateOrderActivity does for its create-order tag. Its ids are set through setters,
 * and each stays null when not set.
 */
package com.quavodor.modules.purchase.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * Order created on the purchase server (orders API) or Razorpay subscription order. The
 * orderPaymentId is the payment reference the gateway and the verification calls use.
 */
public class OrderResponse extends AppData {

    private String bookingId;
    private String orderId;
    private String paymentId;
    /**
     * CreateOrderActivity treats a null or empty value as a failed order and stops before any
     * payment step.
     */
    private String orderPaymentId;
    private String razorPaySubscriptionId;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getOrderPaymentId() {
        return orderPaymentId;
    }

    public void setOrderPaymentId(String orderPaymentId) {
        this.orderPaymentId = orderPaymentId;
    }

    public String getRazorPaySubscriptionId() {
        return razorPaySubscriptionId;
    }

    public void setRazorPaySubscriptionId(String razorPaySubscriptionId) {
        this.razorPaySubscriptionId = razorPaySubscriptionId;
    }
}
