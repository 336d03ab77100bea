/*
 * A bookmark: a TitleEntry plus a page index that getPosition returns. writeTo and readFrom first
 * let TitleEntry handle its own fields, then store or load the index under the "page" key.
 */
package com.jalrenor.djvureader;

import com.jalrenor.model.ValueMap;

import java.util.Map;

public class Bookmark extends TitleEntry {
    private int page;

    public final void setPage(int page) {
        this.page = page;
    }

    @Override
    public void writeTo(Map<String, Object> map) {
        super.writeTo(map);

        ValueMap valueMap = new ValueMap(map);
        valueMap.putInt("page", this.page);
    }

    @Override
    public final int getPosition() {
        return page;
    }

    @Override
    public void readFrom(Map<String, Object> map) {
        super.readFrom(map);

        ValueMap valueMap = new ValueMap(map);
        this.page = valueMap.getInt("page");
    }
}
