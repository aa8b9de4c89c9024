/*
 * Builds a login button by inflating a layout into itself and filling in the title, text colour,
 * icon and background from a LoginInfo. textColor and backgroundColor are read as resource ids. An
 * icon value of -1 hides the image.
 */
package vng.com.gtsdk.core.view;

import strings.encoded.StringLookup;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.model.LoginInfo;

public class GTLoginButton extends LinearLayout {
    private TextView lblTitle;
    public LoginInfo loginInfo;

    public GTLoginButton(Context context, LoginInfo loginInfo) {
        super(context);

        this.loginInfo = loginInfo;

        // The service name comes from the string table, and the result is cast to LayoutInflater.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(StringLookup.getString(123));
        // attachToRoot is true, so the inflated views become children of this layout.
        inflater.inflate(R.layout.gt_button_icon, this, true);

        lblTitle = this.findViewById(R.id.lblTitle);
        lblTitle.setText(loginInfo.title);
        lblTitle.setTextColor(getResources().getColor(loginInfo.textColor));

        ImageView imageView = this.findViewById(R.id.imageView);

        // -1 marks a login option without an icon; GONE also frees the image's space.
        if (loginInfo.icon != -1) {
            imageView.setImageResource(loginInfo.icon);
        }
        else {
            imageView.setVisibility(View.GONE);
        }

        this.setBackgroundResource(loginInfo.backgroundColor);
    }

    public void setPaddingLeft(float left) {
        Resources r = getResources();

        // Converts dp to pixels with the screen density. For example, 10 dp at density 1.5 gives
        // 15 px, and the int cast truncates 16.5 to 16.
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                left,
                r.getDisplayMetrics()
        );

        // Also resets the top, right and bottom padding to 0.
        lblTitle.setPadding((int) px, 0, 0, 0);
    }
}
