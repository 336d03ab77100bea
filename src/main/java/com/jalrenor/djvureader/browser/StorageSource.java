/*
 * Forms the top level of the browser: one StorageItem for each storage volume reported by
 * StorageUtils, titled as internal or external storage. Opening an item gives a FileSource on that
 * volume's path, and any other item opens to null.
 */
package com.jalrenor.djvureader.browser;

import android.content.Context;

import com.jalrenor.djvureader.R;
import com.jalrenor.utils.ResourceUtils;
import com.jalrenor.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class StorageSource extends Source {
    private final List<StorageUtils.StorageVolume> roots;

    public StorageSource(Context context) {
        this.roots = StorageUtils.getStorageVolumes(context);
    }

    @Override
    public Source open(FileItem item) {
        FileSource result = null;
        if (item instanceof StorageItem) {
            StorageItem storageItem = (StorageItem)item;
            result = new FileSource(storageItem.getVolumePath());
        }
        return result;
    }

    @Override
    public List<FileItem> list() {
        List<FileItem> result = new ArrayList<>();
        int i = 0;
        int nonPrimary = 0;
        for (StorageUtils.StorageVolume volume: this.roots) {
            int titleResource = volume.getPrimary() ? R.string.internal_storage : R.string.external_storage;
            String title = ResourceUtils.getString(titleResource);
            // Numbers are added only when there are more than two volumes. A primary plus two
            // removable volumes gives "... 1" and "... 2", while a primary plus one gives the
            // plain external title.
            if (!volume.getPrimary() && this.roots.size() > 2) {
                title += " " + (++nonPrimary);
            }
            // The index is the volume's position in roots, counted over all volumes, primary
            // included.
            result.add(new StorageItem(title, volume.getPath(), i++));
        }
        return result;
    }

    @Override
    public String getTitle() {
        return ResourceUtils.getString(R.string.import_files);
    }
}
