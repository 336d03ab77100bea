/*
 * Binds a FileItem to a reusable row and keeps its info line current. bind sets the icon, name and
 * info, picks one change source (a FileWatcher for a folder, the shared DocumentDataManager
 * listener for a file), sets which right-side control shows, and for a file asks
 * DjvuThumbnailLoader for a preview. The change sources and the preview callback all call into the
 * row later, so each checks the current entry before touching views. reset clears the entry,
 * preview and name and detaches both sources. The Listener gets more-button and switch events
 * together with the bound entry.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.widget.Space;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrenor.colorpicker.SplitProgressView;
import com.jalrenor.djvureader.browser.FileItem;
import com.jalrenor.pager.SelectionList;
import com.jalrenor.theme.BodyView;
import com.jalrenor.theme.CaptionView;
import com.jalrenor.theme.Theme;
import com.jalrenor.theme.ThemedSwitch;
import com.jalrenor.utils.ByteFormatter;
import com.jalrenor.utils.FileWatcher;
import com.jalrenor.utils.ResourceUtils;
import com.jalrenor.utils.RippleUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the documents list: a file or folder icon, name and info text, and a faint
 * reading-progress bar. Outside compact mode it also has a "more" button and a selection switch
 * that share the same slot. Rows are recycled, so every bind must fully overwrite the previous
 * entry's state.
 */
public class DocumentItemView extends SelectionList.SelectableItem {
    public interface Listener {
        void onMoreClick(DocumentItemView view, FileItem entry, View button);

        void onCheckChanged(DocumentItemView view, FileItem entry, boolean checked);
    }

    /**
     * Final and created in the constructor; updateInfo sets it back to 0 first so a recycled row
     * never keeps another file's progress.
     */
    private final SplitProgressView progressBar;
    private DocumentIconView left;
    private TextView nameView, infoView;
    private ImageButton moreButton;
    private ThemedSwitch selectCheckBox;
    private boolean compact;
    /**
     * Built once per row with the device locale and reused on every updateInfo call.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * Kept only while a folder is bound; file rows set this to null and rely on the document data
     * listener instead.
     */
    private FileWatcher watcher;
    /**
     * Set through setListener; the click handlers skip the call while it is null.
     */
    private Listener listener;
    /**
     * Null after reset(); every deferred callback checks it before use.
     */
    private FileItem entry;

    /**
     * Refreshes the item count when the watched folder changes. The null check covers
     * notifications that arrive after reset() has cleared the entry.
     */
    private final FileWatcher.OnChangeListener folderListener = new FileWatcher.OnChangeListener() {
        @Override
        public void onChanged(FileWatcher watcher) {
            if (entry != null) {
                updateInfo();
            }
        }
    };

    /**
     * Fires for any document's state. Only the row whose entry signature matches refreshes, so many
     * bound rows can share one manager.
     */
    private final DocumentDataManager.DocumentStateListener fileListener = new DocumentDataManager.DocumentStateListener() {
        @Override
        public void onDocumentStateChanged(String itemId) {
            if (null != entry && entry.getSignature().equals(itemId)) {
                updateInfo();
            }
        }
    };

    /**
     * In compact mode the right-side controls are never created, so moreButton and selectCheckBox
     * stay null. Every use of them must sit behind a !compact check.
     */
    public DocumentItemView(Context context, boolean compact) {
        super(context);
        Theme theme = Theme.getInstance();
        // Theme values are read once, so a later theme change does not resize rows that already
        // exist.
        final int PADDING = theme.getPadding();
        final int ITEM_HEIGHT = theme.getRowHeight();

        this.compact = compact;
        // The pattern fixes the day, month, year order in every locale.
        dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        RelativeLayout root = new RelativeLayout(context);
        RippleUtils.applySelectableBackground(root);
        addView(root);

        // Added first so it draws beneath the text. At 5% alpha the progress fill only tints the
        // row background.
        progressBar = new SplitProgressView(context, Color.BLACK, Color.TRANSPARENT);
        progressBar.setAlpha(0.05f);
        root.addView(progressBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams containerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Insets all content by PADDING, while the progress bar, added to root without margins,
        // still spans the whole row.
        containerLayout.setMargins(PADDING, PADDING, PADDING, PADDING);

        root.addView(container, containerLayout);

        // Left side
        {
            left = new DocumentIconView(context);
            // Width is the row height minus top and bottom padding, so the icon is square inside
            // the padded row. For example, row 56 and padding 8 give a 40 x 40 icon.
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ITEM_HEIGHT - PADDING * 2, LinearLayout.LayoutParams.MATCH_PARENT);
            container.addView(left, layout);
        }

        {
            Space spacing = new Space(context);
            // A fixed PADDING gap between the icon and the text column.
            LinearLayout.LayoutParams spacingLayout = new LinearLayout.LayoutParams(PADDING, LinearLayout.LayoutParams.MATCH_PARENT);
            container.addView(spacing, spacingLayout);
        }

        // Middle part
        {
            LinearLayout middle = new LinearLayout(context);
            middle.setOrientation(LinearLayout.VERTICAL);

            // Weight 1 with zero width makes the text column take all space left after the icon
            // and the right-side controls.
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            container.addView(middle, layout);

            {
                // This spacer and the one after the caption both have weight 1. That splits the
                // leftover height equally and keeps the two text lines vertically centred.
                Space spacing = new Space(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
                middle.addView(spacing, layoutParams);
            }

            {
                nameView = new BodyView(context);
                // Names that need more than two lines are cut at two.
                nameView.setMaxLines(2);
                middle.addView(nameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            {
                infoView = new CaptionView(context);
                middle.addView(infoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            {
                Space spacing = new Space(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
                middle.addView(spacing, layoutParams);
            }
        }

        if (!compact) {
            // Spacing
            {
                Space spacing = new Space(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(PADDING, LinearLayout.LayoutParams.MATCH_PARENT);
                container.addView(spacing, layoutParams);
            }

            // Right side
            {
                RelativeLayout relativeLayout = new RelativeLayout(context);

                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // WRAP_CONTENT sizes the slot to the wider of the button and the switch, since
                // both stay laid out even when hidden.
                container.addView(relativeLayout, layout);

                moreButton = new ImageButton(context);
                moreButton.setImageDrawable(ResourceUtils.getTintedDrawable(R.drawable.button_more, theme.getLightTextColor()));
                // Removing the ImageButton's default background leaves only the tinted icon.
                moreButton.setBackground(null);

                // The button and the switch are both centred in the same RelativeLayout. bind()
                // shows one and hides the other with INVISIBLE rather than GONE, so the slot keeps
                // its width and the text does not shift when selection mode toggles.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                relativeLayout.addView(moreButton, lp);
                moreButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Passes the entry bound at click time, which is null after reset().
                            listener.onMoreClick(DocumentItemView.this, entry, moreButton);
                        }
                    }
                });

                selectCheckBox = new ThemedSwitch(context);
                RelativeLayout.LayoutParams checkLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                checkLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                relativeLayout.addView(selectCheckBox, checkLayoutParams);

                selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (listener != null) {
                            // CompoundButton also fires this when setChecked changes the state
                            // from code, so setSelected reaches onCheckChanged too.
                            listener.onCheckChanged(DocumentItemView.this, entry, isChecked);
                        }
                    }
                });
            }
        }
    }

    /**
     * Precondition: entry is non-null. Folders show an item count. Files show size, modification
     * date and, when a saved document state exists, reading progress. When the path does not
     * exist, the previous text is left unchanged. Progress shows only a saved state's.
     */
    private void updateInfo() {
        // Cleared first so folders, missing paths and files without a saved state show no progress
        // from an earlier entry.
        progressBar.setProgress(0);
        File file = new File(entry.getPath());
        if (file.exists()) {
            if (file.isDirectory()) {
                // listFiles returns null on an I/O error or when listing is not allowed; the count
                // then shows 0.
                File[] items = file.listFiles();
                String template = getResources().getString(R.string.folder_items_template);
                String info = String.format(template, items == null ? 0 : items.length);
                infoView.setText(info);
            } else {
                String displaySize = ByteFormatter.formatSize(file.length());
                String displayDate = dateFormat.format(new Date(file.lastModified()));

                String template = getResources().getString(R.string.file_size_date_template);
                // The template takes the size first and the date second.
                String info = String.format(template, displaySize, displayDate);
                infoView.setText(info);

                DocumentDataManager dataManager = DocumentDataManager.getInstance();
                // Saved state is keyed by the entry signature, the same id fileListener compares
                // against.
                DocumentState documentState = dataManager.getDocumentState(entry.getSignature());
                if (documentState != null) {
                    int page = documentState.getPage();
                    int pageCount = documentState.getPageCount();

                    float progress;
                    // Maps a zero-based page onto 0..1 so the last page reads as full. For
                    // example, page 4 of 9 gives 4 / 8 = 0.5. A single-page document is pinned to
                    // 0 to avoid dividing by zero.
                    if (pageCount == 1)
                        progress = 0;
                    else
                        progress = (float) page / (float) (pageCount - 1);

                    progressBar.setProgress(progress);
                }
            }
        }
    }

    @Override
    public void reset() {
        // Cleared first so late watcher, data-manager or preview callbacks find null and do
        // nothing.
        this.entry = null;
        left.setDocumentPreview(null);
        nameView.setText(null);
        if (watcher != null) {
            // Stopped before the reference is dropped so the folder watcher does not outlive the
            // binding.
            watcher.stop();
        }
        watcher = null;
        DocumentDataManager.getInstance().removeListener(fileListener);
    }

    /**
     * The previous entry's thumbnail request is cancelled before the entry is replaced. Otherwise
     * a slow load for the old file could still be in flight for this recycled row.
     */
    public void bind(final FileItem item, boolean selectionMode) {
        if (entry != null && entry.getSignature() != null) {
            DjvuThumbnailLoader.getInstance(getContext()).cancelRequest(entry.getSignature());
        }

        // Captured now so the preview callback can tell whether the row still shows this item when
        // the bitmap arrives.
        final String signature = item.getSignature();

        // Assigned before updateInfo, which reads this entry's path and signature.
        this.entry = item;

        if (item.isDir()) {
            left.setIcon(R.drawable.folder);
        } else {
            left.setIcon(R.drawable.file);
        }

        nameView.setText(item.getName());

        updateInfo();

        // Exactly one change source is active per row. Folders get a file watcher and drop the
        // document listener. Files drop the watcher and register the document listener.
        if (watcher != null) {
            // An earlier folder's watcher would otherwise keep calling folderListener for this
            // row.
            watcher.stop();
        }
        if (entry.isDir()) {
            DocumentDataManager.getInstance().removeListener(fileListener);
            // Watches the item's path; folderListener then recounts through updateInfo.
            watcher = new FileWatcher(item.getPath(), folderListener);
        } else {
            watcher = null;
            DocumentDataManager.getInstance().addListener(fileListener);
        }

        if (!compact) {
            // Only visibility changes here; the checked state comes from setSelected.
            if (selectionMode) {
                moreButton.setVisibility(View.INVISIBLE);
                selectCheckBox.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(this.compact ? View.INVISIBLE : View.VISIBLE);
                selectCheckBox.setVisibility(View.INVISIBLE);
            }
        }

        // Folder rows request no preview.
        if (!item.isDir()) {
            DjvuThumbnailLoader
                    .getInstance(getContext())
                    .requestPreview(item, new PreviewManager.PreviewCallback() {
                        @Override
                        public void onPreviewReady(Bitmap bitmap) {
                            // The row may have been reset or rebound to another item while the
                            // preview loaded. Only a bitmap for the still-bound signature is
                            // applied.
                            if (bitmap != null && entry != null && entry.getSignature().equals(signature)) {
                                left.setDocumentPreview(bitmap);
                            }
                        }
                    });
        }
    }

    @Override
    public void setSelected(boolean selected, boolean animate) {
        // Compact rows have no switch, so selection is not shown there.
        if (!compact) {
            selectCheckBox.setChecked(selected);

            // Without animation, the switch's thumb and track jump to the final state instead of
            // sliding. This keeps recycled rows from animating on bind.
            if (!animate) {
                selectCheckBox.jumpDrawablesToCurrentState();
            }
        }
    }

    public void setListener(Listener listener) {
        // May be null; both click handlers check it.
        this.listener = listener;
    }
}
