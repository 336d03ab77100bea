/*
 * Builds a colour chooser page with two swatches, a saturation/value square and a hue bar, all
 * nested in linear and frame layouts inside a RelativeLayout. Each slider reports changes through
 * a listener. The listener runs updateColor, which reads hue, saturation and value back from the
 * two pickers, rebuilds the colour and repaints the current swatch. The field color starts as the
 * constructor argument and is handed to the outside listener only when the toolbar checkmark is
 * pressed. Every view field is created in onCreated, so updateColor must not run before it.
 */
package com.jalrenor.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.Space;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrenor.presenter.BasePresenter;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.DimensionUtils;
import com.jalrenor.utils.ResourceUtils;

public class ColorPickerDialog extends BasePresenter {

    /**
     * Receives the current ARGB colour when the checkmark is tapped; it is not called while the
     * user drags.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Opaque grey that CircleThumb reads for its outer and inner rings; it is static so the thumbs
     * can use it without a dialog instance.
     */
    protected static final int borderColor = Color.argb(255, 230, 230, 230);

    private View colorView;
    private SatValGradientView satValGradient;
    private HueSlider huePicker;
    private SatValPicker satValPanel;
    /**
     * Holds the constructor value until the first slider change. After that it holds whatever
     * updateColor last computed.
     */
    private int color;
    private OnColorSelectedListener colorListener;
    private View originalColorView;

    /**
     * Only stores the colour; no views exist until onCreated runs.
     */
    public ColorPickerDialog(int color) {
        super();

        this.color = color;
    }

    private void updateColor() {
        // HSVToColor always yields alpha 255, so any transparency in the starting colour is
        // dropped after the first change. Example: hue 120, sat 1, val 0.5 gives 0xFF008000.
        color = Color.HSVToColor(new float[]{huePicker.getHue(), satValPanel.getSat(), satValPanel.getVal()});
        colorView.setBackgroundColor(color);
    }

    @Override
    protected void onCreated() {
        super.onCreated();
        Context context = getContext();

        setTitle(ResourceUtils.getString(ResourceIds.StringRes.select_color));
        setToolbarRightButton(ResourceIds.DrawableRes.checkmark, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time, so setListener may be called before or after
                // onCreated. With no listener the tap does nothing here.
                if (colorListener != null) {
                    colorListener.onColorSelected(color);
                }
            }
        });

        float[] hsv = new float[3];
        // Splits the starting colour so each picker can begin at it. For example, 0xFFFF0000
        // becomes hue 0, sat 1, val 1.
        Color.colorToHSV(color, hsv);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        setView(relativeLayout);

        int pad = Theme.getInstance().getPadding();
        int smallPad = DimensionUtils.dpToPx(6f);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The side margins are smallPad narrower than pad because the swatch row adds smallPad
        // spaces at both ends and the pickers inset their content by the same 6dp. Content
        // therefore lines up at pad from each edge.
        lp.setMargins(pad - smallPad, pad, pad - smallPad, pad);
        relativeLayout.addView(mainLayout, lp);

        // colors

        {
            LinearLayout colorsLayout = new LinearLayout(context);
            colorsLayout.setOrientation(LinearLayout.HORIZONTAL);

            mainLayout.addView(colorsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DimensionUtils.dpToPx(40f)));

            // left margin
            colorsLayout.addView(new Space(context), new LinearLayout.LayoutParams(smallPad,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // original color
            {
                originalColorView = new View(context);
                originalColorView.setBackgroundColor(color);
                // Width 0 with weight 1 on both swatches makes them split the row width left after
                // the fixed spaces equally.
                colorsLayout.addView(originalColorView, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            colorsLayout.addView(new Space(context), new LinearLayout.LayoutParams(pad,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // image between the two colors
            ImageView plus = new ImageView(context);
            // With no drawable and WRAP_CONTENT it takes no width, so the gap between the swatches
            // comes from the two pad spaces around it.
            plus.setImageDrawable(null);
            colorsLayout.addView(plus, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            colorsLayout.addView(new Space(context), new LinearLayout.LayoutParams(pad,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // current color
            {
                colorView = new View(context);
                colorView.setBackgroundColor(color);
                colorsLayout.addView(colorView, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            // right margin
            colorsLayout.addView(new Space(context), new LinearLayout.LayoutParams(smallPad,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // spacing between color views and sv picker

        mainLayout.addView(new Space(context),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad - smallPad));

        // sv picker

        {
            FrameLayout svLayout = new FrameLayout(context);
            // Height 0 with weight 1 lets the square take all vertical space left after the
            // fixed-height rows and spacers.
            mainLayout.addView(svLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0, 1));

            // Added before satValPanel, so the FrameLayout draws the gradient underneath and the
            // picker on top gets the touches and draws its thumb over the colours.
            satValGradient = new SatValGradientView(context);
            satValGradient.setHue(hsv[0]);
            svLayout.addView(satValGradient, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            satValPanel = new SatValPicker(context);
            satValPanel.setSatVal(hsv[1], hsv[2]);
            satValPanel.setListener(new SatValPicker.OnSatValChangedListener() {
                @Override
                public void onSatValChanged(float sat, float val) {
                    // The arguments are ignored because updateColor reads the same values back
                    // through getSat and getVal.
                    updateColor();
                }
            });
            svLayout.addView(satValPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // spacing between sv picker and hue picker

        mainLayout.addView(new Space(context),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad - smallPad));

        // hue picker

        {
            FrameLayout hueLayout = new FrameLayout(context);
            mainLayout.addView(hueLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DimensionUtils.dpToPx(40f)));

            // The bar sits under the slider in the same frame. Both inset by 6dp, so the thumb's x
            // matches the bar column of that hue.
            hueLayout.addView(new HueBarView(context), new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            huePicker = new HueSlider(context);
            huePicker.setHue(hsv[0]);
            huePicker.setListener(new HueSlider.OnHueChangedListener() {
                @Override
                public void onHueChanged(float hue) {
                    // The gradient is re-tinted before the colour is recomputed so the square
                    // shows the shades of the newly chosen hue.
                    satValGradient.setHue(hue);
                    updateColor();
                }
            });
            hueLayout.addView(huePicker, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

    }

    public void setListener(OnColorSelectedListener l) {
        colorListener = l;
    }

}
