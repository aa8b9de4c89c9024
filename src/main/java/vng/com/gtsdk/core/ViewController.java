/*
 * Base for SDK screens: each controller owns one root view, inflated from a layout id or created
 * blank on the current activity, and both constructors call setupLocalizable. Result, resume and
 * back-button hooks default to doing nothing.
 */
package vng.com.gtsdk.core;

import strings.encoded.StringLookup;

import android.content.Intent;
import android.view.View;

import vng.com.gtsdk.core.helper.Utils;

public class ViewController {
    protected View view;
    public  boolean allowBackButton = false;

    public ViewController(int rid) {
        this.view = Utils.createView(rid);
        this.setupLocalizable();
    }

    public ViewController()  {
        this.view = new View(Utils.getActivity());
        this.setupLocalizable();
    }


    // Subclasses must override this; the base version reports an error
    protected void setupLocalizable() {
       // Overrides run inside the base constructor, before subclass field initializers have run.
       final Exception ex = new Exception(StringLookup.get(983));
       Utils.throwException(ex);
    }

    public View getView() {
        return this.view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onResume() {

    }
}
