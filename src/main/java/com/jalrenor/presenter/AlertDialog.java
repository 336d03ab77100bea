/*
 * Builds dialog controllers from resource ids: createBody stacks the title and text, the
 * constructor wraps it with createContent and appends a button row, and each factory adds buttons
 * and may set cancelAction. Every button and every cancel goes through dismiss, which pops the
 * dialog and runs the chosen action from the pop's finish callback. cancelAction is also the
 * negative button's action, so Back, a touch outside and the negative button reach the same
 * listener method. The OK dialog leaves cancelAction null, so cancelling it calls no listener.
 */
package com.jalrenor.presenter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalrenor.app.AppContext;
import com.jalrenor.theme.BodyView;
import com.jalrenor.theme.HeadlineView;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.RippleUtils;

/**
 * A modal dialog with an optional title, a text or an edit field, and a row of buttons. A resource
 * id of 0 means no title, or the button's default label. Back or a touch outside cancels. Every
 * listener is called only once the dialog's own dismiss transition has finished, so it may push or
 * pop controllers itself.
 */
public class AlertDialog extends DialogPresenter {
    public interface ButtonListener {
        void onClick();
    }

    public interface YesNoListener {
        void onYes();

        void onNo();
    }

    public interface TwoButtonListener {
        void onPositive();

        void onNegative();
    }

    public interface InputCallback {
        void onCancelled();

        void onInputConfirmed(String text);
    }

    private final LinearLayout buttons;
    private Runnable cancelAction;

    private AlertDialog(LinearLayout body, int flags) {
        // createContent runs before super, so the body is already vertical and padded when the
        // parent receives the controller.
        super(createContent(body), flags);
        // Created after the body's other views were added, so the row is its last child, below the
        // title, text and any input field.
        buttons = new LinearLayout(body.getContext());
        // Buttons are packed at the trailing edge in add order, so the negative button sits before
        // the positive one.
        buttons.setGravity(Gravity.END);
        body.addView(buttons);
    }

    /**
     * The controller shown inside the dialog: body, with the theme's padding, on white.
     */
    static PresenterController createContent(LinearLayout body) {
        int padding = Theme.getInstance().getPadding();
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, padding, padding, padding);
        PresenterController content = new PresenterController(NoAdsFlag);
        content.setView(body);
        return content;
    }

    static LinearLayout createBody(int titleRes, int textRes) {
        Context context = AppContext.getContext();
        LinearLayout body = new LinearLayout(context);
        if (titleRes != 0) {
            HeadlineView title = new HeadlineView(context);
            title.setTextColor(Theme.getInstance().getPrimaryColor());
            title.setText(titleRes);
            body.addView(title);
        }
        if (textRes != 0) {
            BodyView text = new BodyView(context);
            // Integer.MAX_VALUE removes any line cap so long messages are not cut.
            text.setMaxLines(Integer.MAX_VALUE);
            text.setText(textRes);
            body.addView(text);
        }
        return body;
    }

    private void addButton(int labelRes, int defaultLabelRes, final Runnable action) {
        BodyView button = new BodyView(getContext());
        int padding = Theme.getInstance().getPadding();
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(Theme.getInstance().getPrimaryColor());
        // labelRes 0 falls back to defaultLabelRes; for example, createWithResIds with positiveRes
        // 0 labels its button with the OK string.
        button.setText(labelRes != 0 ? labelRes : defaultLabelRes);
        RippleUtils.applySelectableBackground(button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(action);
            }
        });
        buttons.addView(button);
    }

    private void dismiss(final Runnable action) {
        // The action waits for onFinish; a null action, as when an OK dialog is cancelled, only
        // closes the dialog.
        popWithFinish(true, new OnFinishListener() {
            @Override
            public void onFinish() {
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * Reached by Back and by a touch outside the content: the dialog is cancelled.
     */
    @Override
    public void popToPrevious() {
        dismiss(cancelAction);
    }

    public static AlertDialog createOkWithResIds(int textRes, int titleRes, final ButtonListener listener) {
        // listener may be null here; it is checked before onClick.
        AlertDialog dialog = new AlertDialog(createBody(titleRes, textRes), NoAdsFlag | 0x10000);
        dialog.addButton(0, android.R.string.ok, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        return dialog;
    }

    public static AlertDialog createYesNoWithResIds(int textRes, int titleRes, final YesNoListener listener) {
        AlertDialog dialog = new AlertDialog(createBody(titleRes, textRes), NoAdsFlag | 0x10000);
        // Stored before addButton so the No button and cancel share one Runnable and both call
        // onNo.
        dialog.cancelAction = new Runnable() {
            @Override
            public void run() {
                listener.onNo();
            }
        };
        dialog.addButton(0, android.R.string.no, dialog.cancelAction);
        dialog.addButton(0, android.R.string.yes, new Runnable() {
            @Override
            public void run() {
                listener.onYes();
            }
        });
        return dialog;
    }

    public static AlertDialog createWithResIds(int textRes, int titleRes, int positiveRes, final TwoButtonListener listener) {
        AlertDialog dialog = new AlertDialog(createBody(titleRes, textRes), NoAdsFlag | 0x10000);
        dialog.cancelAction = new Runnable() {
            @Override
            public void run() {
                listener.onNegative();
            }
        };
        dialog.addButton(0, android.R.string.cancel, dialog.cancelAction);
        dialog.addButton(positiveRes, android.R.string.ok, new Runnable() {
            @Override
            public void run() {
                listener.onPositive();
            }
        });
        return dialog;
    }

    /**
     * Flag 0x20000 keeps the dialog above the soft keyboard.
     */
    public static AlertDialog createInputWithResIds(int titleRes, int confirmRes, String initialText, final InputCallback callback) {
        LinearLayout body = createBody(titleRes, 0);
        // Final so the confirm action can read it when pressed, which happens after the dismiss
        // finishes rather than when the dialog is built.
        final EditText input = new EditText(body.getContext());
        input.setSingleLine(true);
        input.setText(initialText);
        body.addView(input);
        // 0x30000 is 0x10000, the flag the other factories pass, combined with 0x20000.
        AlertDialog dialog = new AlertDialog(body, NoAdsFlag | 0x30000);
        dialog.cancelAction = new Runnable() {
            @Override
            public void run() {
                callback.onCancelled();
            }
        };
        dialog.addButton(0, android.R.string.cancel, dialog.cancelAction);
        dialog.addButton(confirmRes, android.R.string.ok, new Runnable() {
            @Override
            public void run() {
                // The text is read only on confirm; cancel passes nothing back.
                callback.onInputConfirmed(input.getText().toString());
            }
        });
        return dialog;
    }
}
