/*
 * Shows a full-screen, non-cancelable dialog that explains a permission request and offers OK and
 * Deny buttons. Each button reports to an ExplanationListener. onCreate inflates the layout and
 * wires the buttons, so setup() must be called only after the dialog has been created, or btnOK is
 * still null. onGlobalLayout caps the main layout's height by a limit chosen from the screen
 * density. It takes effect only once the dialog is registered as a layout listener on a view tree
 * observer.
 */
package vng.com.gtsdk.core.view;

import strings.encoded.StringLookup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class ExplanationPermissionDialog extends Dialog implements ViewTreeObserver.OnGlobalLayoutListener {

    private Button btnOK;
    private Button btnDeny;

    private ExplanationListener listener;

    public ExplanationPermissionDialog(Activity activity, ExplanationListener listener) {
        super(activity);

        this.listener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.gt_explaination_permission);

        // Back presses and outside touches cannot close the dialog, so the two buttons are the
        // only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        btnOK = findViewById(R.id.btnOK);

        // OK does not dismiss the dialog; closing it after onComplete is up to the listener.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });

        btnDeny = findViewById(R.id.btnDeny);

        // Deny notifies the listener first and then always dismisses, even when no listener is
        // set.
        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }

                dismiss();
            }
        });
    }

    @Override
    public void onGlobalLayout() {

        // Uses the metrics of the display behind Utils' activity, not this dialog's own window.
        Display display = Utils.getActivity().getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        int w = outMetrics.widthPixels;
        int h = outMetrics.heightPixels;
        float density = outMetrics.density;

        Utils.printLog(w + StringLookup.getString(973) + h + StringLookup.getString(974) + density);

        int maxHeight = 0;
        int densityDpi = outMetrics.densityDpi;

        // The base figure is multiplied by the density factor. For example, DENSITY_HIGH at
        // density 1.5 gives 240 × 1.5 = 360 px, DENSITY_LOW at 0.75 gives 90 px, and an xhdpi
        // screen at 2.0 falls to default and gives 300 × 2.0 = 600 px.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                maxHeight = (int)(120 * outMetrics.density);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                maxHeight = (int)(160 * outMetrics.density);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                maxHeight = (int)(240 * outMetrics.density);
                break;
            default:
                maxHeight = (int)(300 * outMetrics.density);
                break;
        }

        LinearLayout mainLayout = findViewById(R.id.main_layout);
        int mHeight = mainLayout.getHeight();

        // Only shrinks the layout; a layout shorter than the limit keeps its own height.
        if (mHeight > maxHeight) {
            mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, maxHeight
            ));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Outside touches are only logged, and returning false leaves every touch unconsumed.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            Utils.printLog(StringLookup.getString(975));

        }

        return false;
    }

    /**
     * Looks the views up again on each call; btnOK and btnDeny are set only in onCreate.
     */
    public void setup(String title, String content, String okTitle, String cancelTitle) {

        ((TextView)findViewById(R.id.txtvTitleExplaination)).setText(title);
        ((TextView)findViewById(R.id.permission_context)).setText(content);
        btnOK.setText(okTitle);
        btnDeny.setText(cancelTitle);
    }

    //-----------------------------------------------------------------------------------------#
    // ExplanationListener
    //-----------------------------------------------------------------------------------------#
    public interface ExplanationListener {
        /**
         * onComplete comes from OK; onCancel comes from Deny just before the dialog dismisses
         * itself.
         */
        void onComplete();
        void onCancel();
    }
}
