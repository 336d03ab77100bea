/*
 * Shows a modal progress dialog and controls how it ends. The constructor builds an alert-style
 * body and adds either a thin two-color bar or a spinner, and attaching to the stack records the
 * time. Callers feed setProgress and close the dialog with dismiss or dismissAfterMinimum, while a
 * user's dismissal arrives through popToPrevious and is reported to the listener. Every path ends
 * in popWithFinish(true, ...).
 */
package com.jalrenor.presenter;

import android.graphics.Color;
import android.os.SystemClock;
import android.widget.LinearLayout;

import com.jalrenor.colorpicker.SplitProgressView;
import com.jalrenor.pager.SpinnerLayout;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.DimensionUtils;
import com.jalrenor.utils.Handlers;

/**
 * A modal dialog showing its text with a spinner (Indeterminate) or a progress bar (Determinate).
 * Only a Determinate one can be dismissed by the user, by Back or a touch outside; its listener's
 * onDismissed then runs once the dismissal has finished.
 */
public class ProgressDialog extends DialogPresenter {
    public enum ProgressStyle {Indeterminate, Determinate}

    public interface ProgressListener {
        void onDismissed();

        void onCancelled();
    }

    /**
     * The shortest time the dialog stays on screen through dismissAfterMinimum, so it does not
     * just flash.
     */
    private static final long minimumMillis = 500;

    private final ProgressListener listener;
    private SplitProgressView progressView;
    /**
     * Uptime in milliseconds when the dialog was attached to the stack; 0 until then.
     */
    private long shownAt;

    public ProgressDialog(int textRes, ProgressStyle style, ProgressListener listener) {
        this(AlertDialog.createBody(0, textRes), style, listener);
    }

    private ProgressDialog(LinearLayout body, ProgressStyle style, ProgressListener listener) {
        super(AlertDialog.createContent(body), NoAdsFlag | 0x10000);
        this.listener = listener;
        if (style == ProgressStyle.Determinate) {
            // Fills with the theme's primary color over light gray, 4 dp tall and as wide as the
            // body.
            progressView = new SplitProgressView(body.getContext(), Theme.getInstance().getPrimaryColor(), Color.LTGRAY);
            body.addView(progressView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(4)));
        } else {
            // With user dismissal off, Back and touches outside do nothing, and only dismiss or
            // dismissAfterMinimum close a spinner dialog.
            setUserDismissEnabled(false);
            body.addView(new SpinnerLayout(body.getContext()));
        }
    }

    @Override
    protected void onAttachedToStack() {
        super.onAttachedToStack();
        // Uses the same uptime clock that dismissAfterMinimum reads, so the two readings can be
        // subtracted.
        shownAt = SystemClock.uptimeMillis();
    }

    /**
     * From 0 to 1; only a Determinate dialog shows it.
     */
    public void setProgress(float progress) {
        // Null for an Indeterminate dialog, where this call does nothing.
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    /**
     * Dismisses the dialog now.
     */
    public void dismiss() {
        // Passes no finish listener, so the ProgressListener is not told.
        popWithFinish(true, null);
    }

    /**
     * Dismisses the dialog once it has been shown for the minimum time, and calls the listener
     * when the dismissal has finished.
     */
    public void dismissAfterMinimum(final OnFinishListener finishListener) {
        // Example: attached at 1000 ms and called at 1200 ms gives 300 ms. Called at 1700 ms gives
        // -200, which is clamped to 0, so the pop is still posted to the main thread instead of
        // running at once.
        long remaining = Math.max(0, shownAt + minimumMillis - SystemClock.uptimeMillis());
        Handlers.postDelayed(remaining, new Runnable() {
            @Override
            public void run() {
                popWithFinish(true, finishListener);
            }
        });
    }

    /**
     * Reached by a user's Back or touch outside, which only a Determinate dialog allows.
     */
    @Override
    public void popToPrevious() {
        popWithFinish(true, new OnFinishListener() {
            @Override
            public void onFinish() {
                // The listener is optional and may be null.
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
    }
}
