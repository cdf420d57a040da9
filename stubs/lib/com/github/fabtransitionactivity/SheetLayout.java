/*
 * Stand-in for fabtransitionactivity's SheetLayout, which no registry reachable here serves: a
 * coloured sheet that grows out of a floating action button until it fills its place, and goes
 * back to the button.
 */
package com.github.fabtransitionactivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layout itself is the sheet: hidden at first, as big as its layout bounds, in the background
 * its layout file gives it. expandFab hides the FAB and grows the sheet from the FAB's place to
 * full size, then calls onFabAnimationEnd. contractFab hides the sheet again and shows the FAB.
 */
public class SheetLayout extends FrameLayout {

    private static final long ANIMATION_DURATION = 300;

    private FloatingActionButton fab;
    private OnFabAnimationEndListener listener;
    private ValueAnimator animator;

    public interface OnFabAnimationEndListener {
        void onFabAnimationEnd();
    }

    public SheetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(INVISIBLE);
    }

    /**
     * The button the sheet grows from.
     */
    public void setFab(FloatingActionButton fab) {
        this.fab = fab;
    }

    public void setFabAnimationEndListener(OnFabAnimationEndListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the FAB and grows the sheet from the FAB's centre to full size; the listener is called
     * when the sheet is full size.
     */
    public void expandFab() {
        if (animator != null) {
            animator.cancel();
        }
        setScaleX(1f);
        setScaleY(1f);
        final float startScaleX;
        final float startScaleY;
        if (fab != null && getWidth() > 0 && getHeight() > 0) {
            int[] fabLocation = new int[2];
            int[] ownLocation = new int[2];
            fab.getLocationInWindow(fabLocation);
            getLocationInWindow(ownLocation);
            setPivotX(fabLocation[0] - ownLocation[0] + fab.getWidth() / 2f);
            setPivotY(fabLocation[1] - ownLocation[1] + fab.getHeight() / 2f);
            startScaleX = (float) fab.getWidth() / getWidth();
            startScaleY = (float) fab.getHeight() / getHeight();
        } else {
            startScaleX = 0f;
            startScaleY = 0f;
        }
        if (fab != null) {
            fab.setVisibility(INVISIBLE);
        }
        setScaleX(startScaleX);
        setScaleY(startScaleY);
        setVisibility(VISIBLE);

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                setScaleX(startScaleX + (1f - startScaleX) * fraction);
                setScaleY(startScaleY + (1f - startScaleY) * fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (!cancelled && listener != null) {
                    listener.onFabAnimationEnd();
                }
            }
        });
        animator.start();
    }

    /**
     * Hides the sheet and shows the FAB again.
     */
    public void contractFab() {
        if (animator != null) {
            animator.cancel();
        }
        setVisibility(INVISIBLE);
        setScaleX(1f);
        setScaleY(1f);
        if (fab != null) {
            fab.setVisibility(VISIBLE);
        }
    }
}
