/*
 * Builds one selectable menu row in code and fills it from a MenuItem. The constructor sizes
 * everything from the shared Theme: a horizontal LinearLayout of icon, spacer and label sits
 * inside a RelativeLayout whose margins inset it. setItem only swaps the icon drawable and the
 * label text, so a row can be rebound to another item without rebuilding its views.
 */
package com.jalrenor.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.Space;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrenor.pager.SelectionList;
import com.jalrenor.theme.BodyView;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.ResourceUtils;
import com.jalrenor.utils.RippleUtils;

/**
 * A menu row: a tinted icon, a padding-wide gap and a label filling the rest, all inset by the
 * padding on every side.
 */
public class MenuRowView extends SelectionList.SelectableItem {
    private ImageView iconView;
    private BodyView labelView;

    public MenuRowView(Context context) {
        super(context);
        // The ripple background goes on the row itself, so the whole row, margins included, shows
        // touch feedback.
        RippleUtils.applySelectableBackground(this);

        Theme theme = Theme.getInstance();
        int height = theme.getHeaderHeight();
        int padding = theme.getPadding();

        RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout itemBody = new LinearLayout(context);
        itemBody.setOrientation(LinearLayout.HORIZONTAL);
        
        iconView = new ImageView(context);
        // The icon width is the row height minus both paddings. For example, a header height of 56
        // with padding 8 gives 40.
        itemBody.addView(iconView, new LinearLayout.LayoutParams(height - padding * 2, LinearLayout.LayoutParams.MATCH_PARENT));
        
        // A fixed gap one padding wide between the icon and the label.
        itemBody.addView(new Space(context), new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT));
        
        labelView = new BodyView(context);
        // Width 0 with weight 1 makes the label take all the width that is left.
        itemBody.addView(labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
 
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        
        // These margins give the inset on every side; the icon's width already subtracts the same
        // two paddings from the header height.
        bodyParams.setMargins(padding, padding, padding, padding);
        relativeLayout.addView(itemBody, bodyParams);
        addView(relativeLayout);
    }

    public void setItem(MenuItem item) {
        Theme theme = Theme.getInstance();
        
        // Needs real icon and title resources. MenuController never passes a DividerItem here.
        Drawable icon = ResourceUtils.getTintedDrawable(item.getIconRes(), theme.getPrimaryFadedColor());
        iconView.setImageDrawable(icon);
        
        labelView.setText(ResourceUtils.getString(item.getTitleRes()));
    }
}
