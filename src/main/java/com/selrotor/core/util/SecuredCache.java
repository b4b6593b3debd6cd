/*
 * Keeps values in an LRU memory cache only as encrypted serialized bytes: put serializes, encrypts
 * and wraps a value, while get and remove unwrap, decrypt and deserialize it again. Entry sizes
 * for the LRU limit come from each value's own sizeOf, which means decrypting the entry.
 * Serialization failures go to CaughtExceptionManager instead of propagating, so callers see null
 * or a skipped insert.
 */
package com.selrotor.core.util;

import com.cipher.strings.CharPairTransform;
import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.security.SecureUtility;

/**
 * Encrypted LRU memory cache
 * 
 *
 * @param <V> the generic ISizable subclass of the cached items
 */
public class SecuredCache<V extends ISizable> implements ICache<String,V> {

	private final SerializeUtility serializeUtility;
	private final SecureUtility secureUtility;
	
	private LruCache cache;
	
	public SecuredCache( final int sizeKB, String key ) {
		
		// Each size check decrypts and deserializes the stored entry to ask the value its size, so
		// a failed decode counts the entry as 0 toward the limit. The inner class reads
		// secureUtility and serializeUtility when called, so it relies on them being set by the
		// end of this constructor.
		cache= new LruCache( sizeKB ) {
			@Override
			protected final int sizeOf(Object key, Object o) {
				ByteArrayWrapper wrapper = (ByteArrayWrapper) o;
				
				return entrySize( wrapper );
			}
			
			private int entrySize( ByteArrayWrapper wrapper ) {
				ISizable data = null;
				try {
					
					byte[] rawData = secureUtility.decrypt( wrapper.getBytes() );
					data = (ISizable) serializeUtility.fromBytes( rawData );
				} catch (SerializeException e) {
					CaughtExceptionManager.handleException( e );
				}
				return data != null ?  data.sizeOf() : 0;
			}
		};
		
		secureUtility= new SecureUtility( key);
		serializeUtility = new SerializeUtility<V>();
	}
	
	/**{@inheritDoc}**/
	public V get( String key ) {
		// A null key gives null here, while put and remove throw on it.
		if ( key == null )
			return null;
		
		ByteArrayWrapper wrapper = (ByteArrayWrapper) cache.get( key );
		
		if ( wrapper == null )
			return null;
		
		V data = null;
		
		// If deserialization fails, data stays null and null is returned, the same as a missing
		// key.
		try {
			byte[] dataBytes = secureUtility.decrypt( wrapper.getBytes() );
			data = (V) serializeUtility.fromBytes( dataBytes );
		} catch ( SerializeException e ) {
			CaughtExceptionManager.handleException( e );
		}
		
		return data;
	}
	
	/**{@inheritDoc}
	 * @throws NullPointerException if key or value == null **/
	public void put( String key, V value ) {
		if ( key == null || value == null)
			throw new NullPointerException(decodeText("")
                    .intern());

		// Starts as an empty array rather than null, so if toBytes throws, the block below still
		// runs with no bytes.
		byte[] data = new byte[0];
		
		try {
			//Convert v to bytes
			data = serializeUtility.toBytes( value );
		} catch (SerializeException e) {
			CaughtExceptionManager.handleException( e );
		}
		
		if ( data != null ) {
			//Encrypt data
			byte[] encrypted = secureUtility.encrypt( data );
			ByteArrayWrapper wrapper = new ByteArrayWrapper( encrypted );
			//Put data in cache
			cache.put( key, wrapper );
		}
		
	}
	
	/**{@inheritDoc}
	 * @throws NullPointerException if key == null **/
	public V remove( String key ) {
		if ( key == null )
			throw new NullPointerException(decodeText("")
                    .intern());
		
		ByteArrayWrapper wrapper = (ByteArrayWrapper) cache.remove( key );
		
		if ( wrapper == null )
			return null;
		
		V value;
		
		// Unlike get, the entry has already left the cache when decoding is tried, so a decode
		// failure loses it.
		try {
			byte[] rawValue = secureUtility.decrypt( wrapper.getBytes() );
			value = (V) serializeUtility.fromBytes( rawValue );
		} catch (SerializeException e) {
			CaughtExceptionManager.handleException( e );
			return null;
		}
		
		return value;
		
	}

	@Override
	public int size() {
		return cache.size();
	}
	@Override
	public void clearAll() {
		cache.clearAll();
	}
	
	private static String decodeText(String input) {
        char[] charInput = input.toCharArray();
        char[] result = new char[charInput.length];
        char[] pair = new char[2];
        // Input is consumed two chars at a time through CharPairTransform with the four key
        // fields, so the loop expects an even-length input.
        for (int i = 0; i < charInput.length; i += 2) {
            pair[0] = charInput[i];
            pair[1] = charInput[i + 1];
            CharPairTransform.transform(pair, cipherKeyA, cipherKeyB, cipherKeyD, cipherKeyC);
            result[i] = pair[0];
            result[i + 1] = pair[1];
        }
        // The first decoded char holds the length of the text that follows
        int firstLen = result[0];
        return new String(result, 1, firstLen);
    }
	
	 private static char cipherKeyA = '\u8854';
     private static char cipherKeyB = '\ubcaa';
     private static char cipherKeyC = '\ue4df';
     private static char cipherKeyD = '\ud02e';
}
