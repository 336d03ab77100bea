/*
 * Persists items of one class as JSON text in a private SQLite database, one row per item
 * identifier. A write converts the item to a map and then to JSON. A read parses the JSON back
 * into a map and fills a fresh instance of the item class. The identifier lives in its own unique
 * column, not in the JSON.
 */
package com.jalrenor.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrenor.app.AppContext;
import com.jalrenor.utils.InstanceUtils;
import com.jalrenor.utils.JsonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ItemStore<T extends CacheItem> {

	private final SQLiteDatabase database;
	private final Class<T> itemClass;

	public ItemStore(final String storeName, final Class<T> itemClass) {
		this.itemClass = itemClass;
		final Context appContext = AppContext.getContext();
		database = appContext.openOrCreateDatabase(storeName, Context.MODE_PRIVATE, null);
		// ITEM_ID is unique, so each identifier maps to at most one row. ITEM_DATE records the
		// date of the latest write.
		database.execSQL("CREATE TABLE IF NOT EXISTS ITEMS(" +
						 "ID INTEGER PRIMARY KEY ASC," +
						 "ITEM_ID TEXT UNIQUE," +
						 "ITEM_DATA TEXT," +
						 "ITEM_DATE DATE)");
	}

	@SuppressWarnings("unchecked")
	private T createItem(final String itemDataJson, final String itemId) {
		final Map<String, Object> itemDataMap = (Map<String, Object>)JsonUtils.fromJson(itemDataJson);
		final T newItem = InstanceUtils.newInstance(itemClass);
		newItem.readFrom(itemDataMap);
		// Set after readFrom, so the row's identifier overwrites any identifier the data may have
		// set.
		newItem.setItemId(itemId);
		return newItem;
	}

	private String serialize(final T item) {
		final Map<String, Object> itemMap = new HashMap<>();
		item.writeTo(itemMap);
		return JsonUtils.toJson(itemMap);
	}

	public T getItem(final String itemId) {
		try(final Cursor cursor = database.rawQuery("SELECT ITEM_DATA FROM ITEMS WHERE ITEM_ID = ?",
													new String[]{itemId})) {
			if(cursor.moveToFirst()) {
				final String itemDataJson = cursor.getString(0);
				return createItem(itemDataJson, itemId);
			}
		}
		// Returns null when no row has this identifier.
		return null;
	}

	public Set<T> getAllItems() {
		// Set membership follows the item class's equals and hashCode; an empty table yields an
		// empty set.
		final Set<T> result = new HashSet<>();
		try(final Cursor cursor = database.rawQuery("SELECT ITEM_ID, ITEM_DATA FROM ITEMS", null)) {
			if(cursor.moveToFirst()) {
				do {
					final String itemId = cursor.getString(0);
					final String itemDataJson = cursor.getString(1);
					final T item = createItem(itemDataJson, itemId);
					result.add(item);
				} while(cursor.moveToNext());
			}
		}
		return result;
	}

	public void putItem(final T item) {
		final String dataJson = serialize(item);
		// The lookup and the write share one transaction so they commit together; serialization
		// happens first, outside it.
		database.beginTransaction();
		try(final Cursor cursor = database.rawQuery("SELECT ID FROM ITEMS WHERE ITEM_ID = ?",
													new String[]{item.getItemId()})) {
			if(cursor.moveToFirst()) {
				final int storeId = cursor.getInt(0);
				database.execSQL("UPDATE ITEMS SET ITEM_DATA = ?, ITEM_DATE = DATE() WHERE ID = ?",
								 new Object[]{dataJson, storeId});
			}
			else {
				database.execSQL("INSERT INTO ITEMS(ITEM_ID, ITEM_DATA, ITEM_DATE) VALUES(?, ?, DATE())",
								 new Object[]{item.getItemId(), dataJson});
			}
			database.setTransactionSuccessful();
		}
		finally {
			// If setTransactionSuccessful was not reached, for example because the query or the
			// write threw, ending the transaction rolls it back.
			database.endTransaction();
		}
	}

	public void removeItem(final String itemId) {
		// Deleting an identifier that has no row changes nothing.
		database.execSQL("DELETE FROM ITEMS WHERE ITEM_ID = ?", new Object[]{itemId});
	}

}
