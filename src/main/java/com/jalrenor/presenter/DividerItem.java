/*
 * A menu entry that MenuController draws as a separator line, not as a clickable row.
 */
package com.jalrenor.presenter;

public class DividerItem extends MenuItem {
    public DividerItem() {
        super(0, 0, null);
    }
}
