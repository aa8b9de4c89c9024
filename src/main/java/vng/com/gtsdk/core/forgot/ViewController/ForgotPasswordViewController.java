/*
 * Screen that collects an email address for password recovery, checks it locally and hands it to a
 * pluggable ForgotPasswordAdapter, which sends the actual request. The view is bound in
 * setupLocalizable, so txtEmail is only set after that runs, and onClick relies on it being set.
 * The back button leaves the screen without sending anything.
 */
package vng.com.gtsdk.core.forgot.ViewController;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.forgot.adapter.ForgotPasswordAdapter;
import vng.com.gtsdk.core.helper.Utils;

public class ForgotPasswordViewController extends ViewController implements View.OnClickListener
{
    /**
     * Bound in setupLocalizable and null until the view has been set up.
     */
    private EditText txtEmail;
    /**
     * Supplied by the caller, which lets different recovery kinds share this one screen.
     */
    private ForgotPasswordAdapter adapter;

    public ForgotPasswordViewController(int layout, ForgotPasswordAdapter adapter)
    {
        super(layout);
        this.adapter = adapter;
    }

    @Override
    protected void setupLocalizable()
    {
        allowBackButton = true;
        ((TextView) view.findViewById(R.id.lblTitle)).setText(R.string.title_forgot_password);
        txtEmail = view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.hint_enter_email);
        ((TextView) view.findViewById(R.id.lblMessage)).setText(R.string.mess_forgot_password_notice);
        Button btnStart = view.findViewById(R.id.btnAgree);
        btnStart.setText(R.string.button_agree);
        btnStart.setOnClickListener(this);
        // Closes this controller without submitting, so no request or hud is started.
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GTSDK.shared.dismissController();
            }
        });
        ((TextView) view.findViewById(R.id.tvBack) ).setText(R.string.button_back);
    }

    @Override
    public void onClick(View v)
    {
        String email = txtEmail.getText().toString();
        // Utils.checkEmail returns null for an accepted address and an error message otherwise;
        // only a null result reaches the adapter, so adapters receive an email that has passed
        // this check.
        String error = Utils.checkEmail(email);
        if (error == null)
        {
            adapter.submit(email);
        }
        else {
            // The error text comes straight from checkEmail, and nothing is sent.
            Utils.showAlert(error);
        }
    }
}
