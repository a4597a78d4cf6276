/*
 * Turns the platform Android id into a stable UUID. The id is read and classified, padded to a
 * fixed hex width when it is short, and then hashed with UUIDType5 under a namespace UUID built
 * once at class load. The status from the latest read sits in a static field that every caller
 * shares.
 */
package com.beltatia.platform.services.identification;

import android.content.Context;

import java.util.UUID;

import kotlin.text.StringsKt;

public final class DeviceIdGenerator {
	 
	public static final DeviceIdGenerator INSTANCE = new DeviceIdGenerator();
	
	// Short all-hex IDs are left-padded to 16 characters; anything else is returned unchanged.
	private final String canonicalize(String id) {
		
		// Only ids shorter than 16 characters made entirely of hex digits, in either case, are
		// padded: "a1b2" becomes "000000000000a1b2". A short id with any other character is hashed
		// as it is.
		if (id.length() < ANDROID_ID_HEX_LENGTH) {
			byte start = 0;
			int length = id.length();
			int index = start;
			
			while(true) {
				if (index >= length) {
					id = StringsKt.padStart(id, ANDROID_ID_HEX_LENGTH, '0');
					break;
				}
				label:{
 					char c = id.charAt(index);
					if ('0' <= c && c < ':' || 'a' <= c && c < 'g' || 'A' <= c && c < 'G') {
						index ++;
						break label;
					}
					break;
				}	
			}
		}
		return id;	
	}
	
	public final String generate(Context context) {
		
		AndroidIdProvider.IdReadResult idReadResult = AndroidIdProvider.INSTANCE.readAndClassify(context);
		// The status is stored before the null check, so it is updated even when no id was read.
		lastStatus = idReadResult.getStatus();
		String androidId = idReadResult.getAndroidId();
		return androidId == null ? null : 
			UUIDType5.INSTANCE.fromName(DeviceIdGenerator.WILDLIFE_DEVICE_ID_NAMESPACE, canonicalize(androidId)).toString();	
	}
	
	private static final UUID WILDLIFE_DEVICE_ID_NAMESPACE;

    private static AndroidIdProvider.Status lastStatus;

    /** Last classified status from the most recent generate() call. */
    public final AndroidIdProvider.Status getLastStatus() {
        return lastStatus;
    }

    public final void setLastStatus$platform_release(AndroidIdProvider.Status status) {
        lastStatus = status;
    }
	
	private DeviceIdGenerator() {}

    private static final int ANDROID_ID_HEX_LENGTH = 16;
	
	
    static {
        UUIDType5 type5 = UUIDType5.INSTANCE;
        UUID namespaceDns = type5.getNAMESPACE_DNS();
        // The namespace is itself a version 5 UUID of a fixed name under NAMESPACE_DNS, so every
        // generated id depends on that name string.
        WILDLIFE_DEVICE_ID_NAMESPACE = type5.fromName((UUID)namespaceDns, "device-id.platform.company.example");
    }
	
}
