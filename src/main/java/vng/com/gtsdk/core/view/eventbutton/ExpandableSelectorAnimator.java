/*
 * Drives the item buttons of an expandable selector with translation and alpha animations,
 * measured from each button's layout margins within a shared container. buttons is set by
 * setButtons and cleared by reset, with the toggle as its last view. Only one AnimatorSet runs at
 * a time: starting expand or collapse cancels the previous one. isCollapsed flips when a request
 * starts, not when it ends, so callers and the collapse callback see the target state during the
 * animation.
 */
package vng.com.gtsdk.core.view.eventbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.R;

/**
 * Moves the item buttons out of the toggle and back into it. The toggle is the last entry of the
 * buttons list; item k (counted from the toggle) stops k button sizes away from it.
 */
public class ExpandableSelectorAnimator {
    private View container;
    private int animationDuration;
    /**
     * The three interpolator values are animation resource IDs, loaded with
     * AnimationUtils.loadInterpolator each time an animation starts.
     */
    private int expandInterpolator;
    private int collapseInterpolator;
    private int containerInterpolator;

    private List<View> buttons = new ArrayList<>();
    /**
     * The state being moved towards, set when expand or collapse begins.
     */
    private boolean isCollapsed = true;
    /**
     * The set in flight; never cleared after it ends, and cancelling a finished set has no effect.
     */
    private AnimatorSet running;

    public ExpandableSelectorAnimator(View container, int animationDuration, int expandInterpolator, int collapseInterpolator, int containerInterpolator) {
        this.container = container;
        this.animationDuration = animationDuration;
        this.expandInterpolator = expandInterpolator;
        this.collapseInterpolator = collapseInterpolator;
        this.containerInterpolator = containerInterpolator;
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }

    public boolean isExpanded() {
        return !isCollapsed;
    }

    /**
     * A hidden item button waits fully transparent, so that expanding fades it in.
     */
    public void initializeButton(Context context, View button, int gravity, boolean animation) {
        // Clears any translation left by an earlier expand, so the button sits where its layout
        // margins place it.
        button.setTranslationX(0);
        button.setTranslationY(0);
        if (animation && button.getVisibility() != View.VISIBLE) {
            button.setAlpha(0f);
        }
    }

    public void setButtons(List<View> buttons) {
        // Keeps the caller's list itself, not a copy.
        this.buttons = buttons;
    }

    /**
     * Forgets the old buttons and starts collapsed; with animation the container fades in.
     */
    public void reset(boolean animation) {
        // Cancelling here still runs the old request's listener, before the button list is
        // dropped.
        if (running != null) {
            running.cancel();
        }
        buttons = new ArrayList<>();
        isCollapsed = true;
        if (animation) {
            container.setAlpha(0f);
            container.animate().alpha(1f).setDuration(animationDuration)
                    .setInterpolator(AnimationUtils.loadInterpolator(container.getContext(), containerInterpolator));
        }
    }

    /**
     * direction 3 lays the items out to the left of the toggle (it is near the right edge), 4 up
     * or down (centre gravities: away from the nearer edge), anything else to the right.
     */
    public void expand(Context context, Listener listener, int direction) {
        isCollapsed = false;
        int count = buttons.size();
        // Without at least one item besides the toggle there is nothing to move; the listener is
        // called synchronously.
        if (count < 2) {
            listener.onAnimationFinished();
            return;
        }
        View toggle = buttons.get(count - 1);
        // getDimension returns pixels, cut to an int: a 48dp dimension at density 2 gives 96.
        int step = (int) context.getResources().getDimension(R.dimen.vng_event_button);
        int stepX = 0;
        int stepY = 0;
        if (direction == 3) {
            stepX = -step;
        } else if (direction == 4) {
            // Example: toggle topMargin 900 in a 1600 px container is past the middle (800), so
            // items stack upward.
            stepY = margins(toggle).topMargin > container.getHeight() / 2 ? -step : step;
        } else {
            stepX = step;
        }

        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < count - 1; i++) {
            View button = buttons.get(i);
            // With four buttons (toggle at index 3), item 0 gets distance 3 and item 2 gets
            // distance 1, so the last item sits next to the toggle.
            int distance = count - 1 - i;
            // Translation that puts the item over the toggle: toggle leftMargin 300, item 100
            // gives x 200; with stepX 96 and distance 2 it ends at 392, i.e. 300 + 192.
            float x = margins(toggle).leftMargin - margins(button).leftMargin;
            float y = margins(toggle).topMargin - margins(button).topMargin;
            // Starts on the toggle and moves out to its place in the row.
            button.setTranslationX(x);
            button.setTranslationY(y);
            button.setVisibility(View.VISIBLE);
            animators.add(ObjectAnimator.ofFloat(button, View.TRANSLATION_X, x + stepX * distance));
            animators.add(ObjectAnimator.ofFloat(button, View.TRANSLATION_Y, y + stepY * distance));
            // Only an end value is given, so alpha resumes from its current value, while
            // translation restarts from the toggle because it was set just above.
            animators.add(ObjectAnimator.ofFloat(button, View.ALPHA, 1f));
        }
        play(animators, expandInterpolator, listener);
    }

    /**
     * The items move back onto the toggle, fade out and are hidden.
     */
    public void collapse(final Listener listener) {
        isCollapsed = true;
        int count = buttons.size();
        if (count < 2) {
            listener.onAnimationFinished();
            return;
        }
        View toggle = buttons.get(count - 1);
        // A copy, so the end callback hides these views even if reset or setButtons replaces the
        // list meanwhile.
        final List<View> items = new ArrayList<>(buttons.subList(0, count - 1));
        List<Animator> animators = new ArrayList<>();
        for (View button : items) {
            float x = margins(toggle).leftMargin - margins(button).leftMargin;
            float y = margins(toggle).topMargin - margins(button).topMargin;
            animators.add(ObjectAnimator.ofFloat(button, View.TRANSLATION_X, x));
            animators.add(ObjectAnimator.ofFloat(button, View.TRANSLATION_Y, y));
            animators.add(ObjectAnimator.ofFloat(button, View.ALPHA, 0f));
        }
        play(animators, collapseInterpolator, new Listener() {
            @Override
            public void onAnimationFinished() {
                // An expand that cut this collapse short keeps its items shown.
                if (isCollapsed) {
                    for (View button : items) {
                        // INVISIBLE, unlike GONE, keeps the item laid out at its margins; its
                        // alpha stays 0, so the next expand fades it in.
                        button.setVisibility(View.INVISIBLE);
                    }
                }
                // Passed on every time, also when the collapse was cancelled.
                listener.onAnimationFinished();
            }
        });
    }

    private void play(List<Animator> animators, int interpolator, final Listener listener) {
        // Cancelling a started AnimatorSet also calls its onAnimationEnd listeners, so the old
        // request's listener runs before the new set starts.
        if (running != null) {
            running.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(animationDuration);
        set.setInterpolator(AnimationUtils.loadInterpolator(container.getContext(), interpolator));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationFinished();
            }
        });
        running = set;
        set.start();
    }

    private static ViewGroup.MarginLayoutParams margins(View button) {
        // Assumes margin-based layout params; any other params type throws ClassCastException.
        return (ViewGroup.MarginLayoutParams) button.getLayoutParams();
    }

    public interface Listener {
        void onAnimationFinished();
    }
}
