/*
 * Checks whether a whole string matches a regular expression whose text is built once, at class
 * load, by passing an int array through CharBlockCipher with a copy of the key table; null input
 * is rejected before any matching.
 */
package com.selrotor;

import com.cipher.chars.CharBlockCipher;

import java.util.regex.Pattern;

final class PatternMatchChecker implements TextChecker<String> {
    // key schedule used to decode the embedded pattern text
    private static int[] key = new int[]{1131067892, 179689329, -1456456003, -1270674954, 1795903405,
    		-2045297635, -870595584, 816337147, 276470285, -195957293, -1090542847, 686491552, 1972268882,
    		289142985, 678788395, 524679723, 1435286750, 1515977853};

    /**
     * Runs in static initialization after key is assigned above; 24 ints yield 48 chars, of which
     * the first 45 form the regex.
     */
    private static final Pattern pattern = Pattern.compile(decode(new int[]{-1369476769, 994544988,
    		868855186, -4772416, -1846514538, 698875667, 1663790834, -196288559, -1715999418, 942430062,
    		-515340352, -879073351, 698440430, -2139478877, 1365874419, -380227709, -1492385094, 1980722155,
    		-1787593874, 457996468, -1345513001, 917809936, 23575810, 697869159}, 45).intern());

    @Override
    public final boolean isValid(String result) {
    	// matches() requires the entire string to match, not just a substring.
    	return (result == null? false : pattern.matcher(result).matches());
    }
    
    // Decodes pairs of ints into four chars each and keeps the first 'length' chars
    private static String decode(int[] data, int length) {
    	char[] block = new char[4];
    	char[] out = new char[data.length << 1];
    	// Cloning keeps any change process makes to the key out of the shared array.
    	int[] keyCopy = (int[]) key.clone();
    	
    	for (int i = 0; i < data.length; i += 2) {
    		// Each int gives two chars, its high 16 bits then its low 16 bits, through the
    		// narrowing cast.
    		block[0] = (char) (data[i] >> 16);
    		block[1] = (char) data[i];
    		block[2] = (char) (data[i + 1] >> 16);
    		block[3] = (char) data[i + 1];
    		CharBlockCipher.process(block, keyCopy, false);
    		// Int index i maps to output offset 2i, so i=4 fills out[8] through out[11].
    		out[i << 1] = block[0];
    		out[(i << 1) + 1] = block[1];
    		out[(i << 1) + 2] = block[2];
    		out[(i << 1) + 3] = block[3];
    	}
    	
    	// length must not exceed twice data.length, or the String constructor throws.
    	return new String(out, 0, length);
    }
}
