/*
 * Runs the SDK login flow and the account forms around it. autoLogin, directLogin and showLogin
 * each re-initialise the SDK, store the activity and listener, and show MainActivity. When it is
 * ready they build a login view controller from a class name in StringLookup, which either logs in
 * directly or presents a form. showProtectGuestForm and showUserNotification finish a login by
 * calling shared.loginListener.onSuccess and closing the SDK UI. The static loginForm,
 * currentloginType and shared.loginListener are shared by all flows, and onActivityResult forwards
 * to whichever form was built last. Event-button data and guest adapters are also fetched or built
 * here, the adapters by reflection.
 */
package vng.com.gtsdk;

import runtime.support.Bootstrap;
import runtime.support.StringLookup;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.forgot.ViewController.ForgotPasswordViewController;
import vng.com.gtsdk.core.forgot.adapter.ForgotPasswordAdapter;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.protect.ViewController.ProtectGuestViewController;
import vng.com.gtsdk.core.protect.adapter.ProtectGuestAdapter;
import vng.com.gtsdk.core.recovery.ViewController.RecoveryGuestViewController;
import vng.com.gtsdk.core.recovery.adapter.RecoveryGuestAdapter;
import vng.com.gtsdk.core.support.ViewController.SupportViewController;
import vng.com.gtsdk.core.update.ViewController.UpdateGuestViewController;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.core.view.eventbutton.EventButton;
import vng.com.gtsdk.core.view.eventbutton.EventButtonItem;

public class  GTLoginManager {


    /**
     * Holds the string form of the type used by login(int) or by a saved-user auto login. It
     * starts empty, and logout leaves it unchanged.
     */
    public static String currentloginType = "";

    /**
     * Only showLogin assigns this field; autoLogin and directLogin pass their activity to
     * Utils.setActivity only.
     */
    public Activity activity;

    /**
     * The eagerly created singleton, whose loginListener is the one that forms and notifications
     * report to.
     */
    public static GTLoginManager shared = new GTLoginManager();
    public LoginListener loginListener;

    /**
     * The controller built by the most recent login call, which each call replaces.
     * onActivityResult forwards to it.
     */
    private static BaseLoginViewController loginForm;

    public static void showForgotPasswordForm(ForgotPasswordAdapter _adapter) {

        ForgotPasswordViewController forgotPasswordForm = new ForgotPasswordViewController(R.layout.gt_forgot_password_form, _adapter);
        GTSDK.shared.presentController(forgotPasswordForm);
    }

    public static void showSupportForm(){
        SupportViewController supportForm = new SupportViewController(R.layout.gt_support_form);
        GTSDK.shared.presentController(supportForm);
    }

    /**
     * The listener is stored before MainActivity.show because login(true), run from onReady, hands
     * shared.loginListener to the form.
     */
    public static void autoLogin(Activity activity, LoginListener loginListener) {
        Utils.reInitSDK(activity);
        Utils.setActivity(activity);
        shared.loginListener = loginListener;
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                login(true);
            }
        });
        Bootstrap.start();
    }

    /**
     * This skips the saved-user check and the form. onReady goes to login(int), which records
     * currentloginType and logs in with the given type.
     */
    public static void directLogin(Activity activity, final int loginType, LoginListener loginListener) {
        Utils.reInitSDK(activity);
        Utils.setActivity(activity);
        shared.loginListener = loginListener;
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                login(loginType);
            }
        });
        Bootstrap.start();
    }

    /**
     * Unlike autoLogin, this also sets shared.activity, and login(false) always presents the form.
     */
    public static void showLogin(Activity _activity, LoginListener loginListener) {
        Utils.reInitSDK(_activity);
        shared.activity = _activity;
        Utils.setActivity(_activity);
        shared.loginListener = loginListener;
        MainActivity.show(_activity, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                login(false);
            }
        });
        Bootstrap.start();
    }

    /**
     * Presents the update-guest form wired to the shared listener, then hides the HUD.
     */
    public static void showUpdateGuestForm() {
        UpdateGuestViewController updateGuestViewController = new UpdateGuestViewController(R.layout.gt_update_guest_form);
        GTSDK.shared.presentController(updateGuestViewController);
        updateGuestViewController.listener = shared.loginListener;
        GTSDK.shared.hideHud();
    }

    public static void showRecoveryGuestForm() {
        RecoveryGuestViewController recoveryGuestViewController = new RecoveryGuestViewController(R.layout.gt_recovery_guest_form);
        recoveryGuestViewController.listener = shared.loginListener;
        GTSDK.shared.presentController(recoveryGuestViewController);
        GTSDK.shared.hideHud();
    }

    /**
     * needCheck true: a user who is not a guest, or who has map set, goes straight to the
     * notification check. Other users see the protect form once the saved counter reaches
     * BootInfo.shared.protectAccountCounter. Example with a threshold of 3: calls one and two save
     * 1 and 2 and show the notification; call three saves 3 and shows the form. The counter is not
     * reset here, so every later check shows the form too.
     */
    public static void showProtectGuestForm(boolean needCheck) {
        // With needCheck the result is dereferenced at once, so a current user must exist.
        UserInfo userInfo = UserInfo.currentUser();
        if (needCheck) {
            if (userInfo.type != LoginInfo.LoginType.Guest || userInfo.map) {
                showUserNotification(userInfo);
            } else {
                // The counter goes through Utils.loadInt and saveInt under a key from
                // StringLookup, so it carries over between calls.
                String keyCheckCounter =  StringLookup.get(608);
                int protectAccountCounter = Utils.loadInt(keyCheckCounter)+ 1;
                Utils.saveInt(protectAccountCounter, keyCheckCounter);
                // For example, a stored value of 0 becomes 1, which already meets a threshold of
                // 1, so the form shows on the first check.
                if (protectAccountCounter >= BootInfo.shared.protectAccountCounter) {
                    ProtectGuestViewController protectGuestViewController = new ProtectGuestViewController(R.layout.gt_protect_guest_form);
                    protectGuestViewController.setup(needCheck, UserInfo.currentUser(), shared.loginListener);
                    GTSDK.shared.presentController(protectGuestViewController);
                    GTSDK.shared.hideHud();
                }else{
                    showUserNotification(userInfo);
                }
            }
        } else {
            // needCheck false shows the form without checking the user type or touching the
            // counter.
            ProtectGuestViewController protectGuestViewController = new ProtectGuestViewController(R.layout.gt_protect_guest_form);
            protectGuestViewController.setup(needCheck, UserInfo.currentUser(), shared.loginListener);
            GTSDK.shared.presentController(protectGuestViewController);
            GTSDK.shared.hideHud();
        }
    }

    /**
     * Posts a request carrying the current user id, or an empty id when no user is logged in. On a
     * valid reply it builds one EventButtonItem per array entry and shows them at the given
     * position.
     */
    public static void showEventButton(final Activity activity, EEventButtonPosition eEventButtonPosition) {
        String user_id;

        if (GTSDK.currentUserInfo() == null) {
            user_id = "";
        } else {
            user_id = GTSDK.currentUserInfo().userId;
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put(StringLookup.get(603), StringLookup.get(604));
        parameters.put(StringLookup.get(605), StringLookup.get(606));
        parameters.put(StringLookup.get(607), user_id);

        Request.post(Utils.getRootURL(), parameters, new RequestListener() {
            @Override
            public void fail(Error error) {
                // A network failure is only logged, and no button is shown.
                Utils.printLog(StringLookup.get(961)+ error.getMessage());
            }

            @Override
            public void success(JSONObject response) {
                String returnCodeKey = StringLookup.get(962);
                String returnCode = response.optString(returnCodeKey);
                String logMeg = StringLookup.get(963);
                // The reply is used only when its return code is non-empty and equals the expected
                // value, ignoring case. Otherwise the code is logged and nothing is shown.
                if (TextUtils.isEmpty(returnCode) || !returnCode.equalsIgnoreCase(StringLookup.get(964))) {
                    Utils.printLog(logMeg + returnCode);
                    return;
                }
                ArrayList<EventButtonItem> eventButtonItems = new ArrayList<>();
                try {
                    JSONArray jsonArray = response.getJSONArray(StringLookup.get(965));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        EventButtonItem eventButtonItem = new EventButtonItem();
                        // Each item's show field is read with the same key as the top-level return
                        // code.
                        eventButtonItem.show = item.optString(returnCodeKey);
                        eventButtonItem.timeStamp = item.optString(StringLookup.get(966));
                        eventButtonItem.link = item.optString(StringLookup.get(967));
                        eventButtonItem.index = item.optString(StringLookup.get(968));
                        eventButtonItem.imageLink = item.optString(StringLookup.get(969));
                        eventButtonItem.imageReddotLink = item.optString(StringLookup.get(970));
                        eventButtonItems.add(eventButtonItem);
                    }
                    // This is reached only after every item has parsed. A JSONException on any
                    // item drops the whole list, so no button appears.
                    EventButton.getInstance().show(activity, eEventButtonPosition, eventButtonItems);
                } catch (JSONException e) {
                    Utils.printLog(logMeg + e.getMessage());
                }
            }
        });
    }

    public static void hideEventButton() {
        EventButton.getInstance().hide();
    }

    /**
     * With isAutoLogin true and a saved user of a known type, this logs in with that type and
     * shows no UI. A null user or an Unknown type presents the form instead, and isAutoLogin false
     * always presents it.
     */
    public static void login(boolean isAutoLogin) {
        String className =  StringLookup.get(600);

        // The form's class name comes from StringLookup entry 600, and loginForm is replaced
        // before any branch runs.
        loginForm = BaseLoginViewController.create(className);
        if (loginForm != null) {
            loginForm.listener = shared.loginListener;
        } else {
            Utils.throwException(new Exception(className +  StringLookup.get(601)));
        }
        loginForm.isAutoLogin = isAutoLogin;

        if (isAutoLogin) {
            UserInfo user = UserInfo.currentUser();
            if (user == null) {
                showView();
            } else if (user.type != LoginInfo.LoginType.Unknown) {
                currentloginType = UserInfo.stringType(user.type);
                loginForm.login(user.type);
            } else {
                showView();
            }
        } else {
            showView();
        }
    }

    /**
     * Presents the form full-screen or normally, according to its isShowFullUI flag.
     */
    private static void showView() {
        if (loginForm.isShowFullUI) {
            GTSDK.shared.presentControllerFullUI(loginForm);
        } else {
            GTSDK.shared.presentController(loginForm);
        }
    }

    /**
     * Records the type's string form, then delegates, passing the shared listener back into
     * itself.
     */
    public static void login(final int loginType) {
        currentloginType = UserInfo.stringType(loginType);
        GTLoginManager.login(loginType, shared.loginListener);
    }

    /**
     * This replaces shared.loginListener.
     */
    public static void login(int loginType, LoginListener loginListener) {
        shared.loginListener = loginListener;
        // The class name here comes from entry 598, not entry 600 as in login(boolean).
        String className =  StringLookup.get(598);

        loginForm = BaseLoginViewController.create(className);
        if (loginForm != null) {
            loginForm.listener = loginListener;
        } else {
            Utils.throwException(new Exception(className +  StringLookup.get(599)));
        }
        // Calls the form's login directly and never presents it.
        loginForm.login(loginType);
    }

    /**
     * Shows the HUD and posts the language, user id and package name. Every outcome except a shown
     * notification trims userId, calls onSuccess and closes the SDK UI. The trim changes the
     * caller's UserInfo object itself.
     */
    public static void showUserNotification(final UserInfo userInfo) {
        GTSDK.shared.showHub();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put(StringLookup.get(609), StringLookup.get(610));
        parameters.put(StringLookup.get(611), StringLookup.get(612));
        String userLanguage = Utils.getUserLanguage();
        parameters.put(StringLookup.get(613), userLanguage);
        String userId = userInfo.userId;
        parameters.put(StringLookup.get(614), userId);
        String packageName = Utils.getActivity().getPackageName();
        parameters.put(StringLookup.get(615), packageName);
        Request.post(Utils.getRootURL(), parameters, new RequestListener() {
            @Override
            public void fail(Error error) {
                String part1 =  StringLookup.get(1023);
                // String.split takes a regex; the part before its first match is kept, and with no
                // match the id is unchanged.
                userInfo.userId = userInfo.userId.split(part1)[0];
                GTLoginManager.shared.loginListener.onSuccess(userInfo);
                GTSDK.shared.close();
            }

            @Override
            public void success(JSONObject jsonObject) {
                String part1 =  StringLookup.get(1024);
                // A null reply is handled the same way as a network failure.
                if(jsonObject==null){
                    userInfo.userId = userInfo.userId.split(part1)[0];
                    GTLoginManager.shared.loginListener.onSuccess(userInfo);
                    GTSDK.shared.close();
                    return;
                }
                // The HUD is hidden here only for a non-null reply; the other paths end with
                // close.
                GTSDK.shared.hideHud();
                // A missing flag reads as false through optBoolean, so the login completes at
                // once.
                boolean show = jsonObject.optBoolean(StringLookup.get(1025));
                String url = jsonObject.optString(StringLookup.get(1026));
                if (show && url != null) {
                    showUserNotification(url, new UserNotificationListener() {
                        @Override
                        public void onComplete() {
                            // Completion is deferred until the notification view reports
                            // onComplete.
                            userInfo.userId = userInfo.userId.split(StringLookup.get(331))[0];
                            GTLoginManager.shared.loginListener.onSuccess(userInfo);
                            GTSDK.shared.close();
                        }

                        @Override
                        public void onError(Error error) {
                        }
                    });

                }else{
                    userInfo.userId = userInfo.userId.split(part1)[0];
                    GTLoginManager.shared.loginListener.onSuccess(userInfo);
                    GTSDK.shared.close();
                }
            }
        });
    }

    /**
     * Presents a full-screen web view for url and passes listener through to it.
     */
    public static void showUserNotification(final String url, UserNotificationListener listener) {
        UserNotificationViewController userNotificationFormVC = new UserNotificationViewController(R.layout.gt_webview, url, listener);
        GTSDK.shared.presentControllerFullUI(userNotificationFormVC);
    }

    /**
     * This is an instance method, so callers reach it through shared. Before any login call
     * loginForm is null and the result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginForm != null) {
            loginForm.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Logs out every stored user of types 1 through 8 except the guest, then removes the saved user
     * model.
     */
    public static void logout() {

        // The social sign-out runs before the per-type loop.
        GTSocialManager.shared.logout();
        for (int type = 1; type <= 8; type++) {
            if (type != LoginInfo.LoginType.Guest) {
                UserInfo user = UserInfo.loadUserWithType(type);
                if (user != null) {
                    user.logout();
                }
            }
        }
        // The stored user model is removed only after every per-type logout.
        String userInfoKey = StringLookup.get(602);
        Utils.removeModel(userInfoKey);
    }

    /**
     * An empty name gives a default ProtectGuestAdapter. Otherwise the named class is loaded and
     * its public no-argument constructor is called, and any reflection failure prints a stack
     * trace and returns null. A null name throws at isEmpty, and a class that is not a
     * ProtectGuestAdapter throws ClassCastException, which is not caught.
     */
    public static ProtectGuestAdapter initAdapterProtectAccount(String className) {
        ProtectGuestAdapter adapter;
        if (className.isEmpty()) {
            adapter = new ProtectGuestAdapter();
        } else {
            try {
                Class<?> clazz = Class.forName(className);
                // getConstructor finds only a public constructor with no parameters; without one,
                // NoSuchMethodException leads to a null result.
                Constructor<?> constructor = clazz.getConstructor();
                constructor.setAccessible(true);
                adapter = (ProtectGuestAdapter) constructor.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                adapter = null;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                adapter = null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                adapter = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                adapter = null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                adapter = null;
            }
        }
        return adapter;
    }

    /**
     * Follows the same pattern for RecoveryGuestAdapter: an empty name gives the default,
     * reflection failures return null, and a wrong type throws ClassCastException uncaught.
     */
    public static RecoveryGuestAdapter initAdapterRecoverAccount(String className) {
        RecoveryGuestAdapter adapter;
        if (className.isEmpty()) {
            adapter = new RecoveryGuestAdapter();
        } else {
            try {
                Class<?> clazz = Class.forName(className);
                Constructor<?> constructor = clazz.getConstructor();
                constructor.setAccessible(true);
                adapter = (RecoveryGuestAdapter) constructor.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                adapter = null;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                adapter = null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                adapter = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                adapter = null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                adapter = null;
            }
        }
        return adapter;
    }
}
