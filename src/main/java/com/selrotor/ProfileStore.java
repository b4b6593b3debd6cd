/*
 * Keeps a settings profile and an account id, loading both at construction from a secured file and
 * secured preferences and falling back to a freshly built profile when none could be read. The
 * constructor stores the current format string in preferences on every path through it. If reading
 * fails for any reason other than a missing file, the stored id is reset and the file is deleted.
 * update replaces both values in memory and then persists them, and the query methods read fields
 * from one section of the profile.
 */
package com.selrotor;

import android.content.Context;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.SecuredFilePersistence;
import com.selrotor.core.storage.SecuredPreferences;
import com.selrotor.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

final class ProfileStore implements AppInfoSource {
	private static char[] encodedChars = new char[]{};
	private static long decodeKey = -8697104243502166455L;
	private static final Logger log = new Logger();
	private final SecuredFilePersistence fileStore;
	private final SecuredPreferences prefs;
	private final String format;
	SettingsMap profile;
	private String accountId;
	private final String template;

	ProfileStore(Context typingContext, String typingExecutorCount, SecuredFilePersistence typingRecordedTypingDataPolicy, SecuredPreferences typedCharacterCount) {
		super();
		final String keyViolation = decode('\0', 16, 34).intern();
		this.template = decode('\u256d', 12, 0).intern();
		this.fileStore = typingRecordedTypingDataPolicy;
		this.prefs = typedCharacterCount;
		this.format = typingExecutorCount;
		this.accountId = decode('\udf2a', 1, 12).intern();
		this.profile = null;
		try {
			SettingsMap temp = (SettingsMap) this.fileStore.read();
			// If reading or relinking throws, profile stays null, so the factory default at the
			// end of the constructor is used.
			SettingsMap.relinkParents(temp);
			this.profile = temp;
			this.accountId = prefs.getString(decode('\u3000', 21, 13).intern(), decode('\udf2a', 1, 12).intern());
			String existingFormat = prefs.getString(keyViolation, null);
			// A null result means no format was stored before; a different stored format is only
			// logged, never rejected.
			if (existingFormat != null && !existingFormat.equals(this.format)) {
				log.user(decode('\0', 57, 50).intern(), this.format, existingFormat);

			}
		} catch (final FileNotFoundException fnfe) {
			CaughtExceptionManager.handleException(fnfe);
			log.e(decode('\u12a0', 52, 107).intern(), fnfe.getMessage());

		} catch (final Throwable th) {
			CaughtExceptionManager.handleException(th);
			log.e(decode('\u12a0', 52, 107).intern(), th.getMessage());
			try {
				this.prefs.putString(decode('\u3000', 21, 13).intern(), decode('\udf2a', 1, 12).intern());
				this.fileStore.delete();
			} catch (FileNotFoundException e) {
				CaughtExceptionManager.handleException(e);
				log.e(e, decode('\0', 57, 159).intern());

			}
		} finally {
			// remember the format this run was started with
			prefs.putString(keyViolation, this.format);
		}
		// Reached after a missing file, any other read failure, or a file whose content read as
		// null.
		if (this.profile == null) {
			this.profile = ProfileFactory.getList(typingContext);
		}
	}

	@Override
	public final SettingsMap getSettings() {
		return this.profile;

	}

	@Override
	public final String getLabel() {
		final String dataTyped = decode('\u8db4', 4, 216).intern();
		return formatLabel(this.profile.getSection(dataTyped).getString(decode('\0', 3, 220)
				.intern()));
	}

	public final String getAccountId() {
		return this.accountId;

	}

	/**
	 * The fields change before saving, so a failed save still leaves memory updated; the stored id
	 * is written only after the file save succeeds.
	 */
	public final void update(final String aid, final SettingsMap list) {
		this.accountId = aid;
		this.profile = list;
		try {
			this.fileStore.save(this.profile);
			this.prefs.putString(decode('\u3000', 21, 13).intern(), this.accountId);
		} catch (final IOException ioe) {
			CaughtExceptionManager.handleException(ioe);
			log.e(decode('\u0b99', 46, 223).intern(), ioe.getMessage());
		} catch (final SerializeException se) {
			CaughtExceptionManager.handleException(se);
			log.e(decode('\u0b99', 46, 223).intern(), se.getMessage());
		}

	}

	public final String formatLabel(final String newName) {
		// Arguments go in the order name, format, account id, filling the template's placeholders
		// in that sequence.
		return String.format(Locale.US, decode('\u256d', 12, 0).intern(), newName, this.format,
				this.accountId);

	}

	@Override
	public final boolean isActive() {
		// Starts true, so an exception while reading the status (for example a missing section)
		// still reports active; only a null or non-matching status gives false.
		boolean result = true;
		try {
			String status = this.profile.getSection(decode('\u8db4', 4, 216).intern()).getString(decode('\0', 6, 269)
					.intern());
			if (status == null
					|| !status.toUpperCase().equals(decode('\0', 4, 275).intern())) {
				result = false;

			}
		} catch (Throwable th) {
			log.e(th, decode('\u1ca7', 12, 279).intern());
		}
		return result;
	}

	public final boolean isEnabled() {
		try {
			return this.profile.getSection(decode('\u8db4', 4, 216).intern()).getBoolean(
					decode('\u5fed', 4, 291).intern());
		} catch (Throwable th) {
			log.e(th, decode('\uc9db', 14, 295).intern());
			// A flag that cannot be read is treated as enabled.
			return true;
		}
	}

	// Rebuilds an obfuscated string from the shared character table.
	private static String decode(char mask, int length, int offset) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			// Each char is XORed with the mask and with i times the key truncated to 16 bits, so
			// the same table decodes differently for every offset and mask.
			chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
		}
		return new String(chars);
	}
}
