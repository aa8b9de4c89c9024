/*
 * A floating button that expands into a row of event buttons. showExpandableItems rebuilds one
 * image button per EventButtonItem, loads each picture with Picasso and hands the views to an
 * ExpandableSelectorAnimator, which runs the expand and collapse animations. Item 0 becomes the
 * main button and is stored last in the buttons list. Its touch handler treats a short press as a
 * click and a longer one as a drag that moves every button and then snaps the main button to the
 * nearest screen edge with a damped bounce. The other buttons report their item index through
 * OnExpandableItemClickListener, and ExpandableSelectorListener hears when expansion and collapse
 * start and end. The shared params object, the buttons list and the margins stored on item 0 are
 * read and written by the touch handler, the edge moves and expand, so the items must be shown
 * before buttons are touched or dimmed.
 */
package vng.com.gtsdk.core.view.eventbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class ExpandableSelector extends FrameLayout {

    private OnExpandableItemClickListener clickListener;
    private ExpandableSelectorListener listener;
    /**
     * Read from the hide_background_if_collapsed attribute, default false; while false,
     * updateBackground leaves the background alone.
     */
    private boolean hideBackgroundIfCollapsed;
    /**
     * Captured at construction and put back by updateBackground whenever the selector is expanded
     * and hideBackgroundIfCollapsed is set.
     */
    private Drawable expandedBackground;
    /**
     * Screen size in pixels, taken once in the constructor; the touch handler and every edge move
     * measure against it, while placeAtGravity fetches the size again.
     */
    private Point szWindow;
    /**
     * Gravity from the last render; a click on the collapsed main button uses it to choose the
     * expand direction.
     */
    private int mGravity;
    private Context mContext;

    /**
     * Wrap-content params shared by the touch handler: updateViewLayout gives each button this
     * same object on a press or drag, so later margin changes on it move all of them at the next
     * layout pass. expand resets its size.
     */
    private FrameLayout.LayoutParams params;
    private ExpandableSelectorAnimator expandableSelectorAnimator;

    /**
     * Views in reverse item order: index 0 holds the last item, and the final index holds item 0,
     * the main button that stays visible while collapsed and can be dragged.
     */
    private List<View> buttons = new ArrayList<>();
    /**
     * Starts as an immutable empty list; reset replaces it with a copy of the caller's list.
     */
    private List<EventButtonItem> expandableItems = Collections.emptyList();
    private boolean isFirstTime = true;

    /**
     * Only the context goes to the superclass. The attribute set is read here for the background
     * flag and the animation settings, and the TypedArray is recycled once the animator has been
     * built from it.
     */
    public ExpandableSelector(Context context, AttributeSet attributeSet) {
        super(context);
        mContext = context;
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        szWindow = Utils.getDisplayMetrics(mContext);

        TypedArray styledAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.expandable_selector);

        hideBackgroundIfCollapsed = styledAttributes.getBoolean(R.styleable.expandable_selector_hide_background_if_collapsed, false);

        // The animator has to exist before any show, expand or collapse call, so it is created
        // here.
        initializeAnimationDuration(styledAttributes);
        styledAttributes.recycle();

        expandedBackground = getBackground();
    }

    /**
     * Damped cosine: scale times e^(-0.055·step) times cos(0.03·step). At step 0 it returns scale,
     * and at step 20 about 0.275·scale. It crosses zero near step 52 and stays within about 1.1
     * percent of scale after that, so a margin offset by it settles on its target. The move timers
     * pass step = (500 - millisUntilFinished) / 2, which runs from about 0 to 250.
     */
    private double bounceValue(long step, long scale) {
        double value = scale * Math.exp(-0.055 * step) * Math.cos(0.03 * step);
        return value;
    }

    /**
     * Acts only when the frame holds more children than there are items. bringToFront moves a
     * child to the end of the child list, so each pass reads indices that the previous pass has
     * shifted.
     */
    private void bringChildsToFront(List<EventButtonItem> buttonItems) {
        int numofChilds = getChildCount();
        int expandableItemSize = buttonItems.size();
        if (numofChilds > expandableItemSize) {
            for (int i = 0; i < (numofChilds - expandableItemSize); i++) {
                getChildAt(i).bringToFront();
            }
        }
    }

    /**
     * Sets margins for one of eight exact gravity combinations, measured against the screen size
     * and the vng_event_button dimension. Any other value, such as plain CENTER or START-based
     * flags, leaves the margins unchanged. Example on a 1080 by 1920 screen with a 150 px button:
     * TOP|CENTER_HORIZONTAL gives left 465 and top 0, and BOTTOM|RIGHT gives left 930 and top
     * 1770.
     */
    private void placeAtGravity(View button, int gravity) {
        int btnSize = (int) mContext.getResources().getDimension(R.dimen.vng_event_button);
        // Fetched here rather than read from the field, so placement uses the size at the moment
        // the button is built.
        Point szWindow = Utils.getDisplayMetrics(mContext);
        if (gravity == (Gravity.TOP | Gravity.LEFT)) {
            ((LayoutParams) button.getLayoutParams()).leftMargin = 0;
            ((LayoutParams) button.getLayoutParams()).topMargin = 0;
        } else if (gravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
            ((LayoutParams) button.getLayoutParams()).leftMargin = (szWindow.x - btnSize) / 2;
            ((LayoutParams) button.getLayoutParams()).topMargin = 0;
        } else if (gravity == (Gravity.TOP | Gravity.RIGHT)) {
            ((LayoutParams) button.getLayoutParams()).leftMargin = szWindow.x - btnSize;
            ((LayoutParams) button.getLayoutParams()).topMargin = 0;

        } else if (gravity == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
            ((LayoutParams) button.getLayoutParams()).leftMargin = szWindow.x - btnSize;
            ((LayoutParams) button.getLayoutParams()).topMargin = (szWindow.y - btnSize) / 2;

        } else if (gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
            ((LayoutParams) button.getLayoutParams()).leftMargin = 0;
            ((LayoutParams) button.getLayoutParams()).topMargin = (szWindow.y - btnSize) / 2;

        } else if (gravity == (Gravity.LEFT | Gravity.BOTTOM)) {
            ((LayoutParams) button.getLayoutParams()).leftMargin = 0;
            ((LayoutParams) button.getLayoutParams()).topMargin = szWindow.y - btnSize;

        } else if (gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
            ((LayoutParams) button.getLayoutParams()).leftMargin = (szWindow.x - btnSize) / 2;
            ((LayoutParams) button.getLayoutParams()).topMargin = szWindow.y - btnSize;

        } else if (gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
            ((LayoutParams) button.getLayoutParams()).leftMargin = szWindow.x - btnSize;
            ((LayoutParams) button.getLayoutParams()).topMargin = szWindow.y - btnSize;
        }
    }

    /**
     * A first item gets only the button_first background and no image request. Any other item
     * loads imageReddotLink when isReddot is set, otherwise imageLink, resized to a square of the
     * button dimension and center-cropped.
     */
    private void configureButtonContent(View subButton, EventButtonItem expandableItem) {

        if (expandableItem.isFirst) {

            // setBackground exists only from API 16, so older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                subButton.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.button_first));
            } else {
                subButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_first));
            }

        } else {
            if (!expandableItem.isReddot) {
                Picasso.get().load(expandableItem.imageLink).resize((int) getResources().getDimension(R.dimen.vng_event_button), (int) getResources().getDimension(R.dimen.vng_event_button)).placeholder(R.drawable.button_web).error(R.drawable.button_web).centerCrop().into(new Target() {
                    // Picasso holds its target weakly, so the button keeps it until the image comes.
                    { subButton.setTag(this); }

                    // On success the bitmap replaces the button content, and padding and
                    // background are cleared so the picture fills the button; the cast expects the
                    // inflated button to be an ImageView.
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        ((ImageView) subButton).setImageBitmap(bitmap);
                        ((ImageView) subButton).setPadding(0, 0, 0, 0);
                        subButton.setBackgroundColor(Color.TRANSPARENT);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

            } else {
                // Same request as above for the red-dot picture; the tag keeps this target
                // reachable in the same way.
                Picasso.get().load(expandableItem.imageReddotLink).resize((int) getResources().getDimension(R.dimen.vng_event_button), (int) getResources().getDimension(R.dimen.vng_event_button)).placeholder(R.drawable.button_web).error(R.drawable.button_web).centerCrop().into(new Target() {
                    { subButton.setTag(this); }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        ((ImageView) subButton).setImageBitmap(bitmap);
                        ((ImageView) subButton).setPadding(0, 0, 0, 0);
                        subButton.setBackgroundColor(Color.TRANSPARENT);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

            }

        }
    }


    /**
     * Gives the main button the drag-and-click touch handler and every other button a click
     * listener, but only when there are at least two buttons; a single item gets no listener at
     * all.
     */
    private void hookListeners(final int gravity) {
        final int numOfButtons = buttons.size();
        boolean hasFloating = numOfButtons > 1;
        if (hasFloating) {
            buttons.get(numOfButtons - 1).setOnTouchListener(new OnTouchListener() {

                // Margins of the main button and the raw finger position captured on ACTION_DOWN;
                // every later event measures from these.
                private int initialX, initialY;
                private float initialTouchX, initialTouchY;
                // Top margin reached by the last ACTION_MOVE; it is clamped on ACTION_UP before it
                // is stored in params.
                private int y_cord_Destination;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean conditionTouch = false;
                    int x_cord = (int) event.getRawX(); // lấy tọa độ x của bàn tay trong màn hình
                    int y_cord = (int) event.getRawY(); // lấy tọa độ y của bàn tay trong màn hình
                    switch (event.getAction()) {
                        // A press stacks every button at the main button's current margins through
                        // the shared params, so a drag that follows moves them together.
                        case MotionEvent.ACTION_DOWN:
                            initialX = ((ExpandableSelector.LayoutParams) buttons.get(numOfButtons - 1).getLayoutParams()).leftMargin;
                            initialY = ((ExpandableSelector.LayoutParams) buttons.get(numOfButtons - 1).getLayoutParams()).topMargin;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();

                            params.leftMargin = initialX;
                            params.topMargin = initialY;

                            for (int i = 0; i < numOfButtons; ++i) {
                                updateViewLayout(buttons.get(i), params);
                            }
                            conditionTouch = true;
                            break;

                        // khi nhac ngon tay ra khoi man hinh
                        case MotionEvent.ACTION_UP:
                            // A release within 5 px of the press counts as a click. Example: a
                            // move of (3, 4) gives a distance of exactly 5, which is not below 5,
                            // so it is handled as a drag.
                            int Xdiff = (int) (event.getRawX() - initialTouchX);
                            int Ydiff = (int) (event.getRawY() - initialTouchY);

                            // neu truot di chuyen thap hon 5 thi xem nhu click
                            if (Math.sqrt(Xdiff * Xdiff + Ydiff * Ydiff) < 5) {
                                // A click while collapsed first snaps the main button to its
                                // nearest edge without animation, then expands. Direction 3 is
                                // used when the finger is within one button width of the right
                                // edge; otherwise it is 4 for horizontally centred gravities and 5
                                // for the rest.
                                if (expandableSelectorAnimator.isCollapsed()) {

                                    resetPositionNoAnimation(x_cord, y_cord); // reset lai vi tri nut khi di chuyen

                                    if (x_cord <= szWindow.x - buttons.get(numOfButtons - 1).getWidth()) // neu tọa độ là bằng chiều rộng màn hình - width button
                                    {

                                        // xử lí khi click vào button
                                        if (mGravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL) || mGravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
                                            expand(4);
                                        } else {
                                            expand(5);
                                        }
                                    } else {
                                        expand(3);
                                    }
                                } else {

                                    // A click while expanded lays every button out at params again
                                    // and reports position 0, the main item, together with those
                                    // params.
                                    for (int i = 0; i < numOfButtons; ++i) {

                                        updateViewLayout(buttons.get(i), params);
                                    }

                                    notifyButtonClicked(0, v, params); // sự kiện click event button
                                }
                                conditionTouch = true;
                            } else {
                                if (isFirstTime) {
                                    isFirstTime = false;
                                }
                                // Clamps the final top so the whole button stays on screen. With a
                                // 150 px button on a 1920 px screen, 1850 becomes 1770, and any
                                // negative value becomes 0.
                                if (y_cord_Destination < 0) {
                                    y_cord_Destination = 0;
                                } else if (y_cord_Destination + (buttons.get(numOfButtons - 1).getHeight()) > szWindow.y) {
                                    y_cord_Destination = szWindow.y - (buttons.get(numOfButtons - 1).getHeight());
                                }

                                // layout của button với giá trị động đưa xuống màn hình khi chạm vào
                                params.width = buttons.get(numOfButtons - 1).getWidth();
                                params.height = buttons.get(numOfButtons - 1).getHeight();
                                params.topMargin = y_cord_Destination;

                                // Snaps to the nearest edge with the bounce, judged from the
                                // finger's release point rather than the clamped top.
                                resetPosition(x_cord, y_cord);

                                conditionTouch = true;
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            int X_diff = (int) (event.getRawX() - initialTouchX);
                            int Y_diff = (int) (event.getRawY() - initialTouchY);

                            // neu truot di chuyen hon 2 thi thu gon lai
                            if (Math.sqrt(X_diff * X_diff + Y_diff * Y_diff) > 2) {
                                if (!expandableSelectorAnimator.isCollapsed()) {
                                    collapse();
                                }
                            }

                            // khi ngón tay chạm vào button và di chuyển trên màn hình ở đây sẽ set params
                            // cho button
                            params.leftMargin = initialX + (int) (event.getRawX() - initialTouchX);
                            params.topMargin = initialY + (int) (event.getRawY() - initialTouchY);

                            y_cord_Destination = initialY + (int) (event.getRawY() - initialTouchY);

                            params.width = buttons.get(numOfButtons - 1).getWidth();
                            params.height = buttons.get(numOfButtons - 1).getHeight();
                            try {
                                for (int i = 0; i < numOfButtons; ++i) {
                                    updateViewLayout(buttons.get(i), params);
                                }
                            } catch (Exception e) {
                            }

                            conditionTouch = true;
                            break;
                    }
                    // True for the three handled actions; others, such as ACTION_CANCEL, return
                    // false and stay unconsumed.
                    return conditionTouch;
                }
            });
            try {
                addView(buttons.get(numOfButtons - 1), params);
            } catch (Exception e) {
            }
        }
        // buttons holds items in reverse, so index i maps back to item numOfButtons - 1 - i. With
        // four items, buttons[0] reports position 3 and buttons[2] reports 1.
        for (int i = 0; i < numOfButtons - 1; ++i) {
            final int buttonPosition = i;

            buttons.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyButtonClicked(numOfButtons - 1 - buttonPosition, v, params);
                }
            });
        }
    }


    /**
     * Does nothing until a click listener has been set.
     */
    private void notifyButtonClicked(int buttonPosition, View subButton,
                                     FrameLayout.LayoutParams params) {
        if (clickListener != null) {
            clickListener.onExpandableItemClickListener(buttonPosition,
                    subButton, params);
        }
    }

    /**
     * Duration defaults to 200 ms, the expand interpolator to accelerate, and the collapse and
     * container interpolators to decelerate.
     */
    private void initializeAnimationDuration(TypedArray style) {
        expandableSelectorAnimator = new ExpandableSelectorAnimator(
                this,
                style.getInteger(R.styleable.expandable_selector_animation_duration,
                        200),
                style.getResourceId(R.styleable.expandable_selector_expand_interpolator,
                        android.R.anim.accelerate_interpolator),
                style.getResourceId(R.styleable.expandable_selector_collapse_interpolator,
                        android.R.anim.decelerate_interpolator),
                style.getResourceId(R.styleable.expandable_selector_container_interpolator,
                        android.R.anim.decelerate_interpolator));
    }

    /**
     * vi tri ban dau khi button tao
     */
    private View initializeButton(int gravity, int position) {
        EventButtonItem expandableItem = expandableItems.get(position);
        // Inflated with this frame as parent but not attached, so the view gets FrameLayout layout
        // params, which the margin casts below rely on.
        View button = LayoutInflater.from(getContext()).inflate(R.layout.expandable_item_image_button, this, false);

        // Only item 0, the main button, starts visible.
        button.setVisibility(position != 0 ? View.INVISIBLE : View.VISIBLE);

        // Gán vị trí ban đầu cho button
        ((FrameLayout.LayoutParams) button.getLayoutParams()).leftMargin = expandableItem.leftMargin;
        ((FrameLayout.LayoutParams) button.getLayoutParams()).topMargin = expandableItem.topMargin;

        // Margins stored on the item, such as a position saved by an edge snap, take priority.
        // Only an item still at (0, 0) is placed by gravity, so a button resting exactly in the
        // top-left corner is placed by gravity again on the next render.
        if (((FrameLayout.LayoutParams) button.getLayoutParams()).topMargin == 0 && ((FrameLayout.LayoutParams) button.getLayoutParams()).leftMargin == 0) {
            placeAtGravity(button, gravity);
        }

        return button;
    }

    /**
     * Animates only the main button's top margin over 500 ms in 5 ms ticks using top = screen
     * height + bounce(step, y) - height. It starts y px past the resting spot and settles at the
     * bottom edge, and onFinish pins it exactly.
     */
    private void moveToBottom(final int y_cord_now) {
        final int numOfButtons = buttons.size();
        CountDownTimer cdt = new CountDownTimer(500, 5) {
            // Read once when the timer is built; after a drag this is the params object that all
            // buttons share.
            final FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) buttons.get(numOfButtons - 1).getLayoutParams();

            public void onTick(long millisUntilFinished) {
                mParams.topMargin = szWindow.y + (int) bounceValue((500 - millisUntilFinished) / 2, y_cord_now) - buttons.get(numOfButtons - 1).getHeight();
                updateViewLayout(buttons.get(numOfButtons - 1), mParams);
            }

            public void onFinish() {
                mParams.topMargin = szWindow.y - buttons.get(numOfButtons - 1).getHeight();
                updateViewLayout(buttons.get(numOfButtons - 1), mParams);
                // Saves the final margins on item 0, so a later render with the same item objects
                // starts the main button here.
                expandableItems.get(0).leftMargin = mParams.leftMargin;
                expandableItems.get(0).topMargin = mParams.topMargin;

            }
        };
        cdt.start();
    }

    /**
     * Same end state as moveToBottom without the timer; only the top margin changes and the left
     * margin is kept.
     */
    private void moveToBottomNoAnimation() {
        int numOfButtons = buttons.size();

        final FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) buttons.get(numOfButtons - 1).getLayoutParams();

        mParams.topMargin = szWindow.y - buttons.get(numOfButtons - 1).getHeight();
        updateViewLayout(buttons.get(numOfButtons - 1), mParams);
        expandableItems.get(0).leftMargin = mParams.leftMargin;
        expandableItems.get(0).topMargin = mParams.topMargin;
    }

    /**
     * Used for the exact diagonal tie in resetPositionNoAnimation; it puts the main button in the
     * bottom-left corner and saves that position on item 0.
     */
    private void moveToLeftBottomNoAnimation() {
        int numOfButtons = buttons.size();

        final FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) buttons.get(numOfButtons - 1).getLayoutParams();

        mParams.leftMargin = 0;
        mParams.topMargin = szWindow.y - buttons.get(numOfButtons - 1).getHeight();

        updateViewLayout(buttons.get(numOfButtons - 1), mParams);

        expandableItems.get(0).leftMargin = mParams.leftMargin;
        expandableItems.get(0).topMargin = mParams.topMargin;
    }

    /**
     * Moves the left margin to minus a bounce scaled by the distance from x to the right edge, so
     * it settles toward 0 over the 500 ms; onFinish pins it to 0.
     */
    private void moveToLeft(final int x_cord_now) {
        int currentX = szWindow.x - x_cord_now;

        final int numOfButtons = buttons.size();

        CountDownTimer cdt = new CountDownTimer(500, 5) {
            final FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) buttons.get(numOfButtons - 1).getLayoutParams();

            public void onTick(long millisUntilFinished) {
                mParams.leftMargin = 0 - (int) bounceValue((500 - millisUntilFinished) / 2, currentX);
                updateViewLayout(buttons.get(numOfButtons - 1), mParams);
            }

            public void onFinish() {
                mParams.leftMargin = 0;
                updateViewLayout(buttons.get(numOfButtons - 1), mParams);
                expandableItems.get(0).leftMargin = mParams.leftMargin;
                expandableItems.get(0).topMargin = mParams.topMargin;
            }
        };
        cdt.start();

    }

    /**
     * Snaps to the left edge without animation; the top margin is kept.
     */
    private void moveToLeftNoAnimation() {
        int numOfButtons = buttons.size();

        final FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) buttons.get(numOfButtons - 1).getLayoutParams();

        mParams.leftMargin = 0;

        updateViewLayout(buttons.get(numOfButtons - 1), mParams);

        expandableItems.get(0).leftMargin = mParams.leftMargin;
        expandableItems.get(0).topMargin = mParams.topMargin;
    }

    /**
     * leftMargin = screen width + bounce(step, x) - width, which starts x px past the resting spot
     * and settles at the right edge.
     */
    private void moveToRight(final int x_cord_now) {
        final int numOfButtons = buttons.size();
        CountDownTimer cdt = new CountDownTimer(500, 5) {
            final FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) buttons.get(numOfButtons - 1).getLayoutParams();

            public void onTick(long millisUntilFinished) {
                mParams.leftMargin = szWindow.x + (int) bounceValue((500 - millisUntilFinished) / 2, x_cord_now) - buttons.get(numOfButtons - 1).getWidth();
                updateViewLayout(buttons.get(numOfButtons - 1), mParams);
            }

            public void onFinish() {
                mParams.leftMargin = szWindow.x - buttons.get(numOfButtons - 1).getWidth();
                updateViewLayout(buttons.get(numOfButtons - 1), mParams);
                expandableItems.get(0).leftMargin = mParams.leftMargin;
                expandableItems.get(0).topMargin = mParams.topMargin;
            }
        };
        cdt.start();
    }

    /**
     * Snaps to the right edge without animation; the top margin is kept.
     */
    private void moveToRightNoAnimation() {
        int numOfButtons = buttons.size();

        final FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) buttons.get(numOfButtons - 1).getLayoutParams();

        mParams.leftMargin = szWindow.x - buttons.get(numOfButtons - 1).getWidth();

        updateViewLayout(buttons.get(numOfButtons - 1), mParams);

        expandableItems.get(0).leftMargin = mParams.leftMargin;
        expandableItems.get(0).topMargin = mParams.topMargin;
    }

    /**
     * Mirror of moveToLeft on the vertical axis: the bounce is scaled by the distance to the
     * bottom edge and subtracted from 0, and onFinish pins the top to 0.
     */
    private void moveToTop(final int y_cord_now) {
        int currentY = szWindow.y - y_cord_now;

        final int numOfButtons = buttons.size();

        CountDownTimer cdt = new CountDownTimer(500, 5) {
            final FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) buttons.get(numOfButtons - 1).getLayoutParams();

            public void onTick(long millisUntilFinished) {
                mParams.topMargin = 0 - (int) bounceValue((500 - millisUntilFinished) / 2, currentY);
                updateViewLayout(buttons.get(numOfButtons - 1), mParams);
            }

            public void onFinish() {
                mParams.topMargin = 0;
                updateViewLayout(buttons.get(numOfButtons - 1), mParams);
                expandableItems.get(0).leftMargin = mParams.leftMargin;
                expandableItems.get(0).topMargin = mParams.topMargin;
            }
        };
        cdt.start();

    }

    /**
     * Snaps to the top edge without animation; the left margin is kept.
     */
    private void moveToTopNoAnimation() {
        int numOfButtons = buttons.size();

        final FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) buttons.get(numOfButtons - 1).getLayoutParams();

        mParams.topMargin = 0;

        updateViewLayout(buttons.get(numOfButtons - 1), mParams);

        expandableItems.get(0).leftMargin = mParams.leftMargin;
        expandableItems.get(0).topMargin = mParams.topMargin;
    }

    /**
     * Builds buttons from the last item down to item 0, so item 0 is added last, drawn above the
     * others and stored at the final index. The animator sets up each button only when animation
     * is true, but setButtons always gets the whole list.
     */
    private void renderExpandableItems(int gravity, boolean animation) {

        int numofButton = expandableItems.size();

        this.mGravity = gravity;

        for (int i = numofButton - 1; i >= 0; --i) {
            // initializeButton vi tri ban dau cua button tao
            View subButton = initializeButton(gravity, i);

            addView(subButton);

            buttons.add(subButton);

            if (animation == true) {
                expandableSelectorAnimator.initializeButton(mContext, subButton, gravity, animation); // Khởi tạo Animator cho button
            }

            configureButtonContent(subButton, expandableItems.get(i)); // render noi dung cua these button

            // khởi tạo layout params cho button
            params.width = (int) mContext.getResources().getDimension(R.dimen.vng_event_button);
            params.height = (int) mContext.getResources().getDimension(R.dimen.vng_event_button);

            // cập nhật gia tri params cho button
            // (its own params: the shared ones would drop the margins initializeButton set)
            try {
                subButton.getLayoutParams().width = params.width;
                subButton.getLayoutParams().height = params.height;
                updateViewLayout(subButton, subButton.getLayoutParams());
            } catch (Exception e) {
            }

        }
        expandableSelectorAnimator.setButtons(buttons);
    }

    /**
     * Removes every old button view, starts a fresh list and lets the animator reset before the
     * new items are copied in.
     */
    private void reset(boolean animation, List<EventButtonItem> items) {
        expandableItems = Collections.emptyList();

        for (View subButton : buttons) {
            removeView(subButton);
        }
        buttons = new ArrayList<>();
        expandableSelectorAnimator.reset(animation);

        // The list is new but its EventButtonItem objects are the caller's, so margins saved by
        // edge snaps change the caller's items.
        expandableItems = new ArrayList<>(items);
    }

    /**
     * Picks the nearest edge for the release point by quadrant, comparing that quadrant's two edge
     * distances; ties go to the left or right edge. Example on a 1080 by 1920 screen: a release at
     * (200, 1700) is bottom-left, 200 px from the left edge versus 220 px from the bottom, so
     * moveToLeft runs.
     */
    private void resetPosition(int x_cord, int y_cord) {
        if (x_cord <= szWindow.x / 2) {
            if (y_cord <= szWindow.y / 2) {
                if (x_cord <= y_cord) {
                    moveToLeft(x_cord);
                } else {
                    moveToTop(y_cord);
                }
            } else {
                if (x_cord <= (szWindow.y - y_cord)) {
                    moveToLeft(x_cord);
                } else {
                    moveToBottom(y_cord);
                }
            }
        } else {
            if (y_cord <= szWindow.y / 2) {
                if ((szWindow.x - x_cord) <= y_cord) {
                    moveToRight(x_cord);
                } else {
                    moveToTop(y_cord);
                }
            } else {
                if ((szWindow.x - x_cord) <= (szWindow.y - y_cord)) {
                    moveToRight(x_cord);
                } else {
                    moveToBottom(y_cord);
                }
            }
        }
    }

    /**
     * Same quadrant rule without animation, except in the top-left quadrant, where a tie between x
     * and y goes to the bottom-left corner.
     */
    private void resetPositionNoAnimation(int x_cord, int y_cord) {
        if (x_cord <= szWindow.x / 2) {
            if (y_cord <= szWindow.y / 2) {
                if (x_cord < y_cord) {
                    moveToLeftNoAnimation();
                } else if (x_cord > y_cord) {
                    moveToTopNoAnimation();
                } else {
                    moveToLeftBottomNoAnimation();
                }
            } else {
                if (x_cord <= (szWindow.y - y_cord)) {
                    moveToLeftNoAnimation();
                } else {
                    moveToBottomNoAnimation();
                }
            }
        } else {
            if (y_cord <= szWindow.y / 2) {
                if ((szWindow.x - x_cord) <= y_cord) {
                    moveToRightNoAnimation();
                } else {
                    moveToTopNoAnimation();
                }
            } else {
                if ((szWindow.x - x_cord) <= (szWindow.y - y_cord)) {
                    moveToRightNoAnimation();
                } else {
                    moveToBottomNoAnimation();
                }
            }
        }
    }

    /**
     * Shows the constructor-time background while expanded and a transparent one otherwise, but
     * only when hideBackgroundIfCollapsed is set.
     */
    private void updateBackground() {
        if (hideBackgroundIfCollapsed) {
            if (expandableSelectorAnimator.isExpanded()) {
                setBackgroundDrawable(expandedBackground);
            } else {
                setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Sets every secondary button to alpha 0.1 at once and fades the main button to 0.5 over 500
     * ms. It needs at least one button, since an empty list makes buttons.get(-1) throw.
     */
    public void dimExpandableItems() {
        for (int i = 0; i < buttons.size() - 1; i++) {
            ((ImageButton) buttons.get(i)).setAlpha(0.1f);
        }
        final ImageButton imageButton = (ImageButton) buttons.get(buttons.size() - 1);
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0.5f);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // AlphaAnimation only changes how the view is drawn and reverts when it ends, so the
            // real alpha is set here to keep the faded look.
            @Override
            public void onAnimationEnd(Animation animation) {
                imageButton.setAlpha(0.5f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageButton.startAnimation(fadeOut);
    }

    /**
     * hiện thị rõ tất cả các expandable item
     */
    public void brightenExpandableItems() {
        // Resets the view alpha on every button, including the one faded by
        // dimExpandableItems.
        for (int i = 0; i < buttons.size(); i++) {
            ((ImageButton) buttons.get(i)).setAlpha(1.0f);
        }
    }

    /**
     * onCollapse fires right after the collapse animation starts and onCollapsed only when it
     * finishes; the background is updated at the end, so it stays during the animation.
     */
    public void collapse() {
        expandableSelectorAnimator.collapse(new ExpandableSelectorAnimator.Listener() {
            @Override
            public void onAnimationFinished() {
                updateBackground();
                if (listener != null) {
                    listener.onCollapsed();
                }
            }
        });

        if (listener != null) {
            listener.onCollapse();
        }
    }

    /**
     * Resets the shared params to the button size, then passes direction to the animator. onExpand
     * fires right after the start and onExpanded when the animation ends; the background is
     * updated at once rather than at the end.
     */
    public void expand(int direction) {
        // kich thước ban đầu của nút
        params.width = (int) getResources().getDimension(R.dimen.vng_event_button);
        params.height = (int) getResources().getDimension(R.dimen.vng_event_button);

        expandableSelectorAnimator.expand(mContext, new ExpandableSelectorAnimator.Listener() {
            @Override
            public void onAnimationFinished() {
                if (listener != null) {
                    listener.onExpanded();
                }
            }
        }, direction);

        if (listener != null) {
            listener.onExpand();
        }

        updateBackground();
    }

    public boolean isExpanded() {
        return expandableSelectorAnimator.isExpanded();
    }

    /**
     * Replaces any earlier listener; null turns expand and collapse notices off.
     */
    public void setExpandableSelectorListener(ExpandableSelectorListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces any earlier click listener; null turns click reports off.
     */
    public void setOnExpandableItemClickListener(OnExpandableItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The order matters: reset clears old buttons and copies the items, rendering builds the
     * views, and hookListeners then needs those views. gravity places buttons that have no saved
     * margins and sets the direction for later clicks.
     */
    public void showExpandableItems(List<EventButtonItem> items, int gravity, int hookGravity, boolean animation) {
        reset(animation, items);
        renderExpandableItems(gravity, animation);
        hookListeners(hookGravity);
        bringChildsToFront(items);
    }
}
