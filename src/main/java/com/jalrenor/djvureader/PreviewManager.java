/*
 * Serves preview bitmaps for file items. It answers from an ItemStore cache keyed by item
 * signature when possible and otherwise queues the item for generatePreview. Only one item is
 * generated at a time: busy is set when an item is handed over and cleared on the UI thread when
 * its callback arrives, and then the next queued item starts. The map keeps one callback per
 * signature, so a newer request for the same signature replaces the older callback.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalrenor.djvureader.browser.FileItem;
import com.jalrenor.storage.ItemStore;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.Handlers;
import com.jalrenor.utils.IntPair;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PreviewManager {
    private ItemStore<PreviewData> previewStore;
    private List<FileItem> pendingItems = new LinkedList<>();
    private Map<String, PreviewCallback> callbacks = new HashMap<>();
    private boolean busy;
    private IntPair thumbnailSize;

    public PreviewManager(Context context) {
        // Thumbnails are square, with the theme's header height as both width and height.
        int size = Theme.getInstance().getHeaderHeight();
        thumbnailSize = new IntPair(size, size);
        previewStore = new ItemStore<>("PreviewManager", PreviewData.class);
    }

    protected void generatePreview(FileItem item, PreviewCallback callback) {
    }

    /**
     * Removes only the first queued item with this signature, together with its callback. An item
     * that is already being generated has left the queue, so nothing is removed and its callback
     * still fires.
     */
    public void cancelRequest(String itemId) {
        for (int i = 0; i < pendingItems.size(); i++) {
            if (pendingItems.get(i).getSignature().equals(itemId)) {
                pendingItems.remove(i);
                callbacks.remove(itemId);
                break;
            }
        }
    }

    public void requestPreview(final FileItem item, final PreviewCallback callback) {
        if (item.isDir()) {
            // No document preview for directories.
            callback.onPreviewReady(null);
            return;
        }

        final String itemId = item.getSignature();
        PreviewData cached = previewStore.getItem(itemId);

        if (cached != null) {
            // Cache hits answer synchronously on the caller's thread, while generated previews
            // arrive later through the UI thread.
            callback.onPreviewReady(cached.getBitmap());
        } else {
            pendingItems.add(item);
            callbacks.put(itemId, callback);
            processNext();
        }
    }

    private void processNext() {
        if (busy) return;
        if (pendingItems.isEmpty()) return;

        FileItem item = pendingItems.get(0);
        final String itemId = item.getSignature();
        pendingItems.remove(0);

        busy = true;
        generatePreview(item, new PreviewCallback() {
            @Override
            public void onPreviewReady(final Bitmap bitmap) {
                // Cache the preview if it is available.
                if (bitmap != null) {
                    PreviewData data = new PreviewData();
                    data.setItemId(itemId);
                    data.setBitmap(bitmap);
                    previewStore.putItem(data);
                }

                Handlers.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;

                        // A missing entry means the request was cancelled or already answered. The
                        // next item still starts either way.
                        if (callbacks.containsKey(itemId)) {
                            PreviewCallback pendingCallback = callbacks.get(itemId);
                            callbacks.remove(itemId);
                            pendingCallback.onPreviewReady(bitmap);
                        }

                        processNext();
                    }
                });
            }
        });
    }

    public IntPair getThumbnailSize() {
        return thumbnailSize;
    }

    public interface PreviewCallback {
        void onPreviewReady(Bitmap bitmap);
    }
}
