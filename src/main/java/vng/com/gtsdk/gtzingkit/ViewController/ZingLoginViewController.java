/*
 * Shows the account login form and checks its fields before handing them on. The constructor wires
 * the back and login buttons. setupLocalizable sets the texts, binds the two EditText fields and
 * prefills the account from the saved "ZingUserName" value. The login click handler reads those
 * fields, so it relies on setupLocalizable having assigned them. Only a non-empty account and
 * password reach ZingLoginViewControllerListener.login.
 */
package vng.com.gtsdk.gtzingkit.ViewController;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;

public class ZingLoginViewController extends ViewController {
	private EditText txtAccount, txtPass;
	private ZingLoginViewControllerListener listener;
	
	public ZingLoginViewController(ZingLoginViewControllerListener listener) {
		super(R.layout.gt_zing_login_form);
		this.allowBackButton = true;
		this.listener = listener;
		
		View backButton = view.findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GTSDK.shared.dismissController();
			}
		});
		
		Button btnLogin = view.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hub is shown before validation, so each rejecting branch below must hide it
				// again. On the passing branch it is left showing for the listener's login work.
				GTSDK.shared.showHub();
				String email = txtAccount.getText().toString();
				String pass = txtPass.getText().toString();
				
				// Both fields are checked first so that a fully empty form gets one combined
				// message. For example, account "" with password "x" falls to the next branch and
				// gets the missing-userid message.
				if (TextUtils.isEmpty(email) && TextUtils.isEmpty(pass)) {
					String message = Utils.getString(vng.com.gtsdk.gtzingkit.R.string.mess_missing_userid_and_password);
					Utils.showAlert(message);
					GTSDK.shared.hideHud();
				}
				else if (TextUtils.isEmpty(email)) {
					String message = Utils.getString(vng.com.gtsdk.gtzingkit.R.string.mess_missing_userid);
					Utils.showAlert(message);
					GTSDK.shared.hideHud();
				}
				else if (TextUtils.isEmpty(pass)) {
					String message = Utils.getString(vng.com.gtsdk.gtzingkit.R.string.mess_missing_password);
					Utils.showAlert(message);
					GTSDK.shared.hideHud();
				}
				else {
					ZingLoginViewController.this.listener.login(email, pass);
				}
			}
		});
	}
	
	@Override
	protected void setupLocalizable() {
		TextView lblTitle = view.findViewById(R.id.lblTitle);
		lblTitle.setText(R.string.screen_title_zingid);
		
		TextView lblBack = view.findViewById(R.id.tvBack);
		lblBack.setText(R.string.button_back);
		
		txtAccount = view.findViewById(R.id.txtAccount);
		txtAccount.setHint(R.string.hint_enter_accout);
		
		// The account is prefilled only when a value was stored under this key; otherwise the
		// field stays empty and shows its hint.
		String latestZingID = Utils.loadString("ZingUserName");
		if (latestZingID != null) {
			txtAccount.setText(latestZingID);
		}
		
		txtPass = view.findViewById(R.id.txtPassword);
		txtPass.setHint(R.string.hint_enter_password);
	}

	public interface ZingLoginViewControllerListener {
		void login(String account, String password);
	}

}
