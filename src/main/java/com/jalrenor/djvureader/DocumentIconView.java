/*
 * Displays either a document preview bitmap or a tinted icon resource in one RoundedImageView,
 * which the constructor adds with a light-gray border color. Each setter resets fit mode, border
 * width and shape before setting the image. Because of that, the view can switch from a preview to
 * an icon and back in any order, and no setting from the previous call carries over.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.jalrenor.colorpicker.RoundedImageView;
import com.jalrenor.pager.BaseFrameLayout;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.ImageScaler;
import com.jalrenor.utils.ResourceUtils;

public class DocumentIconView extends BaseFrameLayout {
    private final RoundedImageView imageView;

    public DocumentIconView(Context context) {
        this(context, null);
    }

    public DocumentIconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageView = new RoundedImageView(context);
        imageView.setBorderColor(Color.LTGRAY);
        addView(imageView);
    }

    public final void setDocumentPreview(Bitmap preview) {
        imageView.setFitMode(ImageScaler.ScaleMode.Fill);
        // Previews get a 1-pixel border and icons get width 0, so the light-gray border color from
        // the constructor only shows around previews.
        imageView.setBorderWidth(1);
        imageView.setMode(RoundedImageView.ShapeMode.Oval);
        imageView.setImageBitmap(preview);
    }

    public final void setIcon(int icon) {
        Drawable drawable = ResourceUtils.getTintedDrawable(
                icon, Theme.getInstance().getPrimaryFadedColor()
        );

        imageView.setFitMode(ImageScaler.ScaleMode.Fit);
        imageView.setBorderWidth(0);
        imageView.setMode(RoundedImageView.ShapeMode.RoundedCorners);
        imageView.setImageDrawable(drawable);
    }
}
