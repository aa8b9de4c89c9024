/*
 * Runs while the screen's view is set up: for each inner array of BootInfo.shared.supportChannels
 * it adds a horizontal row, and for each type string in that array a GTLoginButton built from the
 * matching LoginInfo. Matching goes through the static BaseLoginViewController.s_loginChannels, so
 * when those are null every row stays empty. Clicks are forwarded to the controller that was
 * current while this screen was set up.
 */
package vng.com.gtsdk.core.support.ViewController;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.view.GTLoginButton;

/**
 * The login form's support screen: the bootstrap's support channels, one row of login buttons per
 * line, like the login form's own rows. It is opened from the login form, which sits below it; a
 * tapped channel closes this screen and is logged in through that form.
 */
public class SupportViewController extends ViewController {

    public SupportViewController(int layout) {
        super(layout);
        this.allowBackButton = true;
    }

    @Override
    protected void setupLocalizable() {
        ((TextView) view.findViewById(R.id.lblTitle)).setText(R.string.screen_login_support);
        ((TextView) view.findViewById(R.id.tvBack)).setText(R.string.button_back);
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
            }
        });

        // Captured during setup, before any dismissal; the cast throws ClassCastException if that
        // controller is not a View.OnClickListener.
        final View.OnClickListener loginForm = (View.OnClickListener) GTSDK.shared.currentViewController();
        Activity activity = Utils.getActivity();
        // Scales dp to pixels: at density 2 a button is 80 px tall with 10 px margins.
        float scale = GTSDK.shared.density;
        // Weight 1 on every button splits a row's width evenly, e.g. three buttons each take a
        // third.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * scale), 1f);
        int margin = (int) (5 * scale);
        buttonParams.setMargins(margin, margin, margin, margin);

        LinearLayout content = view.findViewById(R.id.content);
        for (String[] channels : BootInfo.shared.supportChannels) {
            LinearLayout channelLayout = new LinearLayout(activity);
            channelLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (String type : channels) {
                LoginInfo info = getLoginInfo(type);
                // Types with no match add no button; a row whose types all fail is still added,
                // empty.
                if (info != null) {
                    GTLoginButton loginBtn = new GTLoginButton(activity, info);
                    loginBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses this screen first, then hands the clicked support button
                            // to the login form as the click's view.
                            GTSDK.shared.dismissController();
                            loginForm.onClick(v);
                        }
                    });
                    channelLayout.addView(loginBtn, buttonParams);
                }
            }
            content.addView(channelLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Case-insensitive match on the login form's channel types; null when none matches.
     */
    private LoginInfo getLoginInfo(String type) {
        if (BaseLoginViewController.s_loginChannels != null) {
            for (LoginInfo info : BaseLoginViewController.s_loginChannels) {
                // The first matching entry wins; a null type on either side throws
                // NullPointerException.
                if (info.type.compareToIgnoreCase(type) == 0) {
                    return info;
                }
            }
        }
        return null;
    }
}
