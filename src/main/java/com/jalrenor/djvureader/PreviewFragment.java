/*
 * Shows a scrolling grid of page thumbnails, three to a row, each as tall as it is wide. Bitmaps
 * come from a PageBitmapCache rendered in Fill mode into a square a third of the shorter screen
 * side. When the grid binds a holder, its earlier pending request is cancelled and a bitmap for
 * the new page is asked for; if it is not cached yet, the holder shows the page number until the
 * cache callback binds it again. A tap on a thumbnail, or the close button, is reported through
 * PreviewListener.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrenor.core.reader.GraphicDocument;
import com.jalrenor.pager.GridListView;
import com.jalrenor.pager.SelectionList;
import com.jalrenor.presenter.BasePresenter;
import com.jalrenor.theme.BodyView;
import com.jalrenor.utils.DimensionUtils;
import com.jalrenor.utils.ImageScaler;
import com.jalrenor.utils.IntPair;
import com.jalrenor.utils.RippleUtils;

public class PreviewFragment extends BasePresenter {

  private GraphicDocument document;

  private GridListView<ThumbnailHolder> thumbnailList;

  private PageBitmapCache bitmapCache;

  private PreviewListener listener;

  public PreviewFragment(GraphicDocument document, PreviewListener listener) {
    this.document = document;
    this.listener = listener;
  }

  @Override
  protected void onCreated() {
    super.onCreated();

    setTitle(R.string.preview);
    setToolbarLogo(R.drawable.previews);

    setToolbarRightButton(R.drawable.close, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onPreviewClosed(PreviewFragment.this);
      }
    });

    final int screenWidth = getResources().getDisplayMetrics().widthPixels;
    final int screenHeight = getResources().getDisplayMetrics().heightPixels;
    // E.g. a 1080×1920 screen gives 360-pixel thumbnails.
    final int bitmapSize = Math.min(screenWidth, screenHeight) / 3;
    final int spacing = DimensionUtils.dpToPx(4.0f);

    // The callback reads thumbnailList, which is assigned below. Bitmaps only arrive after
    // bindItem has asked for them, and that only happens once the grid exists.
    bitmapCache = new PageBitmapCache(document, new IntPair(bitmapSize, bitmapSize), ImageScaler.ScaleMode.Fill,
      new PageBitmapCache.BitmapListener() {
        @Override
        public void onBitmapLoaded(PageBitmapCache cache, int page, Bitmap bitmap) {
          ThumbnailHolder view = thumbnailList.getItemAt(page);
          // With no holder for the page, nothing is bound, but the bitmap stays cached for the
          // next bindItem.
          if (view != null) {
            view.bind(page, bitmap);
          }
        }
      });

    thumbnailList = new GridListView<>(getContext());
    thumbnailList.setListener(new GridListView.ColumnCalculator<ThumbnailHolder>() {
      @Override
      public int computeColumnCount(SelectionList list, int contentWidth) {
        return 3;
      }

      @Override
      public int computeItemHeight(SelectionList list, int itemWidth) {
        return itemWidth;
      }

      @Override
      public int computeSpacing(SelectionList list) {
        return spacing;
      }

      @Override
      public int getItemCount(SelectionList list) {
        return document.getPageCount();
      }

      @Override
      public ThumbnailHolder createItem(SelectionList<ThumbnailHolder> list) {
        return new ThumbnailHolder(getContext());
      }

      @Override
      public void bindItem(SelectionList<ThumbnailHolder> list, ThumbnailHolder view, int item) {
        // A recycled holder's earlier page leaves the queue, so scrolling fast does not render
        // pages no longer shown. A new holder's MIN_VALUE matches no request.
        bitmapCache.cancel(view.getBoundPage());
        Bitmap bitmap = bitmapCache.getBitmap(item);

        view.bind(item, bitmap);
      }

      @Override
      public void onItemDeselected(SelectionList<ThumbnailHolder> list, ThumbnailHolder view, int item) {
      }

      // The page choice is reported from onItemSelected, which a tap calls in selection mode None.
      @Override
      public void onItemSelected(SelectionList<ThumbnailHolder> list, ThumbnailHolder view, int item) {
        listener.onPageSelected(PreviewFragment.this, item);
      }
    });
    setView(thumbnailList);
  }

  private static class ThumbnailHolder extends SelectionList.SelectableItem {

    private final TextView label;

    private final ImageView image;

    private final View rippleView;

    /**
     * Integer.MIN_VALUE marks a holder that has not been bound to a page yet.
     */
    private int boundPage = Integer.MIN_VALUE;

    public final int getBoundPage() {
      return boundPage;
    }

    public ThumbnailHolder(Context context) {
      super(context);

      image = new ImageView(context);
      image.setScaleType(ImageView.ScaleType.CENTER_CROP);
      image.setBackgroundColor(Color.WHITE);
      addView(image);

      label = new BodyView(context);
      label.setGravity(Gravity.CENTER);
      addView(label);

      rippleView = new View(context);
      RippleUtils.applySelectableBackground(rippleView);
      addView(rippleView);
    }

    public final void bind(int page, Bitmap bitmap) {
      boundPage = page;
      // The label shows the page number, counted from 1, only while the bitmap is missing; e.g.
      // page 0 shows "1".
      String text = (bitmap == null) ? String.valueOf(page + 1) : null;
      label.setText(text);
      image.setImageBitmap(bitmap);
    }
  }

  public interface PreviewListener {
    void onPreviewClosed(PreviewFragment fragment);

    void onPageSelected(PreviewFragment fragment, int page);
  }
}
