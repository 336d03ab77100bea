/*
 * Cached view settings holding a title and a paging direction, which defaults to Horizontal.
 * writeTo and readFrom persist both fields. copySettings and the global-parameter methods carry
 * only the paging direction, so the title stays with its own item.
 */
package com.jalrenor.djvureader;

import com.jalrenor.model.ValueMap;
import com.jalrenor.storage.CacheItem;

import java.util.Map;

public abstract class ViewSettings extends CacheItem {
    private String title;
    private PagingDirection pagingDirection = PagingDirection.Horizontal;

    public final void setPagingDirection(PagingDirection value) {
        pagingDirection = value;
    }

    public void copySettings(ViewSettings source) {
        pagingDirection = source.pagingDirection;
    }

    @Override
    public void writeTo(Map<String, Object> targetMap) {
        ValueMap map = new ValueMap(targetMap);
        map.putString("title", title);
        // The direction is stored as its enum ordinal, so reordering PagingDirection would change
        // what saved values mean.
        map.putInt("pagingDirection", pagingDirection.ordinal());
    }

    public final PagingDirection getPagingDirection() {
        return pagingDirection;
    }

    public final void setTitle(String value) {
        title = value;
    }

    @Override
    public void readFrom(Map<String, Object> sourceMap) {
        ValueMap map = new ValueMap(sourceMap);
        title = map.getString("title");
        // The stored number must be 0 or 1, because any other index throws
        // ArrayIndexOutOfBoundsException.
        pagingDirection = PagingDirection.values()[map.getInt("pagingDirection")];
    }

    protected void writeGlobalParameters(Map<String, Object> targetMap) {
        ValueMap map = new ValueMap(targetMap);
        map.putInt("pagingDirection", pagingDirection.ordinal());
    }

    protected void readGlobalParameters(Map<String, Object> sourceMap) {
        ValueMap map = new ValueMap(sourceMap);
        // This uses the same ordinal rule as readFrom, under the same key, so global and per-item
        // maps stay interchangeable for the direction.
        pagingDirection = PagingDirection.values()[map.getInt("pagingDirection")];
    }

    public enum PagingDirection {
        Horizontal,
        Vertical
    }
}
