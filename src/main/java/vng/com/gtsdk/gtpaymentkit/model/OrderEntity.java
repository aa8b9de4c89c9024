/*
 * Plain holder filled from the order request, with one public long field.
 */
package vng.com.gtsdk.gtpaymentkit.model;

/**
 * Server order of one payment. The order number goes with the purchase as its account id.
 */
public class OrderEntity {
    public long orderNumber;
}
