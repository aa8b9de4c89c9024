/*
 * Fixed integer result codes for payment responses: positive values for success or duplicate,
 * negative values for errors.
 */
package vng.com.gtsdk.gtpaymentkit.helper;

public interface PaymentResonspeCode {
    int Success = 1;
    int Duplicated = 2;
    int MaintenanceSystem = -8;
    int ErrorWrongSig = -2;
    int ErrorWrongData = -1;
    int PayIAPError = -70;
    int ErrorSystem = -503;
}
