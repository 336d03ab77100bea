/*
 * Shows a popup list of MenuItems next to the centre of an anchor view, opening into whichever of
 * the four screen quadrants around that point has the most free area. The constructor records the
 * anchor centre in screen coordinates and builds MenuContainer, which makes one row per item.
 * onMeasure measures the list at its natural size and closes the menu if the available size
 * changes; onLayout picks the direction, cuts the list to fit and places it. MenuAnimator later
 * reads that direction through getMenuDirection. Tapping a row pops the menu with animation and
 * runs the item's action once the pop finishes.
 */
package com.jalrenor.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.widget.Space;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalrenor.theme.Theme;
import com.jalrenor.utils.AdvancedGestureDetector;
import com.jalrenor.utils.DimensionUtils;

import java.util.List;

/**
 * A popup menu anchored at the centre of a view. It covers the window, and any touch-down reaching
 * it calls popToPrevious.
 */
public class MenuController extends PresenterController {
    /**
     * The order matters: indices 0 to 3 of the quadrant arrays in onLayout map to values() in this
     * order, so reordering the constants changes which quadrant each direction means.
     */
    public enum MenuDirection {
        TopLeft, TopRight, BottomLeft, BottomRight
    }
    
    private class MenuContainer extends ViewGroup {
        private ScrollView scrollView;
        /**
         * This buffer is reused by getLocationOnScreen on every layout.
         */
        private int[] screenLocation;
        private int[] quadrantWidths;
        private int[] quadrantHeights;
        private MenuDirection direction;
        
        public View getScrollView() {
            return scrollView;
        }

        public MenuContainer(Context context) {
            super(context);
    
            // These are the outer controller's fields. Zeroing them makes the first onMeasure only
            // record the size and not close the menu.
            lastWidth = 0;
            lastHeight = 0;
    
            screenLocation = new int[2];
            quadrantWidths = new int[4];
            quadrantHeights = new int[4];
    
            scrollView = new ScrollView(context);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // elevationDp and items are read here, so the constructor must assign them before
                // it creates this container.
                scrollView.setElevation(DimensionUtils.dpToPx(elevationDp));
            }
            scrollView.setBackgroundColor(Color.WHITE);
            addView(scrollView);

            LinearLayout bodyLayout = new LinearLayout(context);
            bodyLayout.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(bodyLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            Theme theme = Theme.getInstance();
            int itemHeight = theme.getHeaderHeight();
            int padding = theme.getPadding();

            // Each divider becomes a space of half the theme padding, a 1-pixel light grey line,
            // and another half-padding space. Every other item becomes a row as tall as the theme
            // header.
            for(final MenuItem item : items) {
                if(item instanceof DividerItem) {
                    View padding1 = new Space(context);
                    bodyLayout.addView(padding1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding / 2));
                    
                    View divider = new View(context);
                    divider.setBackgroundColor(Color.LTGRAY);
                    bodyLayout.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    
                    View padding2 = new Space(context);
                    bodyLayout.addView(padding2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding / 2));
                } else {
                    MenuRowView itemView = new MenuRowView(context);
                    itemView.setItem(item);
                    bodyLayout.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
    
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The action is read when the row is clicked and run from the pop's
                            // finish callback, so it only executes after the menu has been
                            // dismissed.
                            final MenuItem.ClickListener action = item.getClickListener();
                            popWithFinish(true, new OnFinishListener() {
                                @Override
                                public void onFinish() {
                                    if (action != null) {
                                        action.onSelected();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = scrollView.getMeasuredWidth();
            int height = scrollView.getMeasuredHeight();
            
            getLocationOnScreen(screenLocation);
            
            // These are the anchor's offsets from this container's own screen origin. Example:
            // with the container at (0,0), 1080×1920, and the anchor at (900,300), leftWidth is
            // 900 and topHeight is 300.
            int leftWidth = anchorX - screenLocation[0];
            int topHeight = anchorY - screenLocation[1];
            
            int totalWidth = r - l;
            int totalHeight = b - t;
            
            // Indices 0–3 follow MenuDirection order: TopLeft, TopRight, BottomLeft, BottomRight.
            // quadrantWidths holds the width on that side of the anchor and quadrantHeights the
            // height.
            quadrantWidths[0] = leftWidth;
            quadrantHeights[0] = topHeight;
            
            quadrantWidths[1] = totalWidth - leftWidth;
            quadrantHeights[1] = topHeight;
            
            quadrantWidths[2] = leftWidth;
            quadrantHeights[2] = totalHeight - topHeight;
            
            quadrantWidths[3] = totalWidth - leftWidth;
            quadrantHeights[3] = totalHeight - topHeight;
            
            // Open the menu towards the quadrant around the anchor with the largest free area
            int maxArea = 0;
            // Continuing the example, the areas are 270000, 54000, 1458000 and 291600, so index 2
            // (BottomLeft) wins. On a tie the lower index wins because the test is strict. If no
            // quadrant has a positive area, maxIndex stays -1 and the values() lookup below throws
            // ArrayIndexOutOfBoundsException.
            int maxIndex = -1;
            
            for(int j = 0; j < quadrantWidths.length; j++) {
                int area = quadrantWidths[j] * quadrantHeights[j];
                if(area > maxArea) {
                    maxArea = area;
                    maxIndex = j;
                }
            }
            
            direction = MenuDirection.values()[maxIndex];
            // A list taller than its quadrant is cut to it and scrolls.
            height = Math.min(height, quadrantHeights[maxIndex]);
            
            // These offsets put the list's corner at the anchor: TopLeft ends at the anchor on
            // both axes, TopRight has its left edge at the anchor and its bottom edge at the
            // anchor, BottomLeft has its right edge at the anchor, and BottomRight starts at the
            // anchor. In the example, a 600-pixel-wide list is laid out from x=300 to x=900,
            // starting at y=300. The width is not limited to the quadrant.
            if(maxIndex == 0) {
                leftWidth -= width;
                topHeight -= height;
            } else if(maxIndex == 1) {
                topHeight -= height;
            } else if(maxIndex == 2) {
                leftWidth -= width;
            }
            
            scrollView.layout(leftWidth, topHeight, leftWidth + width, topHeight + height);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
    
            // UNSPECIFIED lets the scroll view report the full size of its content; onLayout then
            // cuts the height down to fit.
            scrollView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
    
            setMeasuredDimension(width, height);
    
            // Close the menu when the available size changes, e.g. on rotation
            if(lastWidth != 0 && lastHeight != 0) {
                if((lastWidth != width) || (lastHeight != height)) {
                    // This pop is not animated and passes no finish callback.
                    popWithFinish(false, null);
                }
            }
    
            lastWidth = width;
            lastHeight = height;
        }
    
        public MenuDirection getDirection() {
            return direction;
        }
    }

    private int elevationDp;
    private int anchorX;
    private int anchorY;
    private int lastWidth;
    private int lastHeight;
    private MenuContainer menuView;
    private List<MenuItem> items;
    private AdvancedGestureDetector gestureDetector;

    public MenuController(List<MenuItem> items, View anchor) {
        super(9);

        elevationDp = 30;
        this.items = items;

        menuView = new MenuContainer(getContext());
        setView(menuView);

        // The anchor position is read only once, here, so later movement of the anchor does not
        // move the menu.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        anchorX = location[0] + anchor.getWidth() / 2;
        anchorY = location[1] + anchor.getHeight() / 2;

        AdvancedGestureDetector.TapListenerAdapter listener = new AdvancedGestureDetector.TapListenerAdapter() {
            @Override
            public boolean onDown(Point point) {
                popToPrevious();
                return true;
            }
        };

        gestureDetector = new AdvancedGestureDetector(getContext(), listener, null, null);
    }

    public void presentOn(PresenterController controller) {
        // Pushes this menu onto the given controller with a MenuAnimator and no listener.
        controller.pushWithAnimator(this, new MenuAnimator(), null);
    }

    public MenuDirection getMenuDirection() {
        // This is null until the container has been laid out at least once.
        return menuView.getDirection();
    }

    public View getMenuView() {
        return menuView.getScrollView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Every touch on the controller goes to the detector, whose onDown dismisses the menu.
        return gestureDetector.dispatchTouchEvent(motionEvent);
    }
}
