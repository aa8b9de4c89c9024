/*
 * Drives the SDK's login screen against the test server. The tests check the channel rows built
 * from the bootstrap, the retry after a failed request, the notice and ban dialogs, and the
 * language switch. Each test goes through helpers from LoginTest (showLogin, awaitForm,
 * presentForm, rows, click). It then reads back what the server received or what the Utils cache
 * holds. server, game, sdk, form and calls are shared state from that base.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.support.ViewController.SupportViewController;

public class GTLoginManagerTest extends LoginTest {
    /**
     * Scans every request the server got at the root path and returns the parameters of the first
     * one that carries the given action key. When no request matches, get() on the empty Optional
     * throws, so the test fails instead of reading null.
     */
    private Map<String, String> sent(String action) {
        return server.received("/").stream().map(r -> r.params()).filter(p -> p.containsKey(action)).findFirst().get();
    }

    @Test
    public void showLoginBuildsTheChannelsFromTheBootstrap() throws Exception {
        init();
        // a bootstrap cached by an earlier start, without the local push section
        Utils.saveString("{}", "s595");
        showLogin();
        awaitForm();
        assertEquals(game.getPackageName(), sent("s552").get("s556"));
        assertEquals("Singapore", sent("s545").get("s551"));
        // rows gives each form row as its channel labels joined by a comma, so this expects four
        // rows of two channels each.
        assertEquals(Arrays.asList("Play now,Email", "Facebook,Google", "Zalo,Zing ID", "LINE,Sign in with Apple"), rows(form.getView()));
        // the bootstrap's local push is scheduled
        assertEquals(Arrays.asList(1), Utils.loadListAlarmID());

        // Opening support replaces the current view controller, and its top view shows only the
        // first channel row.
        click(form.getView(), R.id.viewSupport);
        assertTrue(GTSDK.shared.currentViewController() instanceof SupportViewController);
        assertEquals(Arrays.asList("Play now,Email"), rows(top()));
    }

    /** The country as the login caches it: IPInfo's placeholder keys, under the key getCountry reads (s563). */
    private static void cacheCountry(String country) {
        // The country is spliced into the JSON text as it is, so callers pass plain names without
        // quotes.
        Utils.saveString("{\"s18\":\"" + country + "\",\"s21\":\"en\",\"s23\":\"\"}", "s563");
    }

    @Test
    public void failedRequestsAskToRetryAndTheCachedBootstrapServes() throws Exception {
        // The server is stopped before the first request, so the login shows a connection error. A
        // new server is then started and its URL set in the system property, so Retry reaches it.
        server.stop();
        showLogin();
        await(() -> dialogSays("Connection error"));
        server = StandInServer.start();
        System.setProperty("vng.gtsdk.server", server.url(""));
        clickInDialog("Retry");
        awaitForm();
        assertEquals(4, rows(form.getView()).size());

        // the bootstrap is stored under s595 and read back under s592, two placeholders of one key
        Utils.saveString(Utils.loadString("s595"), "s592");
        cacheCountry("Singapore");
        // Stopping the server again shows that this form is built from the cached bootstrap and
        // the cached country alone.
        server.stop();
        presentForm();
        awaitForm();
        assertEquals(4, rows(form.getView()).size());
    }

    @Test
    public void noticeThenBan() throws Exception {
        init();
        // With Vietnam cached, a notice comes first and must be acknowledged with OK before the
        // form shows.
        cacheCountry("Vietnam");
        showLogin();
        await(() -> dialogSays("Maintenance tonight"));
        clickInDialog("OK");
        awaitForm();

        // An unknown country is banned. Details opens the linked page without calling the
        // listener, and only OK reports the failure and finishes the SDK activity.
        cacheCountry("Atlantis");
        presentForm();
        await(() -> dialogSays("not available in Atlantis"));
        clickInDialog("Details");
        Intent opened = shadowOf(sdk.get()).getNextStartedActivity();
        assertEquals("s1021", opened.getAction());
        assertEquals("https://pp.sdkvendor.example/availability", opened.getDataString());
        assertTrue(calls.isEmpty());
        clickInDialog("OK");
        assertEquals(Arrays.asList("fail s1022"), calls);
        assertTrue(sdk.get().isFinishing());
    }

    @Test
    public void languageChoiceReopensTheLogin() throws Exception {
        showLogin();
        awaitForm();
        // Picking Vietnamese stores the language in both LocaleHelper and Utils and finishes the
        // SDK activity. Once that activity is destroyed, the cached channels are cleared and
        // MainActivity is started again, so the next login shows translated labels.
        click(form.getView(), R.id.btn_language);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(Utils.lang.indexOf("vi"));
        assertEquals("vi", LocaleHelper.getLanguage(game));
        assertEquals("vi", Utils.getCurrentLanguage());
        assertTrue(sdk.get().isFinishing());
        sdk.destroy();
        assertNull(BaseLoginViewController.s_loginChannels);
        assertEquals(MainActivity.class.getName(), shadowOf(game).peekNextStartedActivity().getComponent().getClassName());
        showLogin();
        awaitForm();
        assertEquals("Đăng nhập", ((TextView) form.getView().findViewById(R.id.lblTitle)).getText());
        assertEquals("Chơi ngay,Email", rows(form.getView()).get(0));
    }
}
