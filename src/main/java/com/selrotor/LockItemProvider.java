package com.selrotor;

import android.content.Context;

import com.stringcipher.core.BlockCipher;

import java.util.Arrays;
import java.util.List;

final class LockItemProvider extends JobBuilderBase {
    private static int guardState = 0;
    private static int guardCounter = 1;
    // Key schedule passed to the block cipher in decode.
    private static int[] cipherKey = {};

    LockItemProvider(Context c) {
        super(decode(new int[]{}, 4).intern(), c);
    }

    @Override
    final List<JobBuilderBase.JobSpec> listJobs(Bundle2 bndl) {
        long firstValue = bndl.getLong(decode(new int[]{}, 13).intern());
        long secondValue = bndl.getLong(decode(new int[]{}, 16).intern());
        List<JobBuilderBase.JobSpec> jobs = Arrays.asList(new JobBuilderBase.JobSpec(secondValue, decode(new int[]{}, 20).intern()),
                new JobBuilderBase.JobSpec(firstValue, decode(new int[]{}, 19).intern()));
        int i = guardState + 111;
        guardCounter = i % 128;
        if (i % 2 == 0) {
        }
        return jobs;
    }

    private static String decode(int[] data, int length) {
        int i = guardState + 117;
        guardCounter = i % 128;
        if (i % 2 == 0) {
        }
        char[] block = new char[4];
        char[] out = new char[data.length << 1];
        int[] key = cipherKey.clone();
        int index = 0;
        while (index < data.length) {
            int step = guardCounter + 5;
            guardState = step % 128;
            if (step % 2 != 0) {
            }
            block[0] = (char) (data[index] >> 16);
            block[1] = (char) data[index];
            block[2] = (char) (data[index + 1] >> 16);
            block[3] = (char) data[index + 1];
            BlockCipher.transform(block, key, false);
            out[index << 1] = block[0];
            out[(index << 1) + 1] = block[1];
            out[(index << 1) + 2] = block[2];
            out[(index << 1) + 3] = block[3];
            index += 2;
        }
        String result = new String(out, 0, length);
        int j = guardCounter + 15;
        guardState = j % 128;
        if (j % 2 != 0) {
            ((LockItemProvider) null).superHashCode();
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
