/*
 * Shows a non-cancelable alert whose title, message and buttons come from a GTDialog.Builder.
 * setBuilder must be called before the dialog is created, because onCreate reads builder without a
 * null check. Each button added through the Builder becomes a row entry with equal weight. Tapping
 * a button runs its action, if it has one, and then dismisses the dialog.
 */
package vng.com.gtsdk.core.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.R;

public class GTDialog extends AlertDialog {
    private GTDialog.Builder builder;

    public GTDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setContentView(R.layout.gt_dialog);

        TextView txtvTitle = findViewById(R.id.lblTitle);
        TextView txtvMessage = findViewById(R.id.lblMessage);
        LinearLayout viewButton = findViewById(R.id.viewButton);

        // A null title falls back to the default title string resource.
        if (builder.title == null) {
            txtvTitle.setText(R.string.title_annouce);
        }
        else {
            txtvTitle.setText(builder.title);
        }

        // Writes the empty string back into the builder, so the builder's getMessage no longer
        // returns null afterwards.
        if (builder.message == null) {
            builder.message = "";
        }

        txtvMessage.setText(builder.message);

        // len is the index of the last button. With three buttons len is 2: the first gets a right
        // margin of 1, the middle gets 1 on both sides, and the last gets a left margin of 1,
        // which leaves 2 px gaps. One button gives len 0 and no margins. Zero buttons give -1, and
        // the loop never runs.
        int len = builder.buttons.size() - 1;
        int i = 0;

        for (final Builder.GTDialogButton info : builder.buttons) {
            // Buttons are built with the builder's context, not the dialog's own context.
            Button button = new Button(builder.context);
            button.setBackgroundResource(R.drawable.gt_diablog_button);
            button.setText(info.title);
            button.setTextColor(Color.WHITE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null action is allowed; the button then only dismisses.
                    if (info.action != null) {
                        info.action.handle();
                    }

                    dismiss();
                }
            });

            // Every button gets the same weight of 1, so the container splits its space between
            // them equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1.0f
            );

            if (len != 0) {
                if (i == 0) {
                    params.setMargins(0, 0, 1, 0);
                }
                else if (i ==len) {
                    params.setMargins(1, 0, 0, 0);
                }
                else {
                    params.setMargins(1, 0, 1, 0);
                }
            }

            viewButton.addView(button, params);
            i++;
        }
    }

    /**
     * Must be called before show(), since onCreate uses the builder immediately.
     */
    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    //----------------------------------------------------------------------------------------#
    // Builder
    //----------------------------------------------------------------------------------------#
    public static class Builder {
        /**
         * Used to create the button views when the dialog is built.
         */
        private Context context;
        private String title;
        private String message;
        private List<GTDialogButton> buttons;

        public Builder(Context ctx) {
            this.context = ctx;
            this.buttons = new ArrayList<GTDialogButton>();
        }

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * Each call appends another button, including duplicates. The order of calls is the order
         * in which buttons are added to the row.
         */
        public void setPositiveButton(String title, GTDialogAction action) {
            GTDialogButton btn = new GTDialogButton(title, action);
            buttons.add(btn);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        //----------------------------------------------------------------------------------------#
        // GTDialogButton
        //----------------------------------------------------------------------------------------#
        private class GTDialogButton {
            /**
             * Pairs the text shown on a button with the action it runs.
             */
            public String title;
            public GTDialogAction action;

            public GTDialogButton(String title, GTDialogAction action) {
                this.title = title;
                this.action = action;
            }
        }
    }

    //----------------------------------------------------------------------------------------#
    // GTDialogAction
    //----------------------------------------------------------------------------------------#
    public interface GTDialogAction {
        void handle();
    }
}
