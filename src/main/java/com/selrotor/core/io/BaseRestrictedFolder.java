/*
 * Keeps a capacity-bounded store of items as files in one folder, each file named by its item's
 * timestamp, and tracks the folder's byte total in currentSize. Writes go from put or replace into
 * writeItem, which saves through a persistence object and, once the total passes the limit,
 * deletes files in ascending numeric name order until it fits. Reads such as peek, remove and
 * getOldestValidKey find the oldest file by sorting names as longs, read it through readItemFile,
 * and discard items whose isValid is false. The lock object guards put, replace, remove,
 * peek(String) and deleteQuietly.
 */
package com.selrotor.core.io;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.IPersistence;
import com.selrotor.core.storage.SecuredFilePersistence;
import com.selrotor.core.util.SerializeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseRestrictedFolder<T extends IRestrictedFolderItem> implements IRestrictedFolder<T> {

	/**
	 * Capacities are in bytes; the constructor clamps any requested capacity into the range
	 * CAPACITY_100B to CAPACITY_1GB.
	 */
	public static final long CAPACITY_100B = 100L;
	public static final long CAPACITY_1KB = 1024L;
	public static final long CAPACITY_10KB = CAPACITY_1KB * 10L;
	public static final long CAPACITY_100KB = CAPACITY_1KB * 100L;
	public static final long CAPACITY_1MB = CAPACITY_1KB * 1024L;
	public static final long CAPACITY_10MB = CAPACITY_1MB * 10L;
	public static final long CAPACITY_100MB = CAPACITY_1MB * 100L;
	public static final long CAPACITY_1GB = CAPACITY_1MB * 1024L;

	private static char[] decodeTable = {};
	private static long decodeKey = -5279543024504811283L;

	private final Object lock = new Object();
	private final File folder;
	private final long capacityLimit;
	/**
	 * Byte total of the folder's regular files, read from disk once at construction and then kept
	 * by adding and subtracting lengths on each write and delete.
	 */
	private long currentSize;
	
	protected static final ILogger logger = new Logger();

	public BaseRestrictedFolder(File folder, long capacity) throws IOException {
		logger.d(decodeString('\0', 46, 0).intern(), folder.getAbsolutePath());
		// Clamp examples: 50 becomes 100, 2048 stays 2048, and 5368709120 becomes 1073741824.
		capacityLimit = Math.min(Math.max(capacity, CAPACITY_100B), CAPACITY_1GB);
		this.folder = folder;
		logger.d(decodeString('\u859d', 24, 46).intern());
		logger.d(decodeString('\0', 26, 70).intern());
		// A missing folder is created with its parents, and an IOException is thrown if that
		// fails; an existing path that is not a directory gives IllegalArgumentException.
		if (!this.folder.exists()) {
			if (!this.folder.mkdirs()) {
				throw new IOException(decodeString('\0', 61, 96).intern());
			}
		} else if (!this.folder.isDirectory()) {
			throw new IllegalArgumentException(decodeString('\0', 37, 157).intern());
		}
		currentSize = computeFolderSize(this.folder);
	}

	public BaseRestrictedFolder(String folder, long capacity) throws IOException {
		this(new File(folder), capacity);
	}

	/**
	 * Sums only the direct regular files; subdirectories are logged but neither counted nor
	 * descended into, and a null listing gives 0.
	 */
	private static long computeFolderSize(File f) {
		logger.d(decodeString('\0', 23, 194).intern());
		long size = 0;
		File[] files = f.listFiles();
		if (files != null) {
			for (final File file : files) {
				if (file.isFile()) {
					size += file.length();
				} else {
					logger.e(decodeString('\u6020', 54, 217).intern(), file.getName());
				}
			}
		}
		logger.d(decodeString('\0', 28, 271).intern(), String.valueOf(size));
		return size;
	}

	/**
	 * @return name of the new file.
	 */
	@Override
	public String put(final T item) {
		String ret = null;
		logger.d(decodeString('\u7ed8', 5, 299).intern());
		synchronized (lock) {
			// Invalid items are never written, so put returns null for them.
			if (item.isValid()) {
				String filename = String.valueOf( item.getItemTimestamp() );
				File f = new File(folder, filename);
				// Writing to an existing timestamp overwrites that file, so its old length is
				// subtracted first; writeItem then adds the new length and the file is counted
				// once.
				if (f.exists()) {
					logger.d(decodeString('\u284f', 40, 328).intern());
					currentSize -= f.length();
				}
				if (writeItem(item, f)) {
					logger.d(decodeString('\0', 25, 368).intern(), filename);
					ret = filename;
				} else {
					logger.d(decodeString('\0', 28, 393).intern());
				}
			} else {
				logger.d(decodeString('\ud9ce', 24, 304).intern());
			}
		}
		return ret;
	}

	/**
	 * @return true if item queued successfully to file system, else false.
	 */
	private boolean writeItem(T item, File f) {
		// Runs under the lock taken by put or replace, and expects the caller to have already
		// subtracted any earlier length of f.
		logger.d(decodeString('\0', 60, 421).intern(), String.valueOf(currentSize));
		boolean ret = false;
		boolean ok = false;
		if (item.isValid()) {
			IPersistence<T> persistence = getPersistence(f.getAbsolutePath());
			try {
				persistence.save(item);
				ok = true;
				currentSize += f.length();
			} catch (IOException ex) {
				CaughtExceptionManager.handleException(ex);
				logger.e(ex, decodeString('\uc484', 29, 595).intern());
			} catch (SerializeException ex) {
				CaughtExceptionManager.handleException(ex);
				logger.e(ex, decodeString('\udc60', 36, 624).intern());
			}
			// Eviction runs only after a successful save. Example with limit 1024, total 1500, and
			// files 100 (400 B), 200 (300 B), 300 (800 B): deleting 100 gives 1100, still too big,
			// deleting 200 gives 800, and the loop stops.
			if (ok && currentSize > capacityLimit) {
				logger.d(decodeString('\0', 61, 534).intern());
				logger.d(decodeString('\ue841', 25, 1003).intern());
				File[] files = folder.listFiles();
				if (files != null && files.length != 0) {
					List<File> fileList = new ArrayList<File>(Arrays.asList(files));
					Collections.sort(fileList, new Comparator<File>() {
						@Override
						public int compare(File file1, File file2) {

							Long createdTime1 = Long.valueOf(file1.getName());
							Long createdTime2 = Long.valueOf(file2.getName());
							return createdTime1.compareTo(createdTime2);
						}
					});
					// The list is non-empty here, so the do-while can fetch index 0; a failed
					// delete leaves the total unchanged and moves on to the next file.
					int i = 0;
					do {
						logger.d(decodeString('\uf997', 59, 1028).intern(), String.valueOf(currentSize));
						File toDelete = fileList.get(i);
						final long toDeleteSize = toDelete.length();
						if (toDelete.delete()) {
							currentSize -= toDeleteSize;
							logger.d(decodeString('\0', 56, 1087).intern(), toDelete, String.valueOf(toDeleteSize));
						}
						i++;
					} while ((currentSize > capacityLimit) && (i <= fileList.size() - 1));
				}
			}
			// The just-written file may itself be evicted if it has the smallest name, so success
			// also needs f to still exist.
			ret = ok && f.exists();
		} else {
			logger.d(decodeString('\u5c24', 53, 481).intern());
		}
		return ret;
	}

	@Override
	public String replace(final T item, final String overrideFilename) throws FileNotFoundException, SerializeException {
		// The target file must exist. Its length is subtracted before writeItem adds the new one,
		// and on a failed write the file goes through remove and null is returned.
		logger.d(decodeString('\0', 19, 660).intern(), overrideFilename);
		synchronized (lock) {
			File f = new File(folder, overrideFilename);
			if (!f.exists()) {
				throw new FileNotFoundException();
			}
			long replaceFileSize = f.length();
			currentSize -= replaceFileSize;
			if (!writeItem(item, f)) {
				remove(overrideFilename);
				return null;
			}
			return overrideFilename;
		}
	}

	@Override
	public String replace(final T item) throws FileNotFoundException, SerializeException {
		logger.d(decodeString('\u5518', 9, 679).intern());
		// Targets the file named by the item's timestamp, the same name put would use.
		return replace(item, String.valueOf(item.getItemTimestamp()));
	}

	@Override
	public T remove(final String filename) {
		logger.d(decodeString('\u8101', 18, 688).intern(), filename);
		synchronized (lock) {
			File f = new File(folder, filename);
			T ret = null;
			try {
				// Reads the file and then deletes it. If reading throws SerializeException, or
				// NullPointerException from readItemFile when nothing is read, the file is deleted
				// through deleteQuietly and null is returned.
				ret = readItemAndDelete(f, true);
			} catch (SerializeException ex) {
				logger.e(ex, decodeString('\0', 48, 706).intern(), filename);
				deleteQuietly(filename);
			} catch (NullPointerException ex) {
				logger.e(ex, decodeString('\u7d4c', 67, 754).intern(), filename);
				deleteQuietly(filename);
			}

			return ret;
		}
	}

	/**
	 * Swallows and logs any Throwable from the delete and leaves currentSize untouched.
	 */
	private void deleteQuietly(final String filename) {
		logger.d(decodeString('\u8101', 18, 688).intern(), filename);
		synchronized (lock) {
			try {
				new File(folder, filename).delete();
			} catch (Throwable e) {
				logger.e(e, decodeString('\0', 36, 821).intern(), filename);
			}
		}
	}

	@Override
	public T remove(T item) {
		logger.d(decodeString('\u2905', 8, 857).intern());
		return remove(String.valueOf(item.getItemTimestamp()));
	}

	@Override
	public T remove() {
		logger.d(decodeString('\u2905', 8, 857).intern());
		T ret = null;
		// Pops the oldest file again and again, dropping invalid items, until remove yields a
		// valid item, returns null for an unreadable file, or the folder is empty.
		String filename = getOldestKey();
		if (filename != null) {
			T sRet = null;
			do {
				if ((sRet = remove(filename)) == null || sRet.isValid()) {
					ret = sRet;
					break;
				}
				filename = getOldestKey();
				if (filename == null) {
					break;
				}
			} while (true);
		}
		return ret;
	}

	@Override
	public boolean contains(final String filename) {
		logger.d(decodeString('\u1e76', 20, 865).intern(), filename);
		// Checks only that the file exists, not whether its item is readable or valid.
		return new File(folder, filename).exists();
	}

	@Override
	public boolean contains(final T item) {
		logger.d(decodeString('\0', 10, 885).intern());
		return contains(String.valueOf( item.getItemTimestamp() ));
	}

	@Override
	public String getOldestKey() {
		logger.d(decodeString('\0', 14, 895).intern());
		String ret = null;
		File oldestFile = findOldestFile();
		if (oldestFile != null) {
			ret = oldestFile.getName();
		} else {
			logger.d(decodeString('\0', 24, 909).intern());
		}
		return ret;
	}

	@Override
	public String getOldestValidKey() throws SerializeException {
		logger.d(decodeString('\0', 14, 895).intern());
		// Reads the oldest file without deleting it; while its item is invalid, that file is
		// deleted and the next oldest is examined.
		File oldestFile =  findOldestFile();
		T item = readItemAndDelete(oldestFile, false);
		while (oldestFile != null && item != null && !item.isValid()) {
			readItemAndDelete(oldestFile, true);
			oldestFile = findOldestFile();
			item = readItemAndDelete(oldestFile, false);
		}
		if (oldestFile == null) {
			logger.d(decodeString('\0', 24, 909).intern());
			return null;
		}
		return oldestFile.getName();
	}

	@Override
	public T peek(String filename) throws SerializeException {
		logger.d(decodeString('\uc062', 16, 933).intern(), filename);
		synchronized (lock) {
			File f = new File(folder, filename);
			T ret = null;
			try {
				// Reads without deleting, so the file and currentSize stay as they were.
				ret = readItemAndDelete(f, false);
			} catch (SerializeException ex) {
				throw ex;
			}

			return ret;
		}
	}


	/**
	 * @return Peeked item without dequeueing it, or null if the folder holds no valid item
	 */
	@Override
	public T peek() throws SerializeException {
		logger.d(decodeString('\u8d91', 6, 949).intern());

		T ret = null;
		// Invalid oldest items are deleted through deleteQuietly until a valid item is found or no
		// file remains, in which case null is returned.
		String filename = getOldestKey();
		if (filename != null) {
			T sRet = peek(filename);
			while (sRet != null && !sRet.isValid()) {
				deleteQuietly(filename);
				filename = getOldestKey();
				if (filename == null) {
					sRet = null;
					break;
				}
				sRet = peek(filename);
			}
			ret = sRet;
		}
		return ret;
	}

	private ArrayList listFileEntries() {
		File[] files = folder.listFiles();
		// Yields an empty list when listFiles returns null or nothing, and directories are
		// included.
		ArrayList<File> fileList = files == null || files.length == 0 ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
		return fileList;
	}

	@Override
	public Set<String> keysSet() {
		List<File> fileList = listFileEntries();
		Set<String> keys = new HashSet<String>();
		for (File fileEntry : fileList) {
			// Only regular files become keys, and their items are not read or checked.
			if (fileEntry.isFile()) {
				keys.add(fileEntry.getName());
			}
		}

		return keys;
	}

	@Override
	public Set<String> validKeysSet() {
		List<File> fileList = listFileEntries();
		Set<String> keys = new HashSet<String>();
		for (File fileEntry : fileList) {
			if (fileEntry.isFile()) {
				try {
					// Invalid items are deleted and left out of the set, while files that throw
					// SerializeException are still listed.
					T v = readItemFile(fileEntry);
					if (v != null) {
						if (!v.isValid()) {
							// The length is taken before the delete, because a deleted file
							// reports length 0.
							currentSize -= fileEntry.length();
							fileEntry.delete();
							continue;
						}
					}
				} catch (SerializeException ex) {
					ex.printStackTrace();
				}
				keys.add(fileEntry.getName());
			}
		}

		return keys;
	}

	private T readItemAndDelete(File f, boolean delete) throws SerializeException {
		logger.d(decodeString('\0', 5, 955).intern());
		T ret = null;
		// A null file gives null, as happens when findOldestFile finds nothing.
		if (f != null) {
			ret = readItemFile(f);
			if (ret != null) {
				if (delete) {
					// The size is subtracted before the delete so the real length is used.
					currentSize -= f.length();
					f.delete();
				}
			}
		}
		return ret;
	}

	protected IPersistence<T> getPersistence(String filename) {
		// Protected so subclasses can supply another persistence; each call builds a new instance
		// bound to one absolute path.
		SecuredFilePersistence<T> ret = new SecuredFilePersistence<T>(filename, decodeString('\0', 43, 960).intern());
		return ret;
	}

	private File findOldestFile() {
		logger.d(decodeString('\0', 17, 1143).intern());
		File ret = null;

		List<File> fileList = listFileEntries();
		if (fileList.size() != 0) {
			// sort files by their timestamp names, oldest first.
			Collections.sort(fileList, new Comparator<File>() {
				@Override
				public int compare(File file1, File file2) {
					// Names are compared as numbers, so "99" sorts before "100", unlike a string
					// comparison.
					Long createdTime1 = Long.valueOf(file1.getName());
					Long createdTime2 = Long.valueOf(file2.getName());
					return createdTime1.compareTo(createdTime2);
				}
			});

			ret = fileList.get(0);
		}

		return ret;
	}

	private T readItemFile(File f) throws SerializeException {
		logger.d(decodeString('\u3a22', 10, 1160).intern());
		T ret = null;
		IPersistence<T> persistence = getPersistence(f.getAbsolutePath());
		try {
			ret = persistence.read();
		} catch (FileNotFoundException ex) {
			CaughtExceptionManager.handleException(ex);
			logger.e(ex, decodeString('\u3a22', 10, 1160).intern());
			ret = null;
		}

		// Any null result, whether from a missing file or from read, becomes a
		// NullPointerException carrying the path, which remove catches.
		if (ret == null) {
			throw new NullPointerException(decodeString('\uf3ef', 33, 1170).intern() + f.getAbsolutePath());
		}
		return ret;
	}

	// decodes a string stored in the decode table
	private static String decodeString(char key, int length, int offset) {
		// Each output char is the table entry at offset+i XORed with i*decodeKey and key, and the
		// cast keeps the low 16 bits.
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (int) (decodeTable[offset + i] ^ i * decodeKey ^ key);
		}
		return new String(chars);
	}

}
