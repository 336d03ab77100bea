/*
 * Both fields go through a ValueMap view of the given map, and readFrom overwrites both with
 * whatever ValueMap returns for the keys. Subclasses that persist more fields need to call the
 * super methods to keep the title and level.
 */
package com.jalrenor.djvureader;

import com.jalrenor.model.MapConvertible;
import com.jalrenor.model.ValueMap;

import java.util.Map;

/**
 * Outline entry saved as "title" and "level". The level has no getter here; getPage is defined by
 * subclasses.
 */
public abstract class OutlineEntry implements MapConvertible {
    private int level;
    private String title;

    public final String getTitle() {
        return title;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setTitle(String value) {
        title = value;
    }

    @Override
    public void writeTo(Map<String, Object> targetMap) {
        ValueMap map = new ValueMap(targetMap);
        map.putString("title", title);
        map.putInt("level", level);
    }

    public abstract int getPage();

    @Override
    public void readFrom(Map<String, Object> sourceMap) {
        ValueMap map = new ValueMap(sourceMap);
        title = map.getString("title");
        level = map.getInt("level");
    }
}
