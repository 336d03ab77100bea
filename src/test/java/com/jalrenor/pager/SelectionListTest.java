/*
 * Puts a FixedHeightSelectionList of five 50-pixel SelectableItems into a Robolectric activity and
 * records each selection callback as a string. The tests check how taps are reported in the
 * default mode and how multi-selection toggles. AppContext and Theme are set before the list is
 * built.
 */
package com.jalrenor.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.jalrenor.app.AppContext;
import com.jalrenor.pager.SelectionList.SelectableItem;
import com.jalrenor.pager.SelectionList.SelectionMode;
import com.jalrenor.theme.Theme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectionListTest {
    /**
     * Callbacks in order, such as "selected 2" and "deselected 1", compared whole by the tests.
     */
    private final List<String> events = new ArrayList<>();
    private FixedHeightSelectionList<SelectableItem> list;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setContext(activity.getApplicationContext());
        Theme.getInstance().init(Color.BLUE, Color.BLACK);
        list = new FixedHeightSelectionList<>(activity);
        activity.setContentView(list);
        list.setListener(new FixedHeightSelectionList.ItemHeightListener<SelectableItem>() {
            public int getItemHeight(SelectionList<SelectableItem> l) {
                return 50;
            }

            public int getItemCount(SelectionList<SelectableItem> l) {
                return 5;
            }

            public SelectableItem createItem(SelectionList<SelectableItem> l) {
                return new SelectableItem(l.getContext());
            }

            public void bindItem(SelectionList<SelectableItem> l, SelectableItem item, int index) {
            }

            public void onItemSelected(SelectionList<SelectableItem> l, SelectableItem item, int index) {
                events.add("selected " + index);
            }

            public void onItemDeselected(SelectionList<SelectableItem> l, SelectableItem item, int index) {
                events.add("deselected " + index);
            }
        });
        // Idles the main looper so posted work has run before a test reads the list's items.
        ShadowLooper.idleMainLooper();
    }

    private void tap(int index) {
        ((View) list.getItemAt(index).getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void noneModeReportsTapAndKeepsNothing() {
        // With no mode set, tapping the same item twice reports selected twice and keeps nothing
        // selected.
        tap(2);
        tap(2);
        assertEquals(Arrays.asList("selected 2", "selected 2"), events);
        assertTrue(list.getSelectedIndices().isEmpty());
    }

    @Test
    public void multiSelectionTogglesAndRebindKeepsState() {
        list.setSelectionMode(SelectionMode.MultiSelection);
        // In MultiSelection the second tap on index 1 deselects it, leaving only index 3 selected.
        tap(1);
        tap(3);
        tap(1);
        assertEquals(Arrays.asList("selected 1", "selected 3", "deselected 1"), events);
        assertEquals(Arrays.asList(3), list.getSelectedIndices());

        // After refreshItems(false) rebinds the items, item 3 still shows as selected and item 1
        // does not.
        list.refreshItems(false);
        ShadowLooper.idleMainLooper();
        assertTrue(list.getItemAt(3).getSelected());
        assertFalse(list.getItemAt(1).getSelected());
    }
}
