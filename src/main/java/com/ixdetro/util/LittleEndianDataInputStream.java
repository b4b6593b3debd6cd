package com.ixdetro.util;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads binary numbers stored low byte first, as in the .lwp files of live wallpapers.
 */
public class LittleEndianDataInputStream extends FilterInputStream {

    public LittleEndianDataInputStream(InputStream in) {
        super(new DataInputStream(in));
    }

    /** Reads 4 bytes, low byte first; throws EOFException if fewer remain. */
    public int readInt() throws IOException {
        byte[] b = new byte[4];
        ((DataInputStream) in).readFully(b);
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }
}
