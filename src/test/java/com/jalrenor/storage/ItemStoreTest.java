/*
 * Round-trips a CacheItem subclass through ItemStore. Item and its nested Mark list write their
 * fields into a map through ValueMap and read them back. The tests cover putting, reading by item
 * id, replacing under the same id, removing, and the defaults for missing keys.
 */
package com.jalrenor.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrenor.app.AppContext;
import com.jalrenor.model.MapConvertible;
import com.jalrenor.model.ValueMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ItemStoreTest {

    public static class Mark implements MapConvertible {
        int page;

        public Mark() {
        }

        Mark(int page) {
            this.page = page;
        }

        @Override
        public void readFrom(Map<String, Object> dictionary) {
            // Mark reads page with getInt, which takes no default, unlike Item's fields.
            page = new ValueMap(dictionary).getInt("page");
        }

        @Override
        public void writeTo(Map<String, Object> dictionary) {
            new ValueMap(dictionary).putInt("page", page);
        }
    }

    public static class Item extends CacheItem {
        int page;
        String name;
        List<Mark> marks;

        @Override
        public void readFrom(Map<String, Object> dictionary) {
            ValueMap map = new ValueMap(dictionary);
            // Missing keys give -1 and "none", as missingKeysGiveDefaults checks; a missing marks
            // list stays null.
            page = map.getIntOrDefault("page", -1);
            name = map.getStringOrDefault("name", "none");
            marks = map.getList("marks", Mark.class);
        }

        @Override
        public void writeTo(Map<String, Object> dictionary) {
            ValueMap map = new ValueMap(dictionary);
            map.putInt("page", page);
            map.putString("name", name);
            map.putList("marks", marks);
        }
    }

    @Test
    public void itemIsStoredReadBackUpdatedAndRemoved() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        ItemStore<Item> store = new ItemStore<>("items-test", Item.class);
        Item item = new Item();
        item.setItemId("/docs/a.djvu");
        item.page = 7;
        item.name = "a";
        item.marks = Arrays.asList(new Mark(3), new Mark(12));
        // Stored under the item id set above, which getItem uses as its key.
        store.putItem(item);

        Item read = store.getItem("/docs/a.djvu");
        assertEquals("/docs/a.djvu", read.getItemId());
        assertEquals(7, read.page);
        assertEquals("a", read.name);
        assertEquals(2, read.marks.size());
        assertEquals(12, read.marks.get(1).page);
        // Also round-trips through a plain HashMap without the store, so writeTo and readFrom
        // alone must keep the nested marks.
        Item copy = new Item();
        Map<String, Object> written = new java.util.HashMap<>();
        item.writeTo(written);
        copy.readFrom(written);
        assertEquals(12, copy.marks.get(1).page);

        item.page = 9;
        // Putting the same id again replaces the item: the store still holds one, now at page 9.
        store.putItem(item);
        assertEquals(1, store.getAllItems().size());
        assertEquals(9, store.getItem("/docs/a.djvu").page);

        store.removeItem("/docs/a.djvu");
        // After removal, getItem gives null and getAllItems is empty.
        assertNull(store.getItem("/docs/a.djvu"));
        assertEquals(0, store.getAllItems().size());
    }

    @Test
    public void missingKeysGiveDefaults() {
        Item item = new Item();
        item.readFrom(new java.util.HashMap<>());
        assertEquals(-1, item.page);
        assertEquals("none", item.name);
        assertNull(item.marks);
    }
}
