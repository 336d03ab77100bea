/*
 * A FrameBoundsLayout with only a context constructor and nothing added.
 */
package com.jalrenor.presenter;

import android.content.Context;

import com.jalrenor.pager.FrameBoundsLayout;

public class ScreenView extends FrameBoundsLayout {

	public ScreenView(Context context) {
		super(context);
	}

}
