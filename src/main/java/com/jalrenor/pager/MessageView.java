/*
 * Shows a message as centered body text with no line limit in the middle of the layout, held off
 * every edge by the theme padding. setMessage replaces the text.
 */
package com.jalrenor.pager;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrenor.theme.BodyView;
import com.jalrenor.theme.Theme;

public class MessageView extends RelativeLayout {

	private TextView messageView;

	public MessageView(final Context context) {
		super(context);

		final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		final int margin = Theme.getInstance().getPadding();
		layoutParams.setMargins(margin, margin, margin, margin);

		messageView = new BodyView(context);
		// Lifts any line cap, so a long message wraps fully instead of being cut.
		messageView.setMaxLines(Integer.MAX_VALUE);
		messageView.setGravity(Gravity.CENTER);
		addView(messageView, layoutParams);
	}

	public final void setMessage(final String message) {
		messageView.setText(message);
	}

}
