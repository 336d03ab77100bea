/*
 * Lays out a fixed-height bar with an optional left slot, a title and an optional right slot, each
 * held in a switcher so its content can be replaced with or without a fade. Every left or right
 * change goes through showInSwitcher, which fills the switcher's hidden container and flips to it;
 * a null view hides that side. onMeasure and onLayout use the same padding arithmetic, so a hidden
 * side gives its width to the title. The last icon resource for each side is kept so the enabled
 * setters can re-tint the current button.
 */
package com.jalrenor.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.jalrenor.theme.HeadlineView;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.DimensionUtils;
import com.jalrenor.utils.ResourceUtils;
import com.jalrenor.utils.RippleUtils;

public class ToolbarView extends ViewGroup {
	private int barHeight;
	private int buttonSize;
	private int padding;
    private TextSwitcher titleSwitcher;
    private ViewSwitcher leftSwitcher;
    private ViewSwitcher rightSwitcher;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    
    private int leftIconRes;
    private int rightIconRes;

    public ToolbarView(final Context context) {
        super(context);
        setBackgroundColor(Theme.getInstance().getPrimaryColor());
        
        padding = DimensionUtils.dpToPx(5.0F);
        barHeight = DimensionUtils.dpToPx(50.0F);
        buttonSize = DimensionUtils.dpToPx(40.0F);

		// Retrieve and cache the system's default "short" animation time.
        final int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
		// The title and both side switchers reuse these two Animation objects, so changing their
		// duration here changes every fade in the bar.
		fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		fadeInAnimation.setDuration(shortAnimTime);
		fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		fadeOutAnimation.setDuration(shortAnimTime);
		
        titleSwitcher = new TextSwitcher(context);
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				return new HeadlineView(context);
			}
		});

        titleSwitcher.setInAnimation(fadeInAnimation);
        titleSwitcher.setOutAnimation(fadeOutAnimation);
        addView(titleSwitcher);
        
        // Container factory shared by the left and right switchers
        ViewSwitcher.ViewFactory viewFactory = new ViewSwitcher.ViewFactory() {
            public View makeView() {
                ViewGroup viewGroup = new FrameLayout(context);
                viewGroup.setLayoutParams(new FrameLayout.LayoutParams(
                		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                
                return viewGroup;
            }
        };
        
        // setFactory asks the factory for two containers at once, so each side switcher starts
        // with two empty FrameLayouts. It stays GONE until showInSwitcher puts a view in.
        leftSwitcher = new ViewSwitcher(context);
        leftSwitcher.setFactory(viewFactory);
        leftSwitcher.setVisibility(View.GONE);        
        addView(leftSwitcher);
        
        // Right button
        rightSwitcher = new ViewSwitcher(context);
    	rightSwitcher.setFactory(viewFactory);
    	rightSwitcher.setVisibility(View.GONE);        
        addView(rightSwitcher);
    }
    
    /**
     * The tint follows the button's current enabled flag, so this must run after setEnabled for
     * the icon to match.
     */
    private void applyButtonIcon(ImageButton button, int iconRes) {
        Theme theme = Theme.getInstance();
    	Drawable icon = ResourceUtils.getTintedDrawable(iconRes, 
    			button.isEnabled() ? 
    	    			theme.getTitleColor() : theme.getDisabledColor());
    	
    	button.setImageDrawable(icon);
    }
    
    /**
     * Writes into the off-screen container, dropping whatever it held from two swaps ago, and then
     * flips to it. The container that was showing keeps its old view until a later call reuses it.
     */
    private void showInSwitcher(ViewSwitcher switcher, View view, boolean animated) {
    	FrameLayout viewGroup = (FrameLayout)switcher.getNextView();
    	viewGroup.removeAllViews();
    	
    	if (view != null) {
    		LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    		viewGroup.addView(view, params);
    	}

    	// Animations are set on every call because the switcher keeps the last ones it was given;
    	// null makes the flip instant.
    	if (animated) {
        	switcher.setInAnimation(fadeInAnimation);
        	switcher.setOutAnimation(fadeOutAnimation);
    	} else {
    		switcher.setInAnimation(null);
    		switcher.setOutAnimation(null);
    	}
    	
    	switcher.showNext();
    	// A null view leaves an empty container showing and hides the switcher. onMeasure and
    	// onLayout skip GONE switchers, so the title then takes that width.
    	switcher.setVisibility(view != null ? View.VISIBLE : View.GONE);
    }
    
    private ImageButton createButton(int iconRes, OnClickListener listener) {
    	ImageButton button = new ImageButton(getContext());
    	applyButtonIcon(button, iconRes);
        button.setOnClickListener(listener);
        RippleUtils.applyBorderlessBackground(button);
        
        return button;    	
    }
    
    /**
     * Matches barHeight, since onMeasure always reports barHeight whatever height the parent
     * offers.
     */
    public static int getDefaultHeight() {
    	return DimensionUtils.dpToPx(50.0F);
    }
    
    /**
     * Expects the left side to be showing a button from setLeftButton: the first child of the
     * current container is cast to ImageButton, and leftIconRes supplies the icon for the re-tint.
     */
    public void setLeftButtonEnabled(boolean value) {
    	ImageButton button = (ImageButton) ((FrameLayout)
    			leftSwitcher.getCurrentView()).getChildAt(0);
    	button.setEnabled(value);
    	applyButtonIcon(button, leftIconRes);
    }

	public void setLeftButton(int iconRes, OnClickListener listener) {
		setLeftButton(iconRes, false, listener);
	}
	
	public void setLeftButton(int iconRes, boolean animated, OnClickListener listener) {
		// Kept so setLeftButtonEnabled can re-tint without the caller passing the icon again.
		leftIconRes = iconRes; 
		setLeftViewAnimated(createButton(iconRes, listener), animated);
	}
	
	public void setLeftView(View view) {
		setLeftViewAnimated(view, false);
	}
	
	public void setLeftViewAnimated(View view, boolean animated) {
		showInSwitcher(leftSwitcher, view, animated);
	}
	
	public void setLogo(int iconRes) {
		setLogoAnimated(iconRes, false);
	}
	
	/**
	 * The logo is a plain ImageView tinted once with the title color, and leftIconRes is left as
	 * it was.
	 */
	public void setLogoAnimated(int iconRes, boolean animated) {
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER);
    	Drawable icon = ResourceUtils.getTintedDrawable(iconRes, 
    			Theme.getInstance().getTitleColor());
		image.setImageDrawable(icon);
		
		setLeftViewAnimated(image, animated);
	}
		
	public void setTitle(int resourceId) {
		setTitleResource(resourceId, false);
	}

	public void setTitle(String title) {
		setTitleText(title, false);
	}
	
	public void setTitleResource(int resourceId, boolean animated) {
		setTitleText(getContext().getResources().getString(resourceId), animated);
	}
	
	/**
	 * setText fades the new HeadlineView in and the old one out; setCurrentText replaces the text
	 * with no animation.
	 */
	public void setTitleText(String text, boolean animated) {
		if (animated) {
			titleSwitcher.setText(text);
		} else {
			titleSwitcher.setCurrentText(text);
		}
	}
	
    /**
     * Same precondition as setLeftButtonEnabled, but for the right side and rightIconRes.
     */
    public void setRightButtonEnabled(boolean value) {
    	ImageButton button = (ImageButton) ((FrameLayout)
    			rightSwitcher.getCurrentView()).getChildAt(0);
    	button.setEnabled(value);
    	applyButtonIcon(button, rightIconRes);
    }

	public void setRightButton(int iconRes, OnClickListener listener) {
		setRightButton(iconRes, false, listener);
	}
	
	public void setRightButton(int iconRes, boolean animated, OnClickListener listener) {
		rightIconRes = iconRes;
		setRightViewAnimated(createButton(iconRes, listener), animated);
	}
	
	public void setRightView(View view) {
		setRightViewAnimated(view, false);
	}
	
	public void setRightViewAnimated(View view, boolean animated) {
		showInSwitcher(rightSwitcher, view, animated);
	}
	
	/**
	 * Returns the switcher itself, not the view placed inside it.
	 */
	public View getLeftView() {
		return leftSwitcher;
	}
	
	public View getRightView() {
		return rightSwitcher;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Example with padding 5, buttonSize 40 and both sides shown in a 400 px bar: the left
		// switcher spans x 5 to 45, the 300 px title spans 50 to 350, and the right switcher spans
		// 355 to 395.
		int toolbarHeight = b - t;
		int left = padding;
		
		if (leftSwitcher.getVisibility() != View.GONE) {
			int top = (toolbarHeight - leftSwitcher.getMeasuredHeight()) / 2;
			leftSwitcher.layout(left, top, 
					left + leftSwitcher.getMeasuredWidth(), top + leftSwitcher.getMeasuredHeight());
			left += leftSwitcher.getMeasuredWidth() + padding;
		} else {
			// With no left view the title starts at two paddings, which matches the extra padding
			// subtracted in onMeasure.
			left += padding;
		}
		
		int top = (toolbarHeight - titleSwitcher.getMeasuredHeight()) / 2;
		titleSwitcher.layout(left, top, 
				left + titleSwitcher.getMeasuredWidth(), top + titleSwitcher.getMeasuredHeight());
		left += titleSwitcher.getMeasuredWidth();
		
		if (rightSwitcher.getVisibility() != View.GONE) {
			left += padding;
			top = (toolbarHeight - rightSwitcher.getMeasuredHeight()) / 2;
			rightSwitcher.layout(left, top, 
					left + rightSwitcher.getMeasuredWidth(), top + rightSwitcher.getMeasuredHeight());
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is always barHeight whatever heightMeasureSpec says, while the width is taken
		// as offered.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = barHeight;
		// The title width is the width less two outer paddings, then less buttonSize plus a
		// padding gap for each shown side, or one padding for each hidden side. With width 400,
		// padding 5 and buttonSize 40 this gives 400 - 10 - 45 - 45 = 300 with both sides shown,
		// and 380 with neither.
		int availableWidth = width - padding * 2;
		// The title gets an unspecified height with the inner bar height as a hint, so its own
		// content sets its height; onLayout then centres it.
		int textViewHeightSpec = MeasureSpec.makeMeasureSpec(barHeight - padding * 2, MeasureSpec.UNSPECIFIED);
		
		if (leftSwitcher.getVisibility() != View.GONE) {
			availableWidth -= buttonSize + padding;
	    	// Each side switcher is forced to buttonSize wide and to the bar height less both
	    	// paddings tall, whatever view it holds.
	    	leftSwitcher.measure(MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY), 
	    			MeasureSpec.makeMeasureSpec(barHeight - padding * 2, MeasureSpec.EXACTLY));
		} else {
			availableWidth -= padding;
		}
		
		if (rightSwitcher.getVisibility() != View.GONE) {
			availableWidth -= buttonSize + padding;
	    	rightSwitcher.measure(MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY), 
	    			MeasureSpec.makeMeasureSpec(barHeight - padding * 2, MeasureSpec.EXACTLY));
		} else {
			availableWidth -= padding;
		}

		titleSwitcher.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), 
				textViewHeightSpec);
		
	    setMeasuredDimension(width, height); 
	}
}
