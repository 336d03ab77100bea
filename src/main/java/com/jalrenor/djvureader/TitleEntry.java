/*
 * Holds a title that subclasses pair with a position from getPosition. Only the title is written
 * to and read from the map, under "title", so subclasses persist any other fields themselves.
 */
package com.jalrenor.djvureader;

import com.jalrenor.model.MapConvertible;
import com.jalrenor.model.ValueMap;

import java.util.Map;

public abstract class TitleEntry implements MapConvertible {
    private String title;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String value) {
        title = value;
    }

    @Override
    public void writeTo(Map<String, Object> targetMap) {
        ValueMap map = new ValueMap(targetMap);
        map.putString("title", title);
    }

    public abstract int getPosition();

    @Override
    public void readFrom(Map<String, Object> sourceMap) {
        ValueMap map = new ValueMap(sourceMap);
        title = map.getString("title");
    }
}
