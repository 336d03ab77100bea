/*
 * Paints the saturation/value square for the current hue inside a 6dp inset. It multiplies a
 * vertical white-to-black gradient by a horizontal gradient from white to the pure hue.
 * onSizeChanged drops the cached vertical shader and rebuilds the composite, and setHue rebuilds
 * only the horizontal part before asking for a redraw. The view is forced to a software layer, so
 * the composed shader is drawn by the software renderer.
 */
package com.jalrenor.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.jalrenor.utils.DimensionUtils;

public class SatValGradientView extends View {

    private int padding;

    private Paint paint;

    private Shader valueShader;

    private float hue;

    public SatValGradientView(Context context) {
        this(context, null);
    }

    public SatValGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        paint = new Paint();

        padding = DimensionUtils.dpToPx(6f);
    }

    /**
     * Multiplying the two gradients makes the top-left white, the top-right the pure hue and the
     * whole bottom row black. For hue 120 the top-right is 0xFF00FF00, and halfway down the same
     * column is about 0xFF008000.
     */
    private void updateShader() {
        int width = getWidth() - padding * 2;
        int height = getHeight() - padding * 2;

        // The vertical gradient depends only on height, so it is reused across hue changes. It is
        // rebuilt only after onSizeChanged clears it, which also replaces any shader built by
        // setHue before layout, when the size was still 0.
        if (valueShader == null) {
            // View has changed size. Create a new value shader.
            valueShader = new LinearGradient(0, padding, 0, padding + height, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }

        int rgb = Color.HSVToColor(new float[]{hue, 1f, 1f});
        Shader satShader = new LinearGradient(padding, 0, padding + width, 0, Color.WHITE, rgb, Shader.TileMode.CLAMP);
        ComposeShader shader = new ComposeShader(valueShader, satShader, PorterDuff.Mode.MULTIPLY);
        paint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - padding * 2;
        int height = getHeight() - padding * 2;

        // Draw the rectangle
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        // While a shader is set the shader supplies the RGB, and only this colour's alpha, which
        // is opaque here, is applied.
        paint.setColor(Color.RED);
        // The inset rectangle matches the track SatValPicker maps touches to, so a touch at a
        // point selects the colour drawn there.
        canvas.drawRect(padding, padding, width + padding, height + padding, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        valueShader = null;
        updateShader();
    }

    public void setHue(float hue) {
        this.hue = hue;
        updateShader();
        invalidate();
    }

}
