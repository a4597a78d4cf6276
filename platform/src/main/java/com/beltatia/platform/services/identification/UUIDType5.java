/*
 * Builds name-based version 5 UUIDs. The namespace is written as 16 big-endian bytes and hashed
 * with SHA-1 together with the name bytes. The first 16 digest bytes then get the version and
 * variant bits and are read back into a UUID, so the same namespace and name always give the same
 * UUID.
 */
package com.beltatia.platform.services.identification;

import java.security.MessageDigest;
import java.util.Objects;
import java.util.UUID;


public final class UUIDType5 {
	public static final UUIDType5 INSTANCE = new UUIDType5();
	
	private static final UUID NAMESPACE_DNS;

	static {
		UUID namespace = UUID.fromString("6ba7b810-9dad-11d1-80b4-00c04fd430c8");
		Objects.requireNonNull(namespace);
 		NAMESPACE_DNS = namespace;
	}
	
	public final UUID fromName(UUID uuid, String name) {
		Objects.requireNonNull(uuid);
		Objects.requireNonNull(name);
		
		// Names are encoded as UTF-8 so the result does not depend on the device's default
		// charset.
		byte[] nameBytes = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		Objects.requireNonNull(nameBytes);
		
		return this.fromName(uuid, nameBytes);
		
	}
	
    public final UUID fromName(UUID namespace, byte[] name) {
		
		try {
			Objects.requireNonNull(namespace);
	        Objects.requireNonNull(name);
	        
	        MessageDigest instance = MessageDigest.getInstance("SHA-1");
	        
	        byte[] namespaceBytes = this.toBytes(namespace);
	        instance.update(namespaceBytes);
	        instance.update(name);
	               
	        byte[] hash = instance.digest();
	        // Set version 5 and the RFC 4122 variant bits.
	        hash[6] = (byte)(hash[6] & 15 | 80);
	        // For example, 0xAB at index 6 becomes 0x5B, and 0xFF at index 8 becomes 0xBF.
	        hash[8] = (byte)(hash[8] & 63 | 128);
	        
	        // Only the first 16 of the 20 SHA-1 bytes are read; the rest are dropped.
	        UUID uuid = this.toUuid(hash);
	        
	        return uuid;
	    
		} catch(Throwable t) {
			// Any failure, such as a missing SHA-1 implementation, is rethrown unchanged and
			// unchecked.
			throw sneakyThrow(t);
		}
	 	        
    }
	
	public final UUID getNAMESPACE_DNS() {
		   return NAMESPACE_DNS;
	}
	
	private final byte[] toBytes(UUID uuid) {
		byte[] bytes = new byte[16];
	    
		long mostSignificantBits = uuid.getMostSignificantBits();
	    long leastSignificantBits = uuid.getLeastSignificantBits();

        for(int i=0; i<8; i++){
        	
        	// Byte 0 takes the top 8 bits (shift 56) and byte 7 the lowest, which gives big-endian
        	// order.
        	int b = ((int)(mostSignificantBits >> ((7-i) * 8))) & 255;
        	bytes[i]= (byte)b;	        	
        }
        
        for(int i=8; i<16; i++){
        	
        	int b = ((int)(leastSignificantBits >> ((15- i) * 8))) & 0xFF;
        	bytes[i]= (byte)b;        
        }
        
        return bytes;
	}
	
	private final UUID toUuid(byte[] bytes) {
		long mostSignificantBits = 0L;
		long leastSignificantBits = 0L;
		
		for (int i=0; i<8; i++){
			// Masking with 0xFF stops a negative byte such as 0x80 from sign-extending ones across
			// the whole long.
			mostSignificantBits = ( mostSignificantBits << 8 )|(bytes[i] & 0xFF);
			
		}
		for(int i=8; i<16; i++){	
			leastSignificantBits = (leastSignificantBits << 8)| (bytes[i] & 0xFF);
		}
		return new UUID(mostSignificantBits, leastSignificantBits);
	}	
	
	private UUIDType5() {
	}
	
	  /**
	   * The cast to T is erased at run time, so the original throwable is thrown as it is; the
	   * RuntimeException return type lets callers write throw before the call.
	   */
	  private static  <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	      throw (T) t;
	   }  
}
