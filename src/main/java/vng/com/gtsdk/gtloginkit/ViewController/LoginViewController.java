/*
 * Main login screen, built on a shared static table of login channels that lists eight providers,
 * each with its id, code, name, icon, label, button background, adapter class name and text color.
 * The table is built only while s_loginChannels is null, so later instances reuse the existing
 * entries. The constructor also sets the user URL and calls getCountry. setUpdateLoginChannel
 * rebuilds only the Guest entry, so its label picks up the current value of the play-now string.
 */
package vng.com.gtsdk.gtloginkit.ViewController;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.LoginInfo;

public class LoginViewController extends BaseLoginViewController {

    public LoginViewController() {
        super(R.layout.gt_login_form);
        // Because the array is static and built only once, the Guest label here is read a single
        // time; setUpdateLoginChannel is what refreshes it.
        if (s_loginChannels == null) {
            s_loginChannels = new LoginInfo[]{
                    new LoginInfo(1, "FB", "Facebook", R.drawable.ic_play_fb, "Facebook", R.drawable.draw_facebook_button, "FacebookLoginAdapter", R.color.white_text),
                    new LoginInfo(2, "ZL", "Zalo", R.drawable.ic_play_zalo, "Zalo", R.drawable.draw_zalo_button, "ZaloLoginAdapter", R.color.white_text),
                    new LoginInfo(3, "GG", "Google", R.drawable.ic_play_gg, "Google", R.drawable.draw_google_button, "GoogleLoginAdapter", R.color.grey_pressed),
                    new LoginInfo(4, "ZM", "Zing", R.drawable.ic_play_z, "Zing ID", R.drawable.draw_zing_button, "ZingLoginAdapter", R.color.white_text),
                    new LoginInfo(5, "GU", "Guest", R.drawable.ic_play, Utils.getString(R.string.button_play_now), R.drawable.draw_guest_button, "GuestLoginAdapter", R.color.white_text),
                    new LoginInfo(6, "LINE", "Line", R.drawable.ic_play, "LINE", R.color.bg_facebook, "LineLoginAdapter", R.color.white_text),
                    new LoginInfo(7, "AP", "Apple", R.drawable.ic_apple, "Sign in with Apple", R.color.bg_apple, "AppleLoginAdapter", R.color.black_text),
                    new LoginInfo(8, "EM", "Email", R.drawable.ic_email, "Email", R.drawable.draw_email_button, "EmailLoginAdapter", R.color.white_text),
            };
        }
        Utils.setUserURL("https://pp.sdkvendor.example");
        getCountry();
    }

    @Override
    protected void setUpdateLoginChannel() {
        //Update tu dong cac channel
        if (s_loginChannels != null) {
            // Index 4 is the fifth entry, which holds Guest with id 5. It is rebuilt with the same
            // values, so only the text from Utils.getString can change.
            s_loginChannels[4] = new LoginInfo(5, "GU", "Guest", R.drawable.ic_play, Utils.getString(R.string.button_play_now), R.drawable.draw_guest_button, "GuestLoginAdapter", R.color.white_text);
        }
    }
}
