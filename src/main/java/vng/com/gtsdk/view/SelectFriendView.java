/*
 * A button that, when tapped, opens a friend picker for its current friend type and acts as that
 * picker's listener. A finished pick replaces the stored friends, and the label switches between a
 * title and a count. getFriendsID gives the user IDs of the current selection in pick order.
 */
package vng.com.gtsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.ViewController.ZaloSelectFriendViewController;
import vng.com.gtsdk.core.social.SocialModule;

/**
 * Button of the Zalo invite and message screens. A tap opens the friend picker for its type; the
 * friends sent back from there are kept and counted on the button.
 */
public class SelectFriendView extends Button implements ZaloSelectFriendViewController.SelectFriendListener {

    /**
     * Friends who use the app, unless setType says otherwise.
     */
    private SocialModule.SocialFriendType type = SocialModule.SocialFriendType.APP_USERS;
    /**
     * Each finished pick replaces this list outright and never merges into it. It starts empty, so
     * the label first shows the title.
     */
    private ArrayList<ZaloSelectFriendViewController.Friend> friends = new ArrayList<>();

    public SelectFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list is still empty here, so this call sets the title text from the start.
        showCount();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type is read at tap time, so a setType call made after construction still
                // applies to the next picker opened.
                GTSDK.shared.presentController(new ZaloSelectFriendViewController(type, SelectFriendView.this));
            }
        });
    }

    public void setType(SocialModule.SocialFriendType type) {
        this.type = type;
    }

    public String[] getFriendsID() {
        // The array has exactly one slot per selected friend, so an empty selection gives a
        // zero-length array rather than null.
        String[] friendsID = new String[friends.size()];
        for (int i = 0; i < friendsID.length; i++) {
            friendsID[i] = friends.get(i).userID;
        }
        return friendsID;
    }

    @Override
    public void onSelectedFriend(ArrayList<ZaloSelectFriendViewController.Friend> displayList) {
        // The list is copied, so later changes to displayList do not change what this button
        // holds.
        friends = new ArrayList<>(displayList);
        showCount();
    }

    /**
     * A cancelled pick keeps the friends chosen before.
     */
    @Override
    public void onCancel() {
    }

    private void showCount() {
        if (friends.isEmpty()) {
            setText(R.string.gt_select_friend_title);
        } else {
            // Three selected friends, for example, pass 3 as the format argument of the count
            // string.
            setText(getContext().getString(R.string.gt_select_friend_count, friends.size()));
        }
    }
}
