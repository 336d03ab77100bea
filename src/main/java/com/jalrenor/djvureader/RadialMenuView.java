/*
 * Shows a ring of round action buttons centred in this view, one per ItemAction, and forwards taps
 * on the empty area to a listener. The constructor wraps each action in a FrameLayout holding a
 * filled circle with its icon plus an overlay view for the Lollipop ripple, and wires the layout's
 * click to the action's callback. onMeasure picks the button size and ring radius from the smaller
 * side of the view, and onLayout places the buttons clockwise starting at the top. Touches that
 * reach this view go through a gesture detector, where only a single tap has an effect.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrenor.theme.Theme;
import com.jalrenor.utils.DimensionUtils;
import com.jalrenor.utils.ResourceUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The menu arranges one circular item per ItemAction on a ring around its centre. Taps that reach
 * this view rather than an item are reported through BackgroundClickListener.
 */
public class RadialMenuView extends ViewGroup implements GestureDetector.OnGestureListener {
    interface BackgroundClickListener {
        void onBackgroundClick();
    }

    /**
     * Draws the largest circle that fits its bounds in the theme's primary colour, with the tinted
     * icon centred on it.
     */
    private final class CircleItemView extends View {
        private Drawable icon;
        private Paint circlePaint;


        public CircleItemView(Context context, int iconRes) {
            super(context);

            Theme theme = Theme.getInstance();
            icon = ResourceUtils.getTintedDrawable(iconRes, theme.getTitleColor());

            circlePaint = new Paint();
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setColor(theme.getPrimaryColor());
            circlePaint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int width = getWidth();
            int height = getHeight();
            int centerX = width / 2;
            int centerY = height / 2;
            int radius = Math.min(centerX, centerY);

            canvas.drawCircle(centerX, centerY, radius, circlePaint);

            // The icon is capped by the circle's diameter, so small items shrink it. E.g. a 150 px
            // item with iconSize 115 keeps 115, while a 100 px item gets 100.
            int iconSize = Math.min(radius * 2, RadialMenuView.this.iconSize);

            int iconLeft = (width - iconSize) / 2;
            int iconTop = (height - iconSize) / 2;

            icon.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
            icon.draw(canvas);
        }
    }

    private final GestureDetectorCompat gestureDetector;
    private final BackgroundClickListener listener;
    /**
     * Starts at 15% of the shorter display side, then is clamped in the constructor.
     */
    private int defaultItemSize = Math.round(Math.min(getResources().getDisplayMetrics().widthPixels,
            getResources().getDisplayMetrics().heightPixels) * 0.15f);
    private int orbitRadius;
    private int itemSize;
    private final int iconSize;

    public RadialMenuView(Context context, final List<ItemAction> items, BackgroundClickListener listener) {
        super(context);

        // Clamps to 64..80 dp. E.g. a 1080×1920 screen gives 162 px; at 3 px per dp the bounds are
        // 192 and 240 px, so the size becomes 192 and iconSize becomes round(192×0.6) = 115.
        defaultItemSize = Math.max(defaultItemSize, DimensionUtils.dpToPx(64.0f));
        defaultItemSize = Math.min(defaultItemSize, DimensionUtils.dpToPx(80.0f));
        iconSize = Math.round(defaultItemSize * 0.6f);
        int elevation = DimensionUtils.dpToPx(10.0f);

        this.listener = listener;
        gestureDetector = new GestureDetectorCompat(context, this);
        for (final ItemAction action : items) {
            FrameLayout layout = new FrameLayout(context);
            CircleItemView itemView = new CircleItemView(context, action.getIconRes());
            // The ripple sits on a separate view above the circle, so setting it as a background
            // does not replace the circle drawing.
            View rippleView = new View(context);
            layout.addView(itemView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.addView(rippleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rippleView.setBackground(createItemBackground());
                layout.setElevation(elevation);
            }

            // The click is set on the wrapper layout. An action without a callback does nothing,
            // but the layout still takes the tap.
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemAction.ActionCallback callback = action.getCallback();
                    if (callback != null) {
                        callback.execute();
                    }
                }
            });

            // Children keep the order of items, and onLayout uses that order for their positions
            // on the ring.
            addView(layout);
        }
    }

    /**
     * Returns null below Lollipop. The mask's corner radius is defaultItemSize / 2, which makes it
     * circular when the item is defaultItemSize wide.
     */
    public Drawable createItemBackground() {
        Drawable background = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float[] outer = new float[8];
            Arrays.fill(outer, defaultItemSize / 2);
            RoundRectShape shape = new RoundRectShape(outer, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
            shapeDrawable.getPaint().setColor(0x60000000);
            background = new RippleDrawable(ColorStateList.valueOf(0x60000000), null, shapeDrawable);
        }
        return background;
    }

    public final LinkedList<View> getItemViews() {
        // Builds a new list of the wrapper layouts in child order, one per action.
        LinkedList<View> result = new LinkedList<View>();
        for (int i = 0; i < getChildCount(); ++i) {
            result.add(getChildAt(i));
        }
        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are relative to this view, so the centre is half its size.
        int centerX = (r - l) / 2;
        int centerY = (b - t) / 2;
        int halfItemSize = itemSize / 2;
        int which = 0;
        // Starts at -π/2, which is straight up because screen y grows downward, and steps
        // clockwise by 2π/n. E.g. with 4 items they land at top, right, bottom and left.
        double angle = -Math.PI / 2;
        double delta = 2 * Math.PI / getChildCount();
        while (which < getChildCount()) {
            View v = getChildAt(which);

            // Each item's centre sits on the circle of orbitRadius; subtracting halfItemSize turns
            // that centre into the top-left corner.
            int left = (int) (orbitRadius * Math.cos(angle)) + centerX - halfItemSize;
            int top = (int) (orbitRadius * Math.sin(angle)) + centerY - halfItemSize;

            angle += delta;
            ++which;

            v.layout(left, top, left + itemSize, top + itemSize);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int totalSize = Math.min(width, height);
        // When three default items do not fit across the shorter side, items shrink to a third of
        // it and the ring radius equals the item size, so the ring spans exactly that side. E.g.
        // side 450 with default 192: 576 > 450, so the item is 150, the radius is 150 and the
        // outer edge is 150+75 = 225 from the centre.
        if (defaultItemSize * 3 > totalSize) {
            itemSize = totalSize / 3;
            orbitRadius = itemSize;
        } else {
            itemSize = defaultItemSize;
            // Otherwise the radius is 1.5 items, capped so the outer edge of each item stays
            // inside. E.g. side 1080 with item 192: radius 288 against a cap of (1080−192)/2 =
            // 444, so 288 stays.
            orbitRadius = 3 * itemSize / 2;
            int maxRadius = (totalSize - itemSize) / 2;

            if (orbitRadius > maxRadius) {
                orbitRadius = maxRadius;
            }
        }

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY));
            }
        }

        // The view takes the full size it is offered, while each visible child is measured at
        // exactly itemSize.
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Only a completed single tap on the background is reported; taps on items go to their own
        // click listeners.
        if (listener != null) {
            listener.onBackgroundClick();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. Returning true keeps this view receiving the rest
        // of the gesture, even though onDown returns false.
        gestureDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }
}
