/*
 * Base for login adapters chosen by class name at run time. The static create builds a subclass
 * through its public no-argument constructor. The instance create or updateSession then hands it
 * the LoginListener that later receives success or failure. A subclass may also be given a
 * WarningLoginDialogListener and may receive activity results.
 */
package vng.com.gtsdk.core.login.adapter;

import android.content.Intent;

import java.lang.reflect.Constructor;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.line.listener.WarningLoginDialogListener;
import vng.com.gtsdk.core.model.UserInfo;

public class LoginAdapter {
    protected LoginListener listener;
    public boolean isAutoLogin;
    protected WarningLoginDialogListener warningLoginDialogListener;

    /**
     * Returns null when the class is missing, has no public no-argument constructor, or is not a
     * LoginAdapter, unless Utils.throwException itself throws.
     */
    public static LoginAdapter create(String className) {
        LoginAdapter result = null;
        try {
            Class<?> aClass = Class.forName(className);
            Constructor constructor = aClass.getConstructor();
            constructor.setAccessible(true);
            result = (LoginAdapter) constructor.newInstance();
        } catch (Exception ex) {
            Utils.throwException(ex);
        }
        return result;
    }

    public void create(LoginListener listener) {
        this.listener = listener;
    }

    public void setWarningLoginDialogListener(WarningLoginDialogListener listener) {
        this.warningLoginDialogListener = listener;
    }

    public void updateSession(UserInfo userInfo, LoginListener listener) {
        this.listener = listener;
    }

    /**
     * The result of a sign-in screen that the adapter started; the login form hands it on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
