/*
 * A table-of-contents entry: an OutlineEntry plus a page index, persisted through writeTo and
 * readFrom under the "page" key after the parent class's own fields.
 */
package com.jalrenor.djvureader;

import com.jalrenor.model.ValueMap;

import java.util.Map;

/**
 * A table-of-contents entry. Its stored page index is what getPage() returns.
 */
public class ContentsEntry extends OutlineEntry {

    private int page;

    @Override
    public void writeTo(Map<String, Object> map) {
        super.writeTo(map);

        ValueMap valueMap = new ValueMap(map);
        valueMap.putInt("page", this.page);
    }

    @Override
    public final int getPage() {
        return page;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    /**
     * Counterpart of writeTo: the parent reads first, then the page index comes from the same key.
     */
    @Override
    public void readFrom(Map<String, Object> map) {
        super.readFrom(map);

        ValueMap valueMap = new ValueMap(map);
        this.page = valueMap.getInt("page");
    }
}
