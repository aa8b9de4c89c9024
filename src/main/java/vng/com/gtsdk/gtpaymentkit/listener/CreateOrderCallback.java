/*
 * Asynchronous answer to an order request: the order entity on success, else a failure message.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;

/**
 * Result of creating the server order for a payment.
 */
public interface CreateOrderCallback {
    void onSuccess(OrderEntity orderEntity);

    void onFail(String message);
}
