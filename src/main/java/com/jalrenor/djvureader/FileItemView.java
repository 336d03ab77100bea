/*
 * Builds one selectable row of a file list: a tinted folder or file icon, a name of up to two
 * lines with a detail caption under it, and a switch at the end. setSelected drives the switch
 * from selection state, and every change of the switch is passed to the ItemCheckListener together
 * with the item from the last setItem call, or null before the first one. setItem fills the icon
 * and title from the FileItem, then reads the file system for the caption.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.Space;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrenor.djvureader.browser.FileItem;
import com.jalrenor.djvureader.browser.StorageItem;
import com.jalrenor.pager.SelectionList.SelectableItem;
import com.jalrenor.theme.BodyView;
import com.jalrenor.theme.CaptionView;
import com.jalrenor.theme.Theme;
import com.jalrenor.theme.ThemedSwitch;
import com.jalrenor.utils.ByteFormatter;
import com.jalrenor.utils.ResourceUtils;
import com.jalrenor.utils.RippleUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileItemView extends SelectableItem {
    /**
     * Formats modification dates as two-digit day and month and four-digit year, separated by
     * dots, in the default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    private ImageView thumbnail;
    private TextView titleView;
    private TextView detailView;
    private ThemedSwitch checkBox;
    private FileItem item;
    private ItemCheckListener listener;

    public FileItemView(Context context) {
        super(context);

        Theme theme = Theme.getInstance();

        int p = theme.getPadding();
        int rowHeight = theme.getRowHeight();

        // The ripple background sits on this outer area, and the content wrapper is inset by the
        // padding on every side, so touch feedback covers the whole row including the margins.
        RelativeLayout selectableArea = new RelativeLayout(context);
        RippleUtils.applySelectableBackground(selectableArea);

        addView(selectableArea);

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams rlAllParent = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlAllParent.setMargins(p, p, p, p);
        selectableArea.addView(wrapper, rlAllParent);

        thumbnail = new ImageView(context);
        // The icon width is the row height minus twice the padding, e.g. row height 72 and padding
        // 16 give 40.
        wrapper.addView(thumbnail, new LinearLayout.LayoutParams(
                rowHeight - 2 * p, ViewGroup.LayoutParams.MATCH_PARENT
        ));

        wrapper.addView(new Space(context), new LinearLayout.LayoutParams(p, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.VERTICAL);

        // Width 0 with weight 1 gives the text column all the space left after the icon, the two
        // spacers and the switch.
        wrapper.addView(leftLayout, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));


        // This weighted spacer and the matching one below the caption split the leftover height
        // equally, which centers title and caption vertically.
        leftLayout.addView(new Space(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f
        ));

        titleView = new BodyView(context);
        titleView.setMaxLines(2);
        leftLayout.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        detailView = new CaptionView(context);
        leftLayout.addView(detailView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        leftLayout.addView(new Space(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f
        ));

        wrapper.addView(new Space(context), new LinearLayout.LayoutParams(p, ViewGroup.LayoutParams.MATCH_PARENT));

        checkBox = new ThemedSwitch(context);
        wrapper.addView(checkBox, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // CompoundButton fires this for taps and for setChecked calls that change the state, so
        // selection changes made through setSelected also reach the listener.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) listener.onItemChecked(item, isChecked);
            }
        });
    }

    /**
     * Storage items are described by their volume path and other items by their own path. If the
     * path does not exist, the caption keeps whatever text an earlier setItem call left in it.
     */
    private void updateDetails() {
        String path = item instanceof StorageItem ? ((StorageItem) item).getVolumePath() : item.getPath();

        File f = new File(path);
        if (!f.exists()) return;

        if (f.isDirectory()) {
            File[] files = f.listFiles();
            // Counts every direct entry, including subfolders. A directory that cannot be listed
            // shows 0.
            int count = files == null ? 0 : files.length;
            String template = getResources().getString(R.string.folder_items_template);
            detailView.setText(String.format(template, count));
        } else {
            String fileSize = ByteFormatter.formatSize(f.length());
            String fileDate = dateFormat.format(new Date(f.lastModified()));
            String template = getResources().getString(R.string.file_size_date_template);
            String details = String.format(template, fileSize, fileDate);
            detailView.setText(details);
        }
    }

    @Override
    public void setSelected(boolean selected, boolean animate) {
        checkBox.setChecked(selected);

        if (!animate) {
            checkBox.jumpDrawablesToCurrentState();
        }
    }

    public void setItem(FileItem item) {
        this.item = item;

        // The icon follows the item's isDir flag, while the caption is based on what the file
        // system reports for the path.
        int drawable = item.isDir() ? R.drawable.folder : R.drawable.file;
        Drawable icon = ResourceUtils.getTintedDrawable(
                drawable, Theme.getInstance().getPrimaryFadedColor()
        );
        thumbnail.setImageDrawable(icon);
        titleView.setText(item.getName());

        updateDetails();
    }

    public void setListener(ItemCheckListener listener) {
        this.listener = listener;
    }

    public interface ItemCheckListener {
        void onItemChecked(FileItem item, boolean checked);
    }
}
