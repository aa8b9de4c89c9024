/*
 * Email registration screen that reports to the listener it is given by the login screen. The
 * register button trims the email, then checks email, password and password confirmation in that
 * order. The first error message is shown as an alert and the hub is hidden. If every check
 * passes, listener.register gets the email and password. setupLocalizable finds the three input
 * fields and sets their hints, and the click handler relies on those fields being assigned.
 */
package vng.com.gtsdk.gtloginkit.ViewController;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;

public class EmailRegisterViewController extends ViewController {
    private EditText txtEmail;
    private EditText txtPass;
    private EditText txtRePass;
    private EmailLoginViewController.EmailLoginViewControllerListener listener;

    public EmailRegisterViewController(EmailLoginViewController.EmailLoginViewControllerListener listener) {
        super(R.layout.gt_email_register_form);
        // Turns on the base class's back-button handling for this screen, in addition to the
        // explicit back view wired below.
        allowBackButton = true;
        this.listener = listener;
        View backView = view.findViewById(R.id.btnBack);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GTSDK.shared.dismissController();
            }
        });

        Button btnRegister = view.findViewById(R.id.btnRegister);
        btnRegister.setText(R.string.button_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hub is hidden here only on a validation error; on success it stays up for
                // the listener.
                GTSDK.shared.showHub();
                // Only the email is trimmed, so spaces around the email are dropped while the
                // password is kept exactly as typed.
                String email = txtEmail.getText().toString().trim();
                String pass = txtPass.getText().toString();
                String msg = Utils.checkEmail(email);
                // The checks are nested, so the confirmation runs only after the email and
                // password pass; for example, a bad email skips both password checks.
                if (msg == null) {
                    msg = Utils.checkPassword(pass);
                    if (msg == null) {
                        String rpass = txtRePass.getText().toString();
                        msg = Utils.confirmPassword(pass, rpass);
                    }
                }

                if (msg != null) {
                    Utils.showAlert(msg);
                    GTSDK.shared.hideHud();
                } else {
                    listener.register(email, pass);
                }
            }
        });

    }

    @Override
    protected void setupLocalizable() {
        txtEmail = view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.hint_enter_email);

        txtPass = view.findViewById(R.id.txtPassword);
        txtPass.setHint(R.string.hint_enter_password);

        txtRePass = view.findViewById(R.id.txtRePassword);
        txtRePass.setHint(R.string.hint_enter_repassword);
    }
}
