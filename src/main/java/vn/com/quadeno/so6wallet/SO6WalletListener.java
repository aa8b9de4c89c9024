/*
 * Callbacks through which SO6Wallet reports each payment outcome.
 */
package vn.com.quadeno.so6wallet;

public interface SO6WalletListener {
    void onWalletSuccess();
    void onWalletFailure();
    void onWalletProcessing();
    void onWalletCancelled();
}
