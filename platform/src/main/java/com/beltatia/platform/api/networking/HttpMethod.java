package com.beltatia.platform.api.networking;

import dorsavan.ads.CollectionWrappers;
import dorsavan.ads.EnumEntryList;

/**
 * Defines standard HTTP methods supported by the platform.
 */
public enum HttpMethod {
    UNKNOWN,
    GET,
    POST,
    PATCH,
    PUT,
    DELETE;
	
	/**
	 * Built once when the class loads, in declaration order, so UNKNOWN always comes first.
	 */
	private static final EnumEntryList ENTRIES = CollectionWrappers.enumEntries(values());
	
	public static EnumEntryList getEntries() {
		return ENTRIES;
	}
}
