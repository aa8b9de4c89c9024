/*
 * Email login screen. The constructor inflates the form and wires the back, forgot-password, login
 * and register buttons. setupLocalizable sets the titles and hints, finds the two input fields and
 * pre-fills the email from the stored "Email" value. The click handlers read those fields only
 * when pressed, so they depend on setupLocalizable having assigned them first. A valid login goes
 * to the listener, which is also passed on to the register screen so that both screens report to
 * the same place.
 */
package vng.com.gtsdk.gtloginkit.ViewController;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.forgot.adapter.EmailForgotPasswordAdapter;
import vng.com.gtsdk.core.helper.Utils;

public class EmailLoginViewController extends ViewController {
    /**
     * Receives validated credentials from this screen and from the register screen opened here.
     */
    private EmailLoginViewControllerListener listener;

    public EmailLoginViewController(EmailLoginViewControllerListener listener) {
        super(R.layout.gt_email_login_form);
        this.listener = listener;
        //Button back
        View backView = view.findViewById(R.id.btnBack);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GTSDK.shared.dismissController();
            }
        });

        TextView lblForgot = view.findViewById(R.id.lblForgot);
        lblForgot.setText(R.string.button_forgot_password);
        lblForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the shared forgot-password form with the email adapter, leaving this
                // screen in place.
                GTLoginManager.showForgotPasswordForm(new EmailForgotPasswordAdapter());
            }
        });

        //Button login
        Button loginButton = view.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hub is shown before validation; it is hidden only on a validation error, so
                // on success the listener is left to hide it.
                GTSDK.shared.showHub();
                String email = txtEmail.getText().toString();
                String pass = txtPass.getText().toString();
                // The email is checked first; the password is checked only if the email passes, so
                // the alert shows the first problem found. The email is not trimmed here, unlike
                // on the register screen.
                String msg = Utils.checkEmail(email);
                if (msg == null) {
                    msg = Utils.checkPassword(pass);
                }
                if (msg != null) {
                    Utils.showAlert(msg);
                    GTSDK.shared.hideHud();
                } else {
                    listener.login(email, pass);
                }
            }
        });

        //Button register
        Button btnRegister = view.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands over the same listener, so a completed registration calls register on it.
                GTSDK.shared.presentController(new EmailRegisterViewController(listener));
            }
        });
    }

    private EditText txtEmail;
    private EditText txtPass;

    @Override
    protected void setupLocalizable() {
        TextView title = view.findViewById(R.id.lblTitle);
        title.setText(R.string.screen_title_email);

        TextView backTitle = view.findViewById(R.id.tvBack);
        backTitle.setText(R.string.button_back);

        txtEmail = view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.hint_enter_email);
        // Pre-fills the last saved email, if there is one; a null value leaves the field empty.
        String account = Utils.loadString("Email");
        if (account!= null) {
            txtEmail.setText(account);
        }

        txtPass = view.findViewById(R.id.txtPassword);
        txtPass.setHint(R.string.hint_enter_password);
    }


    /**
     * login is called by this screen and register by EmailRegisterViewController.
     */
    public interface EmailLoginViewControllerListener {
        void login(String userName, String password);

        void register(String userName, String password);
    }
}
