/*
 * Shows an invite screen where the user picks friends who do not yet use the app and types a
 * message. Send passes the selected IDs and text to ZaloHelper.requestInviteFriend with the
 * caller's listener. Cancel reports a cancel and dismisses the screen; Send does not dismiss it
 * here.
 */
package vng.com.gtsdk.ViewController;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtzalokit.R;
import vng.com.gtsdk.helper.ZaloHelper;
import vng.com.gtsdk.view.SelectFriendView;

public class ZaloInviteFriendViewController extends ViewController {

    private SocialListener<String[]> listener;
    private EditText edtMessage;

    public ZaloInviteFriendViewController(SocialListener<String[]> listener) {
        super(R.layout.gt_zalo_invite_friend);
        this.listener = listener;
        // initView looks up children of view, so it can only run after the super constructor call.
        initView();
    }

    @Override
    protected void setupLocalizable() {
    }

    private void initView() {
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            listener.onCancel();
            GTSDK.shared.dismissController();
            }
        });

        // The send handler reads the friend IDs from this button.
        final SelectFriendView selectFriendView = view.findViewById(R.id.btnSelectFriend);
        // Restricts the picker to friends of type APP_NON_USERS.
        selectFriendView.setType(SocialModule.SocialFriendType.APP_NON_USERS);

        Button btnSend = view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // edtMessage is assigned at the end of initView, before any click can arrive, so
                // it is set by the time this runs.
                String message = edtMessage.getText().toString();
                String[] friends = selectFriendView.getFriendsID();
                // With no friend chosen, an alert is shown and nothing is sent; an empty message
                // is still allowed here.
                if(friends.length != 0) {
                    ZaloHelper.requestInviteFriend(friends, message, listener);
                }else{
                    Utils.showAlert(Utils.getString(R.string.gt_empty_friends));
                }
            }
        });

        edtMessage = view.findViewById(R.id.txtMessage);

    }
}
