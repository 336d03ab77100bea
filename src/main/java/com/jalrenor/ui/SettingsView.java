/*
 * Builds a scrolling settings screen as a vertical stack of headers, color options, groups of
 * single-choice rows and buttons, each appended to container in call order. onCreated creates the
 * scroll view and the container, so the add methods work only after it has run. Color and choice
 * rows return an ObservableValue whose change listener keeps the swatch or the checkmarks in step,
 * while a user action both sets that value and informs the caller's listener or provider. Picking
 * a color pushes a ColorPickerDialog and calls goBack once a color is selected.
 */
package com.jalrenor.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.Space;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jalrenor.colorpicker.ColorPickerDialog;
import com.jalrenor.pager.DividerView;
import com.jalrenor.presenter.BasePresenter;
import com.jalrenor.theme.BodyView;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.ResourceUtils;
import com.jalrenor.utils.RippleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides a platform for managing settings.
 *
 */
public class SettingsView extends BasePresenter {
	/**
	 * Provides choices.
	 *
	 * @param <T>: the choice type
	 */
	public static interface ChoiceProvider<T> {
		/**
		 * Returns the title for the given choice.
		 *
		 */
		String getTitle(T obj);

		/**
		 * Returns the drawable icon for the given choice.
		 *
		 */
		Drawable getDrawable(T obj);

		/**
		 * Called when a choice is selected.
		 *
		 */
		void onChosen(T obj);
	}

	/**
	 * Listens for a color picked.
	 *
	 */
	public static interface ColorPickedListener {
		/**
		 * Called when a color is picked.
		 *
		 */
		void onColorPicked(int color);
	}

	/**
	 * Gets the new value first and the previous one second, after the value has already been
	 * replaced.
	 */
	private static interface ValueChangeListener<T> {
		void onChanged(T next, T prev);
	}

	/**
	 * A value that can be changed.
	 *
	 */
	public class ObservableValue<T> {
		private T value;
		private ValueChangeListener<T> listener;

		/**
		 * Construct a new observable value.
		 *
		 * @param value    : the initial value
		 * @param listener : the listener that should be invoked when the value
		 *                 changes
		 */
		public ObservableValue(T value, ValueChangeListener<T> listener) {
			this.value = value;
			this.listener = listener;
		}

		/**
		 * Returns the value.
		 *
		 */
		public T get() {
			return value;
		}

		/**
		 * Sets the given value. The listener is only called if the value is
		 * different from the current set value.
		 *
		 * @param value: the value to set
		 */
		public void set(T value) {
			// Comparison uses equals, so an equal but distinct object fires nothing; the field
			// changes before the listener runs, so get inside the listener already returns the new
			// value.
			if (!this.value.equals(value)) {
				T prev = this.value;
				this.value = value;

				listener.onChanged(this.value, prev);
			}
		}
	}

	/**
	 * Created in onCreated; every add method appends to it, so calling one earlier fails on a null
	 * container.
	 */
	private LinearLayout container;

	/**
	 * Adds an option with a color.
	 *
	 * @param iconId       : the id of the option icon
	 * @param titleId       : the id of the option title
	 * @param color        : the initial color value
	 * @param pickListener : the color picked listener
	 */
	public ObservableValue<Integer> addIconOptionByTitleRes(int iconId,
			int titleId, int color, final ColorPickedListener pickListener) {
		// Resolves the title from resources and otherwise behaves exactly like addIconOption.
		String title = getResources().getString(titleId);
		return addIconOption(iconId, title, color, pickListener);
	}

	/**
	 * Adds an option with a color
	 *
	 * @param iconId : the id of the option icon
	 * @param title : the title of the option
	 * @param color       : the initial color value
	 * @param pickListener: the color picked listener
	 */
	public ObservableValue<Integer> addIconOption(int iconId,
			String title, int color, final ColorPickedListener pickListener) {

		Context context = getContext();

		Theme theme = Theme.getInstance();

		final int padding = theme.getPadding();
		int height = theme.getHeaderHeight();

		RelativeLayout box = new RelativeLayout(context);
		box.setBackgroundColor(Color.WHITE);

		// Each option takes a row of header height, followed by a spacer one padding high that
		// separates it from the next row.
		container.addView(box, new LinearLayout
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

		container.addView(new Space(getContext()), new LinearLayout
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding));

		RelativeLayout optionView = new RelativeLayout(context);
		RippleUtils.applySelectableBackground(optionView);

		box.addView(optionView, new RelativeLayout
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
				.LayoutParams.MATCH_PARENT));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);

		ImageView icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

		icon.setImageDrawable(ResourceUtils.getTintedDrawable(iconId, theme.getPrimaryFadedColor()));

		content.addView(icon, new LinearLayout
				.LayoutParams(height - padding * 2, ViewGroup.LayoutParams
				.MATCH_PARENT));

		content.addView(new Space(context), new LinearLayout
				.LayoutParams(padding, ViewGroup.LayoutParams.MATCH_PARENT));

		BodyView titleView = new BodyView(context);
		titleView.setText(title);

		content.addView(titleView, new LinearLayout
				.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

		// The swatch fills the last slot of the row, and the observable's listener recolors it.
		final View swatch = new View(context);
		swatch.setBackgroundColor(color);
		content.addView(swatch, new LinearLayout
				.LayoutParams(height - padding * 2, ViewGroup
				.LayoutParams.MATCH_PARENT));

		RelativeLayout.LayoutParams contentParams = new RelativeLayout
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
				.LayoutParams.MATCH_PARENT);
		contentParams.setMargins(padding, padding, padding, padding);

		box.addView(content, contentParams);

		// Setting this value from code only recolors the swatch; pickListener hears only about
		// colors chosen in the dialog.
		final ObservableValue<Integer> observable = new ObservableValue<>
				(color, new ValueChangeListener<Integer>() {
			@Override
			public void onChanged(Integer next, Integer prev) {
				swatch.setBackgroundColor(next);
			}
		});

		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on the current value, so reopening it shows the last color
				// picked.
				ColorPickerDialog dlg =
						new ColorPickerDialog(observable.get());

				dlg.setListener(new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						// The value, and with it the swatch, is updated before pickListener runs,
						// and goBack is called only after both.
						observable.set(color);
						if (pickListener != null) {
							pickListener.onColorPicked(color);
						}
						goBack();
					}
				});

				pushController(dlg);
			}
		});

		// Added last, so it is drawn above the content and the ripple layer of the row.
		box.addView(new DividerView(context,
				DividerView.DividerStyle.Full, DividerView.DividerStyle.Full),
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
						.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return observable;
	}

	/**
	 * Adds a set of choices.
	 *
	 * @param values   : the set of choices
	 * @param def      : the default selected choice
	 * @param provider : the choice provider
	 * @param <T>      : the choice type
	 */
	public <T> ObservableValue<T> addChoices(final T[] values, T def,
			final ChoiceProvider<T> provider) {
		Theme theme = Theme.getInstance();

		final int padding = theme.getPadding();
		int height = theme.getHeaderHeight();

		// Position of def in values, used to check the first row; if def is not among values it is
		// -1 and no row starts checked.
		final int index = Arrays.asList(values).indexOf(def);

		// Kept in the same order as values, so an index into one is an index into the other.
		final List<CheckableItemView> items =
				new ArrayList<>();

		final ObservableValue<T> observable = new ObservableValue<T>(def,
				new ValueChangeListener<T>() {
					@Override
					public void onChanged(T next, T prev) {
						// Both positions are looked up in values so the checkmark moves from the
						// previous row to the new one.
						int nextIndex = Arrays.asList(values).indexOf(next);
						int prevIndex = Arrays.asList(values).indexOf(prev);

						items.get(prevIndex).setChecked(false);
						items.get(nextIndex).setChecked(true);
					}
				});

		Context context = getContext();

		for (int i = 0; i < values.length; i++) {
			T choice = values[i];

			CheckableItemView itemView = new CheckableItemView(context);
			itemView.setDrawable(provider.getDrawable(choice));
			itemView.setTitle(provider.getTitle(choice));
			itemView.setChecked(index == i);

			FrameLayout containerView = new FrameLayout(context);
			containerView.setBackgroundColor(Color.WHITE);
			containerView.addView(itemView, new FrameLayout
					.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// With three choices the rows get Full/Partial, None/Partial and None/Full as
			// top/bottom styles; a single choice takes the first-row branch, so its bottom stays
			// Partial.
			DividerView.DividerStyle topStyle = DividerView.DividerStyle.None;
			DividerView.DividerStyle bottomStyle =
					DividerView.DividerStyle.Partial;

			if (i == 0) {
				topStyle = DividerView.DividerStyle.Full;
				bottomStyle = DividerView.DividerStyle.Partial;
			} else if (i == values.length - 1) {
				topStyle = DividerView.DividerStyle.None;
				bottomStyle = DividerView.DividerStyle.Full;
			}

			containerView.addView(new DividerView(context, topStyle,
					bottomStyle), new FrameLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
					.LayoutParams.WRAP_CONTENT));

			items.add(itemView);

			// Every choice row has the header height, which also sets the size of its square icon
			// and check slots.
			container.addView(containerView, new LinearLayout
					.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The loop counter is not final and cannot be captured, so the position is
					// found again from the clicked view.
					int i = items.indexOf(v);
					T next = values[i];
					// References are compared: clicking the row whose element already is the
					// current value does nothing, so onChosen fires only on a change.
					if (next != observable.get()) {
						observable.set(next);
						provider.onChosen(next);
					}
				}
			});
		}

		// One spacer after the whole group separates it from the next section.
		container.addView(new Space(getContext()), new LinearLayout
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding));

		return observable;
	}

	/**
	 * Adds a header.
	 *
	 * @param res: the header title
	 */
	public void addHeaderByRes(int res) {
		String title = getResources().getString(res);
		addHeader(title);
	}

	/**
	 * Adds a header.
	 *
	 * @param title: the header title
	 */
	public void addHeader(String title) {
		Context context = getContext();
		int padding = Theme.getInstance().getPadding();

		RelativeLayout box = new RelativeLayout(context);

		container.addView(box, new LinearLayout
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
				.LayoutParams.WRAP_CONTENT));

		BodyView textView = new BodyView(context);
		// The title is shown in upper case, with padding on the sides and below but none above.
		textView.setText(title.toUpperCase());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
				(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
						.WRAP_CONTENT);
		params.setMargins(padding, 0, padding, padding);
		box.addView(textView, params);
	}

	@Override
	protected void onCreated() {
		super.onCreated();

		Context context = getContext();
		ScrollView scrollView = new ScrollView(context);
		// The scroll view becomes this presenter's view; the container inside it grows with its
		// content, so long lists scroll.
		setView(scrollView);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(container, new FrameLayout
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		int padding = Theme.getInstance().getPadding();
		// A leading spacer keeps the first row off the top edge.
		container.addView(new Space(getContext()), new LinearLayout
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,padding));
	}

	/**
	 * Adds a button to the view.
	 *
	 * @param titleId : the button's title
	 * @param listener: the button's click listener
	 */
	public void addButton(int titleId, View.OnClickListener listener) {
		Context context = getContext();
		Theme theme = Theme.getInstance();

		final int padding = theme.getPadding();

		FrameLayout box = new FrameLayout(context);
		box.setBackgroundColor(Color.WHITE);

		Button button = new Button(context);
		RippleUtils.applySelectableBackground(button);
		button.setText(titleId);
		button.setTextColor(theme.getPrimaryColor());
		// The caption size from the theme is applied as raw pixels.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.getCaptionTextSize());
		button.setOnClickListener(listener);
		box.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The divider spans the whole box and is drawn above the button.
		box.addView(new DividerView(context, DividerView.DividerStyle.Full, DividerView.DividerStyle.Full), new FrameLayout
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		container.addView(box, new LinearLayout
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// A trailing spacer separates the button from whatever is added next.
		container.addView(new Space(getContext()), new LinearLayout
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,padding));
	}
}
