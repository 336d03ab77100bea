package com.jalrenor.djvureader.browser;

/**
 * Represents a storage volume as a directory entry. The display name sits in the path slot, the
 * volume's real path is kept separately, and so is the volume's index in the list;
 * StorageSource.open browses the real path.
 */
public class StorageItem extends FileItem {
    private final String volumePath;
    private final int volumeIndex;

    public StorageItem(String name, String volumePath, int volumeIndex) {
        super(name, true, 0, null);
        this.volumePath = volumePath;
        this.volumeIndex = volumeIndex;
    }

    public final String getVolumePath() {
        return this.volumePath;
    }

    public final int getVolumeIndex() {
        return this.volumeIndex;
    }
}
