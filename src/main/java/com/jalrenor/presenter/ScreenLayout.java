/*
 * Stacks a full-width toolbar, an ad container that wraps the content frame, and an optional
 * bottom bar, from top to bottom. setExpanded shows or hides the bottom bar, either at once or
 * with a ValueAnimator that asks for a new layout on every frame. onMeasure scales the bar's
 * height by the animator's value, so the content area shrinks or grows smoothly. setView replaces
 * the content shown in the frame.
 */
package com.jalrenor.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrenor.ads.AdContainer;

public class ScreenLayout extends ViewGroup {
    private boolean expanded;
    private ValueAnimator expandAnimator;
    private ToolbarView toolbar;
    private AdContainer bannerLayout;
    private FrameLayout container;
    private ItemSwitcherView bottomBar;
    
	public ScreenLayout(Context context, AdContainer.AdPosition adPosition) {
		super(context);
		
		toolbar = new ToolbarView(context);
		this.addView(toolbar);
		
		container = new FrameLayout(context);
		// The content frame is handed to AdContainer instead of being added to this layout
		// directly; getContainer returns that inner frame.
		bannerLayout = new AdContainer(context, container, adPosition);
		addView(bannerLayout);
		
		bottomBar = new ItemSwitcherView(context);
		// The bar starts hidden, which matches expanded starting as false.
		bottomBar.setVisibility(View.GONE);
		this.addView(bottomBar);
	}
	
	public void setExpanded(final boolean expanded, boolean animated) {
		// A call that repeats the current state does nothing.
		if(this.expanded != expanded) {
			this.expanded = expanded;
			
			if(expandAnimator != null) {
			    expandAnimator.cancel();
            }
			
			if(animated) {
				if(expanded) {
					expandAnimator = ValueAnimator.ofFloat(0, 1);
				} else {
					expandAnimator = ValueAnimator.ofFloat(1, 0);
				}
				
				// The duration comes from the platform's short animation time.
				int animationDuration = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
				expandAnimator.setDuration(animationDuration);
				expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						requestLayout();
					}
				});
				expandAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The bar is hidden only after the collapse finishes, so it stays visible
						// while it shrinks.
						if(!expanded) {
							bottomBar.setVisibility(View.GONE);
						}
					}
				});
				expandAnimator.start();
				
				// This must come after the cancel above: cancelling a running collapse fires that
				// animation's end listener, which hides the bar.
				if(expanded) {
					bottomBar.setVisibility(View.VISIBLE);
				}
			} else {
				// With no animator, onMeasure gives the bar its full measured height.
				expandAnimator = null;
				bottomBar.setVisibility(expanded ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	public boolean isExpanded() {
		return expanded;
	}
	
	public AdContainer getBannerLayout() {
		return bannerLayout;
	}
	
	public ItemSwitcherView getBottomBar() {
		return bottomBar;
	}
	
	public FrameLayout getContainer() {
		return container;
	}
	
	public ToolbarView getToolbar() {
		return toolbar;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		toolbar.layout(0, 0, toolbar.getMeasuredWidth(), toolbar.getMeasuredHeight());
		int pos = toolbar.getMeasuredHeight();
		
		bannerLayout.layout(0, pos, bannerLayout.getMeasuredWidth(), pos + bannerLayout.getMeasuredHeight());
		pos += bannerLayout.getMeasuredHeight();
		
		// A GONE bar is neither measured nor laid out, so its old size is never used.
		if(bottomBar.getVisibility() != View.GONE) {
			bottomBar.layout(0, pos, bottomBar.getMeasuredWidth(), pos + bottomBar.getMeasuredHeight());
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		toolbar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
		
		int toolbarHeight = toolbar.getMeasuredHeight();
		
		int bottomBarHeight = 0;
		if(bottomBar.getVisibility() != View.GONE) {
			bottomBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - toolbarHeight, MeasureSpec.UNSPECIFIED));
			
			bottomBarHeight = bottomBar.getMeasuredHeight();
		}
		
		// While animating, only the animated fraction of the bottom bar takes space
		if(expandAnimator != null) {
			bottomBarHeight *= ((float) expandAnimator.getAnimatedValue());
		}
		
		// The ad container gets exactly the space that is left. For example, with a 1920-pixel
		// layout, a 168-pixel toolbar and a 60-pixel bar, it gets 1692 pixels.
		bannerLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - toolbarHeight - bottomBarHeight, MeasureSpec.EXACTLY));
		
		setMeasuredDimension(width, height);
	}
	
	public void setView(View view) {
        // Only one content view is kept; it fills the frame.
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
