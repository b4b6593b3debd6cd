/*
 * Compresses Strings into bytes and back, in zlib (Deflater/Inflater) or GZIP format. Two generic
 * methods do the work by building the requested stream class by reflection around an in-memory
 * buffer. The convenience wrappers pick the stream class, catch every exception, log it and return
 * null instead. Charset and log texts are decoded at call time by decodeString through
 * SnapshotStore.
 */
package com.selrotor.core.util;

import com.cipher.core.SnapshotStore;
import com.selrotor.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public class CompressionLibrary {

	private static int[] decodeKey = new int[] {};

	private static final Logger logger = new Logger();

	/**
	 * fos must declare a constructor taking a single OutputStream; it is looked up and invoked
	 * reflectively, so a missing or inaccessible constructor surfaces as one of the declared
	 * reflection exceptions.
	 */
	public static byte[] compress(String src, Class<? extends OutputStream> fos) throws IOException, InstantiationException,
			IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException,
			SecurityException {

		// Null input gives null output rather than an exception.
		if (src == null)
			return null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputStream gzo = (OutputStream) fos.getDeclaredConstructor(OutputStream.class).newInstance(out);
		// The string is encoded with a charset whose name is decoded here; the String-returning
		// decompress methods use the same name for the reverse step.
		byte[] input = src.getBytes(decodeString(new int[] {}, 5).intern());

		try {
			gzo.write(input);
			gzo.flush();

		} finally {
			// Closing in finally also finishes the compressed stream and writes its remaining data
			// and any trailer into out, so out is complete only after this step.
			gzo.close();
		}

		return out.toByteArray();
	}

	public static byte[] compress(String src) {

		byte[] result = null;

		try {

			// Deflater output is zlib data and must be read back with decompress or
			// decompressToByteArray, not the GZIP variants; a mismatch fails and yields null.
			result = compress(src, DeflaterOutputStream.class);

		} catch (Exception e) {

			// Any failure, including a reflective one, is logged and leaves result null, so
			// callers must check for null.
			logger.e(e, decodeString(new int[] {}, 10).intern());
		}

		return result;
	}

	public static byte[] compressGzip(String src) {

		byte[] result = null;

		try {

			result = compress(src, GZIPOutputStream.class);

		} catch (Exception e) {

			logger.e(e, decodeString(new int[] {}, 14).intern());
		}

		return result;
	}

	public static byte[] decompress(byte[] src, Class<? extends InputStream> fis) throws IOException,
			InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, SecurityException {
		byte[] result = null;
		if (src != null) {
			ByteArrayInputStream in = new ByteArrayInputStream(src);
			// fis must declare a constructor taking a single InputStream.
			InputStream gis = (InputStream) fis.getDeclaredConstructor(InputStream.class).newInstance(in);
			// The output buffer starts at the compressed size and grows as needed; e.g. 100
			// compressed bytes that inflate to 10,000 make it grow several times.
			ByteArrayOutputStream out = new ByteArrayOutputStream(src.length);
			byte[] buffer = new byte[1024 * 4];
			int count;

			try {
				// Reads in 4 KB chunks until the stream reports end (-1); malformed input surfaces
				// here as an IOException.
				while ((count = gis.read(buffer)) != -1)
					out.write(buffer, 0, count);
				out.flush();
			} finally {
				// Closing the wrapper also closes the underlying byte-array stream.
				gis.close();
			}

			result = out.toByteArray();
		}

		return result;
	}

	public static String decompress(byte[] src) {

		String result = null;
		
		try {

			byte[] buff = decompress(src, InflaterInputStream.class);
			// A null src makes decompress return null, so building the String throws and the catch
			// below logs it and returns null.
			result = new String(buff, decodeString(new int[] {}, 5).intern());

		} catch (Exception e) {

			logger.e(e, decodeString(new int[] {}, 12).intern());
		}

		return result;
	}

	public static String decompressGzip(byte[] src) {

		String result = null;

		try {

			byte[] buff = decompress(src, GZIPInputStream.class);
			result = new String(buff, decodeString(new int[] {}, 5).intern());

		} catch (Exception e) {

			logger.e(e, decodeString(new int[] {}, 16).intern());
		}

		return result;
	}

	public static byte[] decompressToByteArray(byte[] src) {

		byte[] result = null;

		try {

			// Returns the raw inflated bytes without charset decoding, for content that is not
			// text.
			result = decompress(src, InflaterInputStream.class);

		} catch (Exception e) {
			logger.e(e, decodeString(new int[] {}, 23).intern());
		}

		return result;
	}

	public static byte[] decompressGzipToByteArray(byte[] src) {

		byte[] result = null;

		try {

			result = decompress(src, GZIPInputStream.class);

		} catch (Exception e) {
			logger.e(e, decodeString(new int[] {}, 27).intern());
		}

		return result;
	}

	/** Decodes an embedded string constant. */
	private static String decodeString(int[] data, int length) {
		// Each pair of ints is split into four 16-bit chars and processed as one block with a copy
		// of decodeKey, and the first length chars are kept; data must have even length.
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
