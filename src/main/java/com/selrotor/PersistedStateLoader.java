/*
 * Base load task that obtains a value from fetchValue and writes it to SecuredFilePersistence at
 * the path and name the subclass supplies. getResultCode creates the persistence lazily, runs
 * loadFromStorage and maps any thrown Throwable to FAILURE_CODE, otherwise SUCCESS_CODE.
 * loadFromStorage fetches and saves; it does not read stored data back. Save errors are logged and
 * swallowed there, so they still end in SUCCESS_CODE.
 */
package com.selrotor;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.SecuredFilePersistence;
import com.selrotor.core.util.SerializeException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Load task that fetches a value and saves it to secured storage
 */
abstract class PersistedStateLoader<T> extends LoadTask {
	/**
	 * Read only when fromBytes is false: then true selects the text input of decode and false
	 * selects the int codes.
	 */
	private static boolean fromText = true;
	private static char[] charTable = new char[]{};
	private static boolean fromBytes = true;
	/**
	 * Subtracted from every table entry that decode looks up.
	 */
	private static int charShift = 277;
	private static final Logger log = new Logger();
	/**
	 * Created on first use and then reused by this instance; a subclass may set it earlier.
	 */
	protected SecuredFilePersistence persistence;


    @Override
    protected final int getResultCode() {
        try {
            if(persistence == null) {
                persistence = new SecuredFilePersistence<T>(getStoragePath(), getStorageName());
            }

            loadFromStorage();
        } catch(Throwable e) {
            CaughtExceptionManager.handleException(e);
            log.e(e, 
            		decode(null, null, 127, "").intern());
            		return FAILURE_CODE;
        }

        return SUCCESS_CODE;
    }

    private T loadFromStorage() {
        if(persistence == null) {
            persistence = new SecuredFilePersistence<T>(getStoragePath(), getStorageName());
        }

        T result = fetchValue();
        
        // A null value is returned without saving anything.
        if(result != null) {
        	try	{
	        	if(persistence != null) {
		            saveToStorage(result);
	            }
        	} catch(IOException e) {
        		CaughtExceptionManager.handleException(e);
        		 log.e(e, 
        				 decode(null, null, 127, "").intern());
        		 // getResultCode ignores this return value, so a failed save is not reported as a
        		 // failure.
        		 return null;
        	} catch(SerializeException e) {
        		CaughtExceptionManager.handleException(e);
        		 log.e(e, 
        				 decode(null, null, 127, "").intern());
        		 return null;
        	}
        }
        
        return result;
    }

    /**
     * Subclasses may override this to change how the value is written; the verbose log comes
     * before the write.
     */
    protected void saveToStorage(T value) throws IOException, SerializeException {
    	log.v(			decode(null, null, 127, "").intern());
        persistence.save(value);
    }

    // Decodes an obfuscated string constant, read backwards through the character table.
    private static String decode(int[] codes, String text, int offset, String byteString) {
        byte[] bytes;
        try {
            bytes = byteString != null ? byteString.getBytes("") : null;
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
        char[] textChars = text != null ? text.toCharArray() : null;
        char[] table = charTable;
        int shift = charShift;
        // The byte input takes priority, then the int codes when fromText is false, otherwise the
        // text. Each path reads its input backwards, so for three inputs result[0] comes from
        // index 2. The byte path adds offset to the index and the other two subtract it.
        if (fromBytes) {
            int length = bytes.length;
            char[] result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = (char) (table[bytes[length - 1 - index] + offset] - shift);
            }
            return new String(result);
        }
        if (!fromText) {
            int length = codes.length;
            char[] result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = (char) (table[codes[length - 1 - index] - offset] - shift);
            }
            return new String(result);
        }
        int length = textChars.length;
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            result[index] = (char) (table[textChars[length - 1 - index] - offset] - shift);
        }
        return new String(result);
    }

    // Rethrows a checked exception without declaring it.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    protected abstract String getStoragePath();
    protected abstract String getStorageName();
    abstract T fetchValue();
}
