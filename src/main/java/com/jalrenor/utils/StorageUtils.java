/*
 * Lists the device's external storage volumes from the app-specific external files directories.
 * Each directory's "/Android/data/<package>/files" suffix is stripped to get the volume root, so
 * "/storage/emulated/0/Android/data/<package>/files" becomes "/storage/emulated/0". A volume is
 * primary when its root equals Environment.getExternalStorageDirectory.
 */
package com.jalrenor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class StorageUtils {
    public static List<StorageVolume> getStorageVolumes(Context context) {
        String defaultVolumePath = Environment.getExternalStorageDirectory().getPath();
        List<StorageVolume> result = new LinkedList<>();
        for (File file : context.getExternalFilesDirs(null)) {
            // getExternalFilesDirs can return null entries for volumes that are not available, and
            // these are skipped.
            if (file != null) {
                String path = file.getAbsolutePath().replace("/Android/data/" + context.getPackageName() + "/files", "");
                boolean defaultVolume = path.equals(defaultVolumePath);
                result.add(new StorageVolume(path, defaultVolume));
            }
        }
        return result;
    }

    public static class StorageVolume {
        private final String path;
        private final boolean primary;

        public StorageVolume(String path, boolean primary) {
            this.path = path;
            this.primary = primary;
        }

        public final String getPath() {
            return path;
        }

        public final boolean getPrimary() {
            return primary;
        }
    }
}
