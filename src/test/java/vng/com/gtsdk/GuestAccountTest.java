/*
 * Walks a guest account through its screens against the test server: a guest logs in, and the
 * login form's success path shows a notice page once and later the protect screen, whose checks
 * are hit one failure at a time before the account is bound to an email. The same account then
 * goes through the recovery and forgot screens, and a second test checks the update form's rows in
 * order. Results are read from the listener's calls and user and from the latest dialog's text,
 * with await wherever the server's answer arrives later.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.lang.reflect.Constructor;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.protect.ViewController.ProtectGuestViewController;
import vng.com.gtsdk.login.adapter.EmailLoginAdapter;
import vng.com.gtsdk.login.adapter.GuestLoginAdapter;

public class GuestAccountTest extends LoginTest {
    @Test
    public void protectAfterTheCountThenRecoverAndForgot() throws Exception {
        showLogin();
        awaitForm();
        new GuestLoginAdapter().create(listener);
        awaitCalls(1);
        // The register call below reaches the listener again and sets user, so this reference is
        // what keeps the guest.
        UserInfo guest = user;
        EmailLoginAdapter email = new EmailLoginAdapter();
        email.create(listener);
        email.register("taken@mail.example", "secret1");
        awaitCalls(2);
        GTSDK.shared.dismissController();
        // Makes the guest the stored current user and empties calls, so the counts awaited below
        // start from here.
        store(guest);
        calls.clear();

        // what the form does when its adapter answers: the first login shows the notice page once
        form.onSuccess(guest);
        await(() -> GTSDK.shared.currentViewController() != null && GTSDK.shared.currentViewController() != form);
        View page = top();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/notice/" + guest.userId));
        click(page, R.id.close);
        form.onSuccess(guest);
        // Once the notice is closed, both onSuccess calls reach the listener as successes for the
        // guest.
        awaitCalls(2);
        assertEquals(Arrays.asList("success " + guest.userId, "success " + guest.userId), calls);
        // the third check reaches the protect account counter's threshold (3)
        form.onSuccess(guest);
        await(() -> GTSDK.shared.currentViewController() instanceof ProtectGuestViewController);

        View protect = top();
        // An address lacking a domain ending is refused without a server answer, so the dialog is
        // read at once without await.
        type(protect, R.id.txtEmail, "me@mail");
        click(protect, R.id.btnAgree);
        assertTrue(latestDialogText().contains("valid email"));
        type(protect, R.id.txtEmail, "taken@mail.example");
        type(protect, R.id.txtPassword, "secret1");
        type(protect, R.id.txtRePassword, "secret2");
        click(protect, R.id.btnAgree);
        assertTrue(latestDialogText().contains("do not match"));
        type(protect, R.id.txtRePassword, "secret1");
        click(protect, R.id.btnAgree);
        // The request is made only once both password fields match, and the server refuses the
        // address registered above; its dialog comes later, hence await.
        await(() -> dialogSays("This email cannot be used: taken@mail.example"));
        type(protect, R.id.txtEmail, "me@mail.example");
        click(protect, R.id.btnAgree);
        await(() -> dialogSays("Your account is now protected by me@mail.example."));
        clickInDialog("OK");
        awaitCalls(3);
        assertTrue(user.map);
        assertEquals("me@mail.example", user.email);

        // Recovery: a missing password is caught at once, a wrong one is refused by the server,
        // and secret1, set while protecting, recovers the guest.
        GTLoginManager.showRecoveryGuestForm();
        View recovery = top();
        type(recovery, R.id.txtEmail, "me@mail.example");
        click(recovery, R.id.btnAgree);
        assertTrue(latestDialogText().contains("Please enter your password."));
        type(recovery, R.id.txtPassword, "secret9");
        click(recovery, R.id.btnAgree);
        await(() -> dialogSays("Wrong email or password."));
        type(recovery, R.id.txtPassword, "secret1");
        click(recovery, R.id.btnAgree);
        await(() -> dialogSays("Your account has been recovered."));
        clickInDialog("OK");
        assertEquals("success " + guest.userId, calls.get(3));
        String session = user.sessionId;
        // The fifth call must carry a new sessionId for the same guest.
        new GuestLoginAdapter().updateSession(user, listener);
        awaitCalls(5);
        assertEquals("success " + guest.userId, calls.get(4));
        assertNotEquals(session, user.sessionId);

        click(recovery, R.id.lblForgot);
        View forgot = top();
        type(forgot, R.id.txtEmail, "taken@mail.example");
        click(forgot, R.id.btnAgree);
        await(() -> dialogSays("No account uses taken@mail.example."));
        type(forgot, R.id.txtEmail, "me@mail.example");
        click(forgot, R.id.btnAgree);
        await(() -> dialogSays("We sent an email to me@mail.example"));
    }

    /**
     * Builds one ext-info row through InfoExtObject's declared (ExtManager, JSONObject)
     * constructor, made accessible, with ExtManager.shared as the enclosing instance; s624 to s628
     * carry the index, the label, an empty s626, the type and whether the row is required.
     */
    private static ExtManager.InfoExtObject row(int index, String text, String type, boolean required) throws Exception {
        Constructor<ExtManager.InfoExtObject> row = ExtManager.InfoExtObject.class.getDeclaredConstructor(ExtManager.class, JSONObject.class);
        row.setAccessible(true);
        return row.newInstance(ExtManager.shared, new JSONObject().put("s624", index).put("s625", text).put("s626", "").put("s627", type).put("s628", required));
    }

    @Test
    public void updateGuestInfoChecksEachRow() throws Exception {
        showLogin();
        awaitForm();
        // setInfo decrypts the server's rows with a cipher whose names are hidden strings (s334 to
        // s336): the test gives the rows as setInfo keeps them
        ExtManager.shared.extInfo = new ArrayList<>(Arrays.asList(row(1, "Name", "name", true), row(2, "Phone", "phone", false),
                row(3, "Email", "email", false), row(4, "Number", "s503", false), row(5, "Day", "s507", false), row(6, "Country", "s509", false),
                row(7, "Birthday", "dob", false)));
        // Rows follow extInfo's order, so table child i holds entry i+1, and that entry's field id
        // is its index: child 3's field has id 4.
        GTLoginManager.showUpdateGuestForm();
        View screen = top();
        ViewGroup table = screen.findViewById(R.id.table);
        assertEquals(7, table.getChildCount());
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) table.getChildAt(3).findViewById(4)).getInputType());
        assertEquals(View.VISIBLE, table.getChildAt(4).findViewById(R.id.button_userinfo).getVisibility());
        assertEquals(View.VISIBLE, table.getChildAt(5).findViewById(R.id.autocomplete_userinfo).getVisibility());

        type(table.getChildAt(1), 2, "0901");
        type(table.getChildAt(2), 3, "me@mail");
        // Each step is a row, a text and the expected dialog text, and the rows are checked in
        // order up to the first failure. Step three names the row s515, which passes, so the
        // 4-character phone 0901 fails the 8-character minimum; step four gives 09012345 and so
        // reaches the email me@mail.
        String[][] steps = {{"0", "", "Please fill in Name."}, {"0", "Nguyen", "Name must not contain special characters."},
                // the name pattern is a hidden string: its placeholder matches only itself
                {"0", "s515", "Phone must be at least 8 characters long."}, {"1", "09012345", "valid email"}};
        for (String[] step : steps) {
            int row = Integer.parseInt(step[0]);
            type(table.getChildAt(row), row + 1, step[1]);
            click(screen, R.id.btnOK);
            assertTrue(step[2], latestDialogText().contains(step[2]));
        }
        type(table.getChildAt(2), 3, "me@mail.example");
        // every row passes, the optional birthday left blank; the post's encryption names its charset by a hidden string (s338)
        assertThrows(UnsupportedCharsetException.class, () -> click(screen, R.id.btnOK));
    }
}
