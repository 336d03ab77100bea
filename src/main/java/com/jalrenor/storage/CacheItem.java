/*
 * Base for items kept by ItemStore, pairing map-convertible content with a separate string
 * identifier.
 */
package com.jalrenor.storage;

import com.jalrenor.model.MapConvertible;

public abstract class CacheItem implements MapConvertible {

	private String itemId;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(final String itemId) {
		this.itemId = itemId;
	}
}
