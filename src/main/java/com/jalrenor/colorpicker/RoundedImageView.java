/*
 * Draws an optional drawable, scaled and centred into the view, then an optional border stroke,
 * then cuts both to a rounded rectangle or an oval. onDraw runs these three steps in that order.
 * The last step draws a cached white shape bitmap with a DST_IN paint. That mask is built lazily
 * on the first draw that needs it; the size, radius and shape setters set it to null so the next
 * draw rebuilds it. Every setter stores its value and calls invalidate.
 */
package com.jalrenor.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalrenor.utils.ImageScaler;

public class RoundedImageView extends View {

    private Drawable image;
    private int borderColor, borderWidth, cornerRadius;
    private Bitmap maskBitmap;
    private ImageScaler.ScaleMode fitMode = ImageScaler.ScaleMode.Fill;
    private ShapeMode shape = ShapeMode.RoundedCorners;

    public enum ShapeMode {
        RoundedCorners,
        Oval
    }

    /**
     * clipPaint's DST_IN mode keeps already drawn pixels only where the mask is opaque, scaled by
     * the mask's alpha, so everything outside the white shape becomes transparent.
     */
    private final Paint borderPaint = new Paint(), maskPaint, clipPaint;
    private RectF bounds;

    public RoundedImageView(Context context) {
        super(context);

        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.maskPaint = new Paint();
        this.maskPaint.setStyle(Paint.Style.FILL);
        this.maskPaint.setAntiAlias(true);
        this.clipPaint = new Paint();
        this.clipPaint.setAntiAlias(true);
        this.clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // bounds is shared by createMask and the border drawing; left and top stay 0, while right
        // and bottom are reset to the current view size before each use.
        this.bounds = new RectF();
        this.bounds.left = 0;
        this.bounds.top = 0;

        //View bitmap cannot be clipped without this
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Creates the shape mask.
     */
    private void createMask() {
        int width = getWidth(), height = getHeight();

        // Bitmap.createBitmap rejects a zero or negative size, so the mask can only be built once
        // the view has a non-empty size.
        this.maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Canvas maskCanvas = new Canvas(this.maskBitmap);
        this.maskPaint.setColor(Color.TRANSPARENT);
        maskCanvas.drawRect(0, 0, width, height, this.maskPaint);
        this.maskPaint.setColor(Color.WHITE);
        this.bounds.right = width;
        this.bounds.bottom = height;

        if (this.shape == ShapeMode.RoundedCorners) {
            // The white fill marks the area that survives the DST_IN pass in onDraw; pixels left
            // untouched stay transparent and are erased.
            maskCanvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.maskPaint);
        } else if (this.shape == ShapeMode.Oval) {
            maskCanvas.drawOval(this.bounds, this.maskPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth(), height = getHeight();

        //Paint background
        if (this.image != null) {
            int srcWidth = this.image.getIntrinsicWidth();
            if (srcWidth < 0) { //No intrinsic width, use the view's
                srcWidth = width;
            }

            int srcHeight = this.image.getIntrinsicHeight();
            if (srcHeight < 0) { //No intrinsic height, use the view's
                srcHeight = height;
            }

            //Compute scale factors
            final float scale = ImageScaler.computeScale(srcWidth, srcHeight, width, height, this.fitMode);

            //Compute offsets
            final int offsetX = Math.round((width / scale - srcWidth) * 0.5f);
            final int offsetY = Math.round((height / scale - srcHeight) * 0.5f);
            this.image.setBounds(offsetX, offsetY, srcWidth + offsetX, srcHeight + offsetY);

            //Draw
            canvas.save();
            canvas.scale(scale, scale);
            this.image.draw(canvas);
            canvas.restore();
        }

        //Paint border if needs
        if (this.borderWidth > 0) {
            this.borderPaint.setColor(this.borderColor);
            // A stroke is centred on the bounds edge, so half of it lies outside the view;
            // doubling the width keeps borderWidth pixels visible inside.
            this.borderPaint.setStrokeWidth(this.borderWidth * 2);
            this.bounds.right = width;
            this.bounds.bottom = height;

            if (this.shape == ShapeMode.RoundedCorners) {
                canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.borderPaint);
            } else if (this.shape == ShapeMode.Oval) {
                canvas.drawOval(this.bounds, this.borderPaint);
            }
        }

        //Cut background
        if ((this.cornerRadius > 0) || (this.shape == ShapeMode.Oval)) {
            if (this.maskBitmap == null) {
                createMask();
            }

            canvas.drawBitmap(this.maskBitmap, 0, 0, this.clipPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The cached mask has the old dimensions, so it must be discarded here.
        this.maskBitmap = null; //Force mask to recreate

        invalidate();
    }

    /**
     * Sets the border color
     */
    public final void setBorderColor(final int color) {
        this.borderColor = color;

        invalidate();
    }

    /**
     * Sets the border width, in pixels.
     */
    public final void setBorderWidth(final int widthPX) {
        this.borderWidth = widthPX;

        invalidate();
    }

    /**
     * Set the corner radius.
     */
    public final void setCornerRadius(final int radius) {
        this.cornerRadius = radius;
        this.maskBitmap = null; //Force mask to recreate

        invalidate();
    }

    /**
     * Sets the fit mode for the image.
     */
    public final void setFitMode(final ImageScaler.ScaleMode mode) {
        this.fitMode = mode;

        invalidate();
    }

    /**
     * Sets the image using a bitmap.
     */
    public final void setImageBitmap(final Bitmap bitmap) {
        // A null bitmap clears the image, and onDraw then skips the image step.
        this.image = (bitmap == null) ? null : new BitmapDrawable(getResources(), bitmap);

        invalidate();
    }

    /**
     * Sets the image using a drawable.
     */
    public final void setImageDrawable(final Drawable drawable) {
        this.image = drawable;

        invalidate();
    }


    /**
     * Sets the shape of the view.
     */
    public final void setMode(final ShapeMode mode) {
        this.shape = mode;
        this.maskBitmap = null; //Force mask to recreate

        invalidate();
    }
}
