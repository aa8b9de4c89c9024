/*
 * Click callback for a selector item, given its list position, view and layout params.
 */
package vng.com.gtsdk.core.view.eventbutton;

import android.view.View;
import android.widget.FrameLayout;

public interface OnExpandableItemClickListener {
    void onExpandableItemClickListener(int index, View itemView, FrameLayout.LayoutParams layoutParams);
}
