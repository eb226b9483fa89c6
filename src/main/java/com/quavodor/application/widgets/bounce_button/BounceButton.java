/*
 * performClick walks the context chain to the callback host, reports the tap once and then sets
 * actionConsumed. initAnimation installs an endless animator set on the button it is passed, which
 * can be a different instance, and all state it writes belongs to that button.
 * onDetachedFromWindow cancels this view's set so the animation stops when the view leaves the
 * window.
 */
package com.quavodor.application.widgets.bounce_button;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A call-style action button that keeps bouncing to draw the eye. A tap reports
 * setResult(id, isActionBtn) once to the hosting activity, which must implement ITouchCallbacks;
 * further taps are ignored until resetActionConsumed().
 */
public class BounceButton extends AppCompatTextView {

    /**
     * Belongs to this button; replaced each time initAnimation targets it.
     */
    private AnimatorSet bounceAnimator;
    private boolean isActionBtn;
    /**
     * Set on the first reported tap and cleared only by resetActionConsumed.
     */
    private boolean actionConsumed;

    public interface ITouchCallbacks {
        void setResult(int id, boolean isActionBtn);
    }

    public BounceButton(Context context) {
        super(context);
        setClickable(true);
    }

    public BounceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public BounceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    /**
     * Starts the endless bounce on the given button and records whether it is the screen's
     * action button.
     */
    public void initAnimation(BounceButton button, boolean isActionBtn) {
        button.isActionBtn = isActionBtn;
        // Cancels the old set first so two endless sets do not drive the same properties at once.
        if (button.bounceAnimator != null) {
            button.bounceAnimator.cancel();
        }
        // 12dp converted to pixels: at density 3 the button rises 36px.
        ObjectAnimator up = ObjectAnimator.ofFloat(button, "translationY", 0f, -button.getResources().getDisplayMetrics().density * 12);
        up.setRepeatMode(ValueAnimator.REVERSE);
        up.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(button, "scaleX", 1f, 1.08f);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(button, "scaleY", 1f, 1.08f);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        button.bounceAnimator = new AnimatorSet();
        // A duration set on the AnimatorSet applies to each child, so with REVERSE one rise and
        // fall takes 1000ms.
        button.bounceAnimator.setDuration(500);
        button.bounceAnimator.playTogether(up, scaleX, scaleY);
        button.bounceAnimator.start();
    }

    public void setButtonText(String text) {
        setText(text);
    }

    public void resetActionConsumed() {
        actionConsumed = false;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        Context context = getContext();
        // Unwraps context wrappers until it reaches one that implements the callback or one that
        // is not a wrapper.
        while (!(context instanceof ITouchCallbacks) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // If no context in the chain implements the callback, the tap is not reported and the flag
        // stays clear.
        if (!actionConsumed && context instanceof ITouchCallbacks) {
            actionConsumed = true;
            ((ITouchCallbacks) context).setResult(getId(), isActionBtn);
            // Returns true even when super found no click listener.
            return true;
        }
        // Later taps still run any click listener through super.performClick but are not reported
        // again.
        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
