/*
 * show() and dismiss() drive the popup's life. The first show inflates the content, runs onCreate
 * and takes getPopupAnimator, and each show that attaches the view sets the shadow, registers a
 * back callback on a ComponentActivity and animates in. dismiss() clears the shadow and animates
 * out, and after ANIMATION_DURATION ms finishDismiss detaches the view, drops the back callback
 * and runs the callbacks.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.animator.PopupAnimator;

/**
 * Stand-in for XPopup's BasePopupView: a FrameLayout laid over the activity's decor view while shown,
 * holding the inflated getImplLayoutId() content; it is removed from the decor view on dismiss.
 */
public abstract class BasePopupView extends FrameLayout {
    public XPopup.Builder popupInfo;
    private final int gravity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishDismiss = this::finishDismiss;
    private View implView;
    private PopupAnimator animator;
    private boolean dismissing;
    private Runnable afterDismiss;
    private OnBackPressedCallback backCallback;

    /** gravity places the content; Gravity.FILL makes it fill the screen. */
    protected BasePopupView(Context context, int gravity) {
        super(context);
        this.gravity = gravity;
        popupInfo = new XPopup.Builder(context);
    }

    protected abstract int getImplLayoutId();

    protected int getMaxHeight() {
        return 0;
    }

    protected PopupAnimator getPopupAnimator() {
        return null;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    public View getPopupImplView() {
        return implView;
    }

    public BasePopupView show() {
        // Showing again while a dismiss is pending finishes that dismiss at once, with its
        // callbacks, and then attaches the view again. While the popup is shown and not
        // dismissing, show does nothing.
        if (getParent() != null) {
            if (!dismissing) return this;
            handler.removeCallbacks(finishDismiss);
            finishDismiss();
        }
        Activity activity = activityOf(getContext());
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new LayoutParams(-1, -1));
        if (implView == null) {
            implView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            LayoutParams lp = (LayoutParams) implView.getLayoutParams();
            if (gravity == Gravity.FILL) lp.width = lp.height = LayoutParams.MATCH_PARENT;
            else lp.gravity = gravity;
            addView(implView, lp);
            onCreate();
            animator = getPopupAnimator();
            if (popupInfo.callback != null) popupInfo.callback.onCreated();
        }
        setBackgroundColor(popupInfo.shadowBg ? 0x7F000000 : 0);
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (popupInfo.callback != null && popupInfo.callback.onBackPressed()) return;
                    if (popupInfo.backPressed) dismiss();
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        if (animator != null) {
            animator.initAnimator();
            animator.animateShow();
        }
        onShow();
        if (popupInfo.callback != null) popupInfo.callback.onShow();
        return this;
    }

    public void dismiss() {
        if (getParent() == null || dismissing) return;
        dismissing = true;
        setBackgroundColor(0);
        if (animator != null) animator.animateDismiss();
        handler.postDelayed(finishDismiss, XPopup.ANIMATION_DURATION);
    }

    /** Runs after the popup is gone (right away when it is not shown). */
    public void dismissWith(Runnable runnable) {
        if (getParent() == null) {
            runnable.run();
            return;
        }
        afterDismiss = runnable;
        dismiss();
    }

    private void finishDismiss() {
        dismissing = false;
        if (backCallback != null) backCallback.remove();
        backCallback = null;
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (popupInfo.callback != null) popupInfo.callback.onDismiss();
        Runnable r = afterDismiss;
        afterDismiss = null;
        if (r != null) r.run();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && popupInfo.touchOutside && implView != null) {
            Rect r = new Rect();
            implView.getHitRect(r);
            if (!r.contains((int) event.getX(), (int) event.getY())) dismiss();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int max = getMaxHeight();
        if (max > 0 && implView != null && implView.getMeasuredHeight() > max) {
            implView.measure(MeasureSpec.makeMeasureSpec(implView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY));
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("a popup needs an Activity context");
    }
}
