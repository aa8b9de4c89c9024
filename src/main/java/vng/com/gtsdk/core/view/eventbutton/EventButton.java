/*
 * Shows a floating, expandable set of event buttons over an activity and opens the chosen button's
 * page. show sorts the caller's items by numeric index and drops those whose show value does not
 * match a looked-up string. It then puts a toggle item at position 0, removes any earlier
 * selector, and calls init with a gravity and row count picked from the position. init builds the
 * ExpandableSelector and wires its click and state listeners before the view is added to the
 * activity's content. The selector lives in a static field shared by show, hide, init and the
 * listeners, so at most one is tracked at a time.
 */
package vng.com.gtsdk.core.view.eventbutton;

import util.strings.StringLookup;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.NativeKeys;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;

public class EventButton {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static EventButton singleObject = new EventButton();
    /**
     * Null means no selector is currently tracked; every callback and the dim timer check it
     * before use.
     */
    private static ExpandableSelector expandableSelector;

    public static EventButton getInstance() {
        synchronized (EventButton.class) {
            return singleObject;
        }
    }

    /**
     * Builds the URL by alternating looked-up fragments with the current user's business token,
     * type and id, the app package name, the device ID, the five arguments, the sign, the
     * timestamp and the game ID, in that fixed order.
     */
    private String getCustomerSupportLink(final Activity activity, final String username, final String phoneNumber, final String email, final String lang, final String extra) {
        // Seconds, not milliseconds: 12345678 ms becomes "12345".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The sign takes the same userId, type and timestamp that go into the link, so both must
        // be built from this one timestamp value.
        String sign = NativeKeys.buildKey(new String[]{GTSDK.currentUserInfo().userId, String.valueOf(GTSDK.currentUserInfo().type), timestamp});

        String link = Utils.getRootURL() + StringLookup.lookup(1107) + GTSDK.currentUserInfo().tokenForBusiness + StringLookup.lookup(1108)  + GTSDK.currentUserInfo().type + StringLookup.lookup(1109) + GTSDK.currentUserInfo().userId + StringLookup.lookup(1110) + Utils.getActivity().getApplicationContext().getPackageName() + StringLookup.lookup(1111) + DeviceUtil.getUniqueDeviceID(activity) + StringLookup.lookup(1112)  + username + StringLookup.lookup(1113) + phoneNumber + StringLookup.lookup(1114) + email + StringLookup.lookup(1115) + lang + StringLookup.lookup(1116)  + extra + StringLookup.lookup(1117) + sign + StringLookup.lookup(1118) + timestamp + StringLookup.lookup(1119) + GTSDK.shared.gameInfo.gameID;
        return link;
    }

    /**
     * Expects the list to already hold the toggle at index 0; gravity and num_row are passed
     * straight to the selector layout.
     */
    private void init(Activity mActivity, final ArrayList<EventButtonItem> listbutton, int gravity, int num_row) {
        expandableSelector = new ExpandableSelector(mActivity,null);

        // Runs 5000 ms with ticks every 1000 ms but only onFinish acts; it is started on collapse
        // and cancelled on expand, so items dim five seconds after a collapse unless the selector
        // is reopened first.
        final CountDownTimer timer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished){}
            public void onFinish() {
                // hide may have cleared the field before the timer fires.
                if(expandableSelector != null) {
                    expandableSelector.dimExpandableItems();
                }
            }
        };

        expandableSelector.showExpandableItems(listbutton, gravity,num_row, true);
        expandableSelector.setOnExpandableItemClickListener(new OnExpandableItemClickListener() {
            @Override
            public void onExpandableItemClickListener(int position, View view, FrameLayout.LayoutParams layoutParams) {
                // Position 0 is the toggle item that show inserts, so tapping it only collapses.
                if(position==0) {
                    expandableSelector.collapse();
                }else if(listbutton.get(position).timeStamp.equalsIgnoreCase(StringLookup.lookup(501))) {
                    // Built at click time with empty user fields, so the timestamp and sign are
                    // current and those five slots stay empty in the URL.
                    final String url = getCustomerSupportLink(mActivity, "", "", "", "", "");

                    // The URL is shown only after MainActivity reports it is ready; completing the
                    // notification closes the SDK's screen.
                    MainActivity.show(mActivity, new MainActivity.MainActivityStatus() {
                        @Override
                        public void onReady() {
                            GTLoginManager.showUserNotification(url, new UserNotificationListener() {
                                @Override
                                public void onComplete() {
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onError(Error error) {
                                }
                            });
                        }
                    });
                } else {
                    // Every other item opens the link it came with.
                    final String url = listbutton.get(position).link;

                    MainActivity.show(mActivity, new MainActivity.MainActivityStatus() {
                        @Override
                        public void onReady() {
                            GTLoginManager.showUserNotification(url, new UserNotificationListener() {
                                @Override
                                public void onComplete() {
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onError(Error error) {
                                }
                            });
                        }
                    });
                }
            }
        });

        // Only onExpand and onCollapse act: expanding brightens the items and stops a pending dim,
        // collapsing restarts the countdown.
        expandableSelector.setExpandableSelectorListener(new ExpandableSelectorListener() {
            @Override
            public void onExpand() {
                expandableSelector.brightenExpandableItems();
                timer.cancel();
            }

            @Override
            public void onCollapsed()
            {

            }

            @Override
            public void onExpanded() {

            }

            @Override
            public void onCollapse() {
                timer.start();
            }
        });

        // Items start dimmed, and the timer only runs after the first collapse.
        if(expandableSelector!=null) {
            expandableSelector.dimExpandableItems();
        }
    }

    /**
     * Clearing the field after removal lets a later show or a pending timer see that nothing is
     * displayed.
     */
    public void hide() {
        if(expandableSelector!=null) {
            ViewGroup vg = (ViewGroup) expandableSelector.getParent();
            vg.removeView(expandableSelector);
            expandableSelector = null;
        }
    }

    /**
     * Changes the caller's list in place: it is sorted, filtered and gets the toggle item
     * prepended.
     */
    public void show(Activity activity, EEventButtonPosition position, ArrayList<EventButtonItem> list) {
        Collections.sort(list, new Comparator<EventButtonItem>() {
            public int compare(EventButtonItem o1, EventButtonItem o2) {
                // Indexes are compared as integers, so "10" sorts after "9", not after "1"; each
                // index must parse as a number.
                if (Integer.parseInt(o1.index) < Integer.parseInt((o2.index))) {
                    return -1;
                }else if (Integer.parseInt(o1.index) > Integer.parseInt((o2.index))) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // After a removal, i-- rechecks the same slot, since removing index 2 shifts the old index
        // 3 into it.
        for (int i = 0; i< list.size(); i++) {
            if(!list.get(i).show.equalsIgnoreCase(StringLookup.lookup(1120))) {
                list.remove(i);
                i--;
            }
        }

        //insert the toggle item at the first position
        EventButtonItem item = new EventButtonItem();
        // isFirst marks the toggle so it can be told apart from real buttons.
        item.isFirst = true;
        list.add(0,item);

        // A second call replaces the earlier selector; the parent check covers a selector that was
        // never attached.
        if(expandableSelector!=null) {
            ViewGroup vg = (ViewGroup) expandableSelector.getParent();
            if(vg!=null) {
                vg.removeView(expandableSelector);
            }
            expandableSelector = null;
        }
        // Only the toggle is left when the reply shows no item: then no button is shown.
        if (list.size() == 1) {
            return;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Left and centre positions lay out in one row and right positions in two; any other value
        // falls through to BOTTOM_RIGHT.
        switch(position)
        {
            case TOP_LEFT:
            {
                params.gravity = Gravity.TOP | Gravity.LEFT;
                init(activity, list, Gravity.TOP | Gravity.LEFT, 1);
                break;
            }
            case TOP_CENTER:
            {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                init(activity, list, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 1);
                break;
            }
            case TOP_RIGHT:
            {
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                init(activity, list, Gravity.TOP | Gravity.RIGHT, 2);
                break;
            }
            case RIGHT_CENTER:
            {
                params.gravity = Gravity.CENTER | Gravity.RIGHT;
                init(activity, list, Gravity.CENTER | Gravity.RIGHT, 2);
                break;
            }
            case BOTTOM_LEFT:
            {
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                init(activity, list, Gravity.BOTTOM | Gravity.LEFT, 1);
                break;
            }
            case LEFT_CENTER:
            {
                params.gravity = Gravity.CENTER | Gravity.LEFT;
                init(activity, list, Gravity.CENTER | Gravity.LEFT, 1);
                break;
            }
            case BOTTOM_CENTER:
            {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                init(activity, list, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 1);
                break;
            }
            case BOTTOM_RIGHT:
            default:
            {
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                init(activity, list, Gravity.BOTTOM | Gravity.RIGHT, 2);
                break;
            }
        }

        // init has just set the static field, so the new selector is what gets added.
        activity.addContentView(expandableSelector, params);

        ((View)expandableSelector.getParent().getParent()).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch-down on the view two levels above the selector collapses it when
                // expanded; returning false leaves the touch unconsumed for other handlers.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(expandableSelector!=null && expandableSelector.isExpanded())
                        expandableSelector.collapse();
                }
                return false;
            }
        });
    }
}
