/*
 * Presents an email and password form for recovering a guest account, with a link to the guest
 * forgot-password form. The controller is itself the agree button's click handler. It validates
 * the input locally, then hands the credentials and the public listener to RecoveryGuestAdapter,
 * which makes the request and shows the hub and the alerts.
 */
package vng.com.gtsdk.core.recovery.ViewController;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.forgot.adapter.GuestForgotPasswordAdapter;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.recovery.adapter.RecoveryGuestAdapter;

public class RecoveryGuestViewController extends ViewController implements View.OnClickListener {

    private RecoveryGuestAdapter adapter;
    public LoginListener listener;

    public RecoveryGuestViewController(int layoutResID) {
        super(layoutResID);
    }

    @Override
    protected void setupLocalizable() {
        // Unlike the protect screen, recovery always allows system back, and its back button only
        // dismisses the screen.
        allowBackButton = true;

        TextView lblTitle = view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.screen_recovery);

        TextView lblForgot= view.findViewById(R.id.lblForgot);
        lblForgot.setText(R.string.button_forgot_password);
        lblForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTLoginManager.showForgotPasswordForm(new GuestForgotPasswordAdapter());
            }
        });

        txtEmail = view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.hint_enter_email);

        txtPassword = view.findViewById(R.id.txtPassword);
        txtPassword.setHint(R.string.hint_enter_password);

        Button btnAgree = view.findViewById(R.id.btnAgree);
        btnAgree.setText(R.string.button_agree);
        btnAgree.setOnClickListener(this);

        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GTSDK.shared.dismissController();
            }
        });


        TextView lblBack = view.findViewById(R.id.tvBack);
        lblBack.setText(R.string.button_back);
    }

    private EditText txtEmail;
    private EditText txtPassword;

    /**
     * listener must be set before the user taps agree, because the adapter calls it on a
     * successful recovery.
     */
    @Override
    public void onClick(View v) {
        String email = txtEmail.getText().toString();
        String pass = txtPassword.getText().toString();

        String mess = Utils.checkEmail(email);
        // The password is checked only for emptiness, and only when the email passed. For example,
        // an empty email with an empty password shows just the email error.
        if (mess == null && TextUtils.isEmpty(pass)) {
            mess = Utils.getString(R.string.mess_missing_password);
        }

        if (mess != null) {
            Utils.showAlert(mess);
        } else {
            // A fresh adapter is resolved from the game configuration on every valid tap. No hub
            // is shown here because recovery shows its own.
            adapter = GTLoginManager.initAdapterRecoverAccount(GTSDK.shared.gameInfo.adapterRecoverAccount);
            adapter.recovery(email, pass, listener);
        }
    }
}
