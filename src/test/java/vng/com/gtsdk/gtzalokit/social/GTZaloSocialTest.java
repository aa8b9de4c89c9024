/*
 * Drives the Zalo module under Robolectric against the test's server: login result codes, profile,
 * feed and message calls, logout, then the invite and send-message screens and the friend picker.
 * Each test first signs in through signIn, which installs the module, answers the logins in a
 * fresh SDK activity and destroys it. The screen under test then comes from a later
 * startMainActivity. Views are looked up in GTSDK.shared's current controller, and each click
 * idles the main looper so posted work lands before the asserts. Listener results collect in calls
 * in arrival order, which the tests count and compare.
 */
package vng.com.gtsdk.gtzalokit.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.GTSocialManagerTest;
import vng.com.gtsdk.R;
import vng.com.gtsdk.SdkTest;
import vng.com.gtsdk.ViewController.ZaloSelectFriendViewController;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.helper.ZaloHelper;
import vng.com.gtsdk.view.SelectFriendView;

public class GTZaloSocialTest extends SdkTest {
    /** Picasso needs its context: the plainest way under Robolectric is the singleton. */
    @Before
    public void picasso() {
        // setSingletonInstance throws IllegalStateException once a singleton is set, and it stays
        // set for the rest of the JVM. From the second test on, the catch therefore keeps the
        // first instance.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(game).build());
        } catch (IllegalStateException alreadySet) {
        }
    }

    /**
     * INIT, then the Zalo module (built from its class: see GTSocialManagerTest.install) signs in
     * in the SDK activity with each result in turn; the activity is then gone, as after a login.
     */
    private void signIn(Intent... results) throws Exception {
        init();
        GTSocialManagerTest.install(game, GTZaloSocial.class);
        MainActivity.show(game, () -> { });
        // Built from the intent that show started, not through startMainActivity, so the test
        // holds the controller and can tear the activity down at the end.
        ActivityController<MainActivity> sdk = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Each result answers one login call, so the listener adds one entry per result. For
        // example, loginCodesProfileAndFeed passes four results and gets four "login" entries.
        for (Intent result : results) {
            GTSocialManager.getModule(GTZaloSocial.class).login(GTSocialManagerTest.listener(calls, "login"));
            GTSocialManagerTest.answer(sdk.get(), result);
        }
        // Finishing this activity leaves the later screens to a fresh SDK activity, which the
        // tests start with startMainActivity.
        sdk.pause().stop().destroy();
    }

    private static View screen(int id) {
        // Looks only in the current controller's view. An id that is not on that screen gives
        // null, and the caller's cast or click then fails.
        return GTSDK.shared.currentViewController().getView().findViewById(id);
    }

    private static void click(int id) {
        screen(id).performClick();
        // Idling runs what the click posted to the main thread, such as dialogs or view changes,
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The friend picker opens over this screen, and GTSDK.presentController then asks for the
     * input-method service by a hidden name, a placeholder here, so it stops there: the friends
     * are sent back to the screen's SelectFriendView as the picker does (selectFriends tests it).
     */
    private static void sendBack(String... ids) {
        // Each Friend gets a SocialUserInfo with only userID set. The ids keep their order, which
        // the "[z26, z29]" style assertions rely on.
        ArrayList<ZaloSelectFriendViewController.Friend> friends = new ArrayList<>();
        for (String id : ids) {
            SocialUserInfo info = new SocialUserInfo();
            info.userID = id;
            friends.add(new ZaloSelectFriendViewController.Friend(info));
        }
        ((SelectFriendView) screen(R.id.btnSelectFriend)).onSelectedFriend(friends);
    }

    private static void tick(RecyclerView list, int position) {
        // Scrolling first gets the row bound; findViewHolderForAdapterPosition gives null for a
        // row that is not laid out, so the idle in between is needed.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void loginCodesProfileAndFeed() throws Exception {
        // Expected: -1111 and -1114 with no message each give "login cancel", while -1001 with a
        // message gives "login fail denied". The fourth result is a real sign-in as u5, which the
        // listener reports as "login u5 null".
        Intent denied = new Intent().putExtra(ZaloSDK.EXTRA_ERROR_CODE, -1001).putExtra(ZaloSDK.EXTRA_MESSAGE, "denied");
        signIn(new Intent().putExtra(ZaloSDK.EXTRA_ERROR_CODE, -1111), new Intent().putExtra(ZaloSDK.EXTRA_ERROR_CODE, -1114),
                denied, GTSocialManagerTest.zaloSignIn(server, "u5"));
        ZaloHelper.requestProfile(GTSocialManagerTest.listener(calls, "profile"));
        // Five entries: the four login outcomes plus this profile, which is "profile u5 Lan".
        await(() -> calls.size() == 5);
        ZaloHelper.requestShareFeed("https://example.com/news", "Come play", GTSocialManagerTest.listener(calls, "feed"));
        // The feed share answers with a post id, "feed u5_1", as the sixth entry.
        await(() -> calls.size() == 6);
        // no friend: no message to send, and the listener hears so
        ZaloHelper.requestSendMessage(new String[0], "https://example.com/news", "Hi", GTSocialManagerTest.listener(calls, "send"));
        // After logout the same profile call fails with the connection-error string, the eighth
        // entry.
        GTSocialManager.shared.logout();
        ZaloHelper.requestProfile(GTSocialManagerTest.listener(calls, "profile"));
        await(() -> calls.size() == 8);
        assertEquals(Arrays.asList("login cancel", "login cancel", "login fail denied", "login u5 null", "profile u5 Lan",
                "feed u5_1", "send []", "profile fail " + game.getString(R.string.mess_error_connection)), calls);
    }

    @Test
    public void inviteFriends() throws Exception {
        signIn(GTSocialManagerTest.zaloSignIn(server, "u1"));
        // The invite screen is requested before the SDK activity is started, and startMainActivity
        // then brings it up.
        GTZaloSocial.inviteFriends(game, GTSocialManagerTest.listener(calls, "invite"));
        MainActivity sdk = startMainActivity();
        // Sending with no friend chosen only shows the empty-friends dialog; nothing reaches the
        // listener or the server.
        click(R.id.btnSend);
        assertTrue(latestDialogText().contains(game.getString(R.string.gt_empty_friends)));

        sendBack("z26", "z29");
        ((EditText) screen(R.id.txtMessage)).setText("Join me");
        click(R.id.btnSend);
        // Two entries: the sign-in plus the invite, which reports the friend ids in the order they
        // were sent back.
        await(() -> calls.size() == 2);
        assertEquals("invite [z26, z29]", calls.get(1));
        // The server receives the ids joined by commas in "to" and the typed text in "message".
        Map<String, String> sent = server.received("/v2.0/apprequests").get(0).params();
        assertEquals("z26,z29 Join me", sent.get("to") + " " + sent.get("message"));
        // Cancel after a successful send still reports "invite cancel" as a third entry and
        // finishes the SDK activity.
        click(R.id.btnCancel);
        assertEquals("invite cancel", calls.get(2));
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void sendMessageWithPreview() throws Exception {
        signIn(GTSocialManagerTest.zaloSignIn(server, "u2"));
        // The page on the test server serves the title, description and image count given in the
        // query, which the preview then shows.
        String link = server.url("/zalo/page?title=Festival&description=Big+day&images=3");
        GTZaloSocial.sendMessage(game, link, GTSocialManagerTest.listener(calls, "send"));
        MainActivity sdk = startMainActivity();
        // The preview is loaded in the background, so the test waits for it to appear before
        // reading its fields.
        await(() -> screen(R.id.zaloFeed).getVisibility() == View.VISIBLE);
        assertEquals("Festival", ((TextView) screen(R.id.title)).getText().toString());
        assertEquals("Big day", ((TextView) screen(R.id.description)).getText().toString());
        assertEquals(link, ((TextView) screen(R.id.url)).getText().toString());
        TextView count = (TextView) screen(R.id.count);
        assertEquals("1 of 3", count.getText().toString());
        // At image 1 of 3 "previous" is disabled. Two forwards reach 3 of 3, which disables
        // "forward", and one step back gives 2 of 3.
        assertFalse(screen(R.id.post_previous).isEnabled());
        click(R.id.post_forward);
        click(R.id.post_forward);
        assertEquals("3 of 3", count.getText().toString());
        assertFalse(screen(R.id.post_forward).isEnabled());
        click(R.id.post_previous);
        assertEquals("2 of 3", count.getText().toString());

        ((EditText) screen(R.id.txtMessage)).setText("  ");
        // A message of only spaces counts as empty, and the message is checked before the friends:
        // the empty-message dialog comes first, then the empty-friends one once text is typed.
        click(R.id.btnSend);
        assertTrue(latestDialogText().contains(game.getString(R.string.gt_empty_message)));
        ((EditText) screen(R.id.txtMessage)).setText("See this");
        click(R.id.btnSend);
        assertTrue(latestDialogText().contains(game.getString(R.string.gt_empty_friends)));

        sendBack("z1", "z21");
        click(R.id.btnSend);
        await(() -> calls.size() == 2);
        assertEquals("send [z1, z21]", calls.get(1));
        // One message request is sent per friend, so two friends give two requests, and the screen
        // then closes.
        assertEquals(2, server.received("/v2.0/me/message").size());
        assertTrue(sdk.isFinishing());
    }

    /** Starts at the picker that a SelectFriendView's tap presents (see sendBack). */
    @Test
    public void selectFriends() throws Exception {
        signIn(GTSocialManagerTest.zaloSignIn(server, "u3"));
        SelectFriendView button = new SelectFriendView(game, null);
        // The picker is presented for app users, with the SelectFriendView as the place that
        // receives the chosen friends.
        MainActivity.show(game, () -> GTSDK.shared.presentController(new ZaloSelectFriendViewController(SocialModule.SocialFriendType.APP_USERS, button)));
        MainActivity sdk = startMainActivity();
        RecyclerView list = (RecyclerView) screen(R.id.ZSelectFriend_rvListFriends);
        // The first page holds 20 of the 25 friends.
        await(() -> list.getAdapter().getItemCount() == 20);
        // The picker reports "nothing chosen" as a toast, not as the dialog that the send screens
        // use.
        click(R.id.btnSend);
        assertEquals(game.getString(R.string.gt_empty_friends), ShadowToast.getTextOfLatestToast());

        // friends who play: 25, paged by 20 as the list reaches its end (a loading row meanwhile)
        list.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching the last row adds a loading row, so 20 friends plus 1 gives 21.
        assertEquals(21, list.getAdapter().getItemCount());
        // Advances the looper clock by a second so the delayed next-page load can run; the list
        // then holds all 25.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> list.getAdapter().getItemCount() == 25);
        // The second friends request asks for offset 20 and limit 20, after the first page of 20.
        Map<String, String> page = server.received("/v2.0/me/friends").get(1).params();
        assertEquals("20 20", page.get("offset") + " " + page.get("limit"));
        // Ticks the last friend, z25, before the search narrows the list.
        tick(list, 24);
        ((SearchView) screen(R.id.ZSelectFriend_searchView)).setQuery("binh", false);
        // The query "binh" leaves 5 rows; the selection made before the search is kept.
        await(() -> list.getAdapter().getItemCount() == 5);
        tick(list, 0);
        tick(list, 4);
        // A second tick on row 4 undoes the first, so only row 0 is added. The result lists z25
        // then z1, in the order they were ticked.
        tick(list, 4);
        click(R.id.btnSend);
        assertEquals(Arrays.asList("z25", "z1"), Arrays.asList(button.getFriendsID()));
        // The button shows gt_select_friend_count formatted with the number chosen, here 2.
        assertEquals(game.getString(R.string.gt_select_friend_count, 2), button.getText().toString());
        assertTrue(sdk.isFinishing());
    }
}
