/*
 * Stores one object of type T in a SecuredFile: save turns it into bytes with a SerializeUtility,
 * and read turns the bytes back into an object. Each operation logs the file path before it
 * starts. Every log and exception text comes from decodeString, which rebuilds characters from int
 * pairs through SnapshotStore using the shared decodeKey.
 */
package com.selrotor.core.storage;

import com.cipher.core.SnapshotStore;
import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.io.SecuredFile;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.SerializeException;
import com.selrotor.core.util.SerializeUtility;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Desc:
 * 
 * Implementation of a secured file which persists/depersists an object of type T
 * 
 **/
class SecuredFilePersistence2<T extends Object> implements IPersistence<T> {

	/**
	 * Key shared by every decodeString call; each call works on its own clone, so changes made
	 * during processing stay local.
	 */
	private static int[] decodeKey = new int[] {};

	private final static Logger logger = new Logger();
	
	private SecuredFile file;
	private SerializeUtility serializer;

	SecuredFilePersistence2(SecuredFile file, SerializeUtility serializer) {
		this.file = file;
		this.serializer = serializer;
	}

	@Override
	public void save(T data) throws NullPointerException, SerializeException, IOException {

		String MSG = decodeString(new int[] {}, 11).intern();
		logger.d(MSG, file.filePath());

		// Null data is rejected before serializing, so nothing is written to the file.
		if (data == null)
			throw new NullPointerException(decodeString(new int[] {}, 22).intern());

		byte[] content = serializer.toBytes(data);

		// When the serializer yields null, no write happens and any earlier content stays in the
		// file.
		if (content != null) {

			file.save(content, 0, content.length);
		}

	}

	@Override
	public T read() throws FileNotFoundException, SerializeException {
		String MSG = decodeString(new int[] {}, 11).intern();
		
		logger.d(MSG, file.filePath());
		
		if (file.exists()) {
			
			byte[] content = file.readBytes();
			
			if (content != null) {
				// The cast to T is unchecked; a stored object of another type only fails where the
				// caller uses the result.
				return (T) serializer.fromBytes(content);
			} else {
				
				// The file exists but gave no bytes: this is logged and returned as null, whereas
				// a missing file throws.
				MSG = decodeString(new int[] {}, 26).intern();
				
				logger.d(MSG, file.filePath());

				return null;
			}

		} else {
			
			// A missing file throws FileNotFoundException whose message is a decoded prefix
			// followed by the path.
			StringBuilder builder = new StringBuilder().append(decodeString(new int[] {}, 30).intern());
			String filepath = file.filePath();
			builder.append(filepath);
			String oShit = builder.toString();
			
			throw new FileNotFoundException(oShit);
		}
	}

	@Override
	public void delete() {
		
		// Deleting a file that does not exist does nothing.
		if (file.exists()) {
			try {
				
				String MSG = decodeString(new int[] {}, 25).intern();
				logger.d(MSG, file.filePath());

				file.deleteFile();
			} catch (IOException e) {
				
				// A failed delete is reported and logged but not rethrown, so the caller gets no
				// sign that it failed.
				CaughtExceptionManager.handleException(e);

				logger.e(e, decodeString(new int[] {}, 29).intern(),
						file.filePath());
			}
		}
	}

	@Override
	public long lastSavedTimestamp() {
		return file.lastModified();
	}

	/** Decodes an embedded string constant. */
	private static String decodeString(int[] data, int length) {
		// Each int holds two chars (high 16 bits, then low 16), so two ints fill one four-char
		// block, and data must have even length; e.g. four ints give two blocks and eight chars,
		// of which the first length are returned.
		char[] block = new char[4];
		char[] chars = new char[data.length << 1];
		int[] key = (int[]) decodeKey.clone();

		for (int i = 0; i < data.length; i += 2) {
			block[0] = (char) (data[i] >> 16);
			block[1] = (char) data[i];
			block[2] = (char) (data[i + 1] >> 16);
			block[3] = (char) data[i + 1];
			SnapshotStore.processBlock(block, key, false);
			chars[i << 1] = block[0];
			chars[(i << 1) + 1] = block[1];
			chars[(i << 1) + 2] = block[2];
			chars[(i << 1) + 3] = block[3];
		}

		return new String(chars, 0, length);
	}

}
