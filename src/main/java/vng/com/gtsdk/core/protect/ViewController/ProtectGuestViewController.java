/*
 * Shows a form where a guest user enters an email and a password twice to protect the guest
 * account, and sends them through ProtectGuestAdapter. setup wires the buttons. The agree handler
 * reads the text fields that setupLocalizable binds. Input is checked locally first, and
 * mappingGuest is called only if every check passes. Its reply decides which alert appears. When
 * the user acknowledges a success reply, the stored UserInfo is marked as mapped with the new
 * email and the flow goes on to the user notification.
 */
package vng.com.gtsdk.core.protect.ViewController;

import runtime.strings.StringLookup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.protect.adapter.ProtectGuestAdapter;
import vng.com.gtsdk.core.view.GTDialog;

public class ProtectGuestViewController extends ViewController {

    /**
     * Set to this controller on each agree tap so the nested callbacks can reach its fields; it
     * stays null until the first tap.
     */
    private ProtectGuestViewController self = null;
    protected LoginListener listener;
    /**
     * Chooses the back behaviour: when true, system back is disabled and the back button continues
     * to the user notification instead of closing the screen.
     */
    private boolean isAuto;
    private UserInfo userInfo;
    private ProtectGuestAdapter adapter;

    public ProtectGuestViewController(int layoutResID) {
        super(layoutResID);
    }

    public void setup(boolean isAuto, UserInfo userInfo, LoginListener listener) {
        this.isAuto = isAuto;
        this.userInfo = userInfo;
        this.listener = listener;
        // Resolved through GTLoginManager from the game's configured adapterProtectAccount value
        // each time setup runs.
        adapter = GTLoginManager.initAdapterProtectAccount(GTSDK.shared.gameInfo.adapterProtectAccount);

        Button btnAgree = view.findViewById(R.id.btnAgree);

        btnAgree.setText(R.string.button_agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The hub shown here must be hidden on every exit: in the validation-error branch,
                // at the end of success (also after a caught exception) and in fail.
                GTSDK.shared.showHub();
                self = ProtectGuestViewController.this;

                final String email = self.txtEmail.getText().toString().trim();
                final String pass = self.txtPass.getText().toString();
                // The checks run in sequence and stop at the first error: email format, then
                // password rules, then that the retyped password matches. For example, a bad email
                // means the password is never checked.
                String error = Utils.checkEmail(email);
                if (error == null) {
                    error = Utils.checkPassword(pass);
                    if (error == null) {
                        error = Utils.confirmPassword(pass, self.txtRePass.getText().toString());
                    }
                }

                if (error != null) {
                    Utils.showAlert(error);
                    GTSDK.shared.hideHud();
                } else {
                    self.adapter.mappingGuest(email, pass, new RequestListener() {
                        @Override
                        public void success(JSONObject json) {
                            try {
                                // getInt throws if the field is missing; the exception is caught
                                // below and reported, and the hub is still hidden at the end of
                                // success.
                                int returnCode = json.getInt(StringLookup.get(6));
                                if (returnCode == 1) {
                                    String title = Utils.getActivity().getString(R.string.title_annouce);
                                    String message = Utils.getActivity().getString(R.string.mess_protect_account_success, email);
                                    // For the game ID given by lookup entry 7, compared ignoring
                                    // case, the success text is replaced by the send-email
                                    // message.
                                    if (GTSDK.shared.gameInfo.gameID.equalsIgnoreCase(StringLookup.get(7)))
                                        message = Utils.getActivity().getString(R.string.mess_send_email, email);

                                    Utils.showAlert(title, message, Utils.getActivity().getString(R.string.button_ok), new GTDialog.GTDialogAction() {
                                        @Override
                                        public void handle() {
                                            // The local account is updated only after the user
                                            // taps OK, so until then the saved UserInfo still
                                            // shows the guest as unmapped.
                                            self.userInfo.map = true;
                                            self.userInfo.email = email;
                                            self.userInfo.save();
                                            GTLoginManager.showUserNotification(self.userInfo);
                                        }
                                    });
                                } else {
                                    String message_detail = StringLookup.get(8);
                                    // A -2 code whose detail text contains lookup entry 9 is
                                    // wrapped in the wrong-email message; any other failing code
                                    // shows the server detail unchanged.
                                    if (returnCode == -2 && json.getString(message_detail).contains(StringLookup.get(9))) {
                                        String detail = json.getString(message_detail);

                                        String text = Utils.getString(R.string.mess_email_wrong, detail);
                                        Utils.showAlert(text);
                                    } else {
                                        Utils.showAlert(json.getString(message_detail));
                                    }
                                }
                            } catch (Exception e) {
                                Utils.throwException(e);
                            }
                            GTSDK.shared.hideHud();
                        }

                        @Override
                        public void fail(Error error) {
                            Utils.showAlert(error.getMessage());
                            GTSDK.shared.hideHud();
                        }
                    });
                }
            }
        });

        TextView lblBack = view.findViewById(R.id.tvBack);
        // In auto mode the back label reads as continue playing, the back arrow is hidden, and the
        // label's left margin is zeroed so it sits where the arrow was.
        if (isAuto) {
            allowBackButton = false;
            lblBack.setText(R.string.button_play_continue);

            ImageView imgBack = view.findViewById(R.id.imgBack);
            imgBack.setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)lblBack.getLayoutParams();
            marginLayoutParams.leftMargin = 0;
            lblBack.setLayoutParams(marginLayoutParams);
        } else {
            allowBackButton = true;
            lblBack.setText(R.string.button_back);
        }

        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the isAuto and userInfo passed to setup; in auto mode skipping protection
                // goes straight to the user notification with the unchanged account.
                if (isAuto) {
                    GTLoginManager.showUserNotification(userInfo);
                } else {
                    GTSDK.shared.dismissController();
                }
            }
        });
    }

    @Override
    protected void setupLocalizable() {
        TextView lblTitle = view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.screen_protect);

        // These fields are assigned only here, so the agree handler in setup depends on this
        // method having run first.
        txtEmail = view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.hint_enter_email);

        txtPass = view.findViewById(R.id.txtPassword);
        txtPass.setHint(R.string.hint_enter_password);

        txtRePass = view.findViewById(R.id.txtRePassword);
        txtRePass.setHint(R.string.hint_enter_repassword);
    }

    private TextView txtEmail;
    private TextView txtPass;
    private TextView txtRePass;
}
