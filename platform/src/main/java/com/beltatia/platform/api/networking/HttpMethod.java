package com.beltatia.platform.api.networking;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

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
	private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
	
	public static EnumEntries getEntries() {
		return ENTRIES;
	}
}
