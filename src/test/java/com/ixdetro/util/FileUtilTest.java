/*
 * Runs FileUtil against real files in a temporary folder created fresh for each test. It covers
 * copying, moving, deleting, zip extraction, and serialized objects stored either by path or as a
 * private app file. The write and read helpers use UTF-8 text, so each step can compare file
 * content. The steps in copyMoveAndDelete share files and run in order: a.txt is moved out of src
 * before deleteDir removes that folder.
 */
package com.ixdetro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** FileUtil jobs: copy, move, delete, unzip and the serialized state files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {
    /**
     * JUnit creates this root before each test and deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static File write(File f, String text) throws Exception {
        // Creating the parent first lets nested paths such as src/sub/b.txt be written directly.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void copyMoveAndDelete() throws Exception {
        File root = tmp.getRoot();
        File src = write(new File(root, "src/a.txt"), "alpha");
        write(new File(root, "src/sub/b.txt"), "beta");

        // copyFile creates the target folder; copyFileWithPath reports 0 / -1.
        assertTrue(FileUtil.copyFile(src, new File(root, "out/x/a.txt")));
        assertEquals("alpha", read(new File(root, "out/x/a.txt")));
        // 0 means the copy succeeded, and the next line expects -1 when the source file does not
        // exist.
        assertEquals(0, FileUtil.copyFileWithPath(src.getPath(), new File(root, "c.txt").getPath()));
        assertEquals(-1, FileUtil.copyFileWithPath(new File(root, "none").getPath(), new File(root, "d.txt").getPath()));

        // copyFolder copies the content recursively.
        File dest = new File(root, "dest");
        FileUtil.copyFolder(new File(root, "src"), dest);
        assertEquals("beta", read(new File(dest, "sub/b.txt")));
        // getFileSize is compared over the whole tree, so a missed file or a short copy changes
        // the total.
        assertEquals(FileUtil.getFileSize(new File(root, "src")), FileUtil.getFileSize(dest));

        // moveFile leaves nothing at the source.
        File moved = new File(root, "moved/a.txt");
        assertTrue(FileUtil.moveFile(src, moved));
        assertFalse(src.exists());
        assertEquals("alpha", read(moved));
        // The second move must fail because src was already moved away.
        assertFalse(FileUtil.moveFile(src, moved));

        // deleteAllFilesIn keeps the folder, deleteDir removes it.
        FileUtil.deleteAllFilesIn(dest);
        assertTrue(dest.isDirectory());
        // deleteAllFilesIn empties the folder, including the copied sub folder, but the folder
        // itself must stay.
        assertEquals(0, dest.list().length);
        assertTrue(FileUtil.deleteDir(new File(root, "src")));
        assertFalse(new File(root, "src").exists());
        assertTrue(FileUtil.deleteFile(moved.getPath()));
        assertFalse(FileUtil.isFileExists(moved.getPath()));
    }

    @Test
    public void unZipExtractsEntriesAndSkipsEscapingOnes() throws Exception {
        File zip = new File(tmp.getRoot(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entries are a directory, a nested file, a top-level file, and one whose name
            // climbs above the target with "../".
            for (String name : new String[] {"dir/", "dir/one.txt", "two.txt", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Each file's content is its own entry name, so the later reads show that every
                // entry landed at the matching path.
                if (!name.endsWith("/")) out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File target = new File(tmp.getRoot(), "unzipped");
        target.mkdirs();
        FileUtil.unZip(zip.getPath(), target.getPath());
        assertEquals("dir/one.txt", read(new File(target, "dir/one.txt")));
        assertEquals("two.txt", read(new File(target, "two.txt")));
        // evil.txt would land in the parent of target, which is the temporary root, so it must not
        // be there.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void serializeRoundTripInPathAndPrivateFile() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ArrayList<String> history = new ArrayList<>(Arrays.asList("cat", "sea"));

        String path = new File(tmp.getRoot(), "deep/score.data").getPath();
        // The deep folder is not created beforehand, so the write is expected to create it.
        assertTrue(FileUtil.serializableToFile(path, history));
        assertEquals(history, FileUtil.unSerializableFromFile(path));

        assertTrue(FileUtil.serializableToFile(ctx, "search_history", history));
        assertEquals(history, FileUtil.unSerializableFromFile(ctx, "search_history"));
        // CPCreateActivity clears its draft by writing null.
        assertTrue(FileUtil.serializableToFile(ctx, "search_history", null));
        assertNull(FileUtil.unSerializableFromFile(ctx, "search_history"));

        // Missing and corrupt files read as null instead of throwing.
        assertNull(FileUtil.unSerializableFromFile(ctx, "never_written"));
        // A text file is not a serialized stream, so reading it is expected to return null.
        assertNull(FileUtil.unSerializableFromFile(write(new File(tmp.getRoot(), "bad.data"), "junk").getPath()));
        // A value that cannot be serialized is refused.
        assertFalse(FileUtil.serializableToFile(path, new Object()));
        // After the refused write, the earlier list still reads back from the same path, so a
        // failed write must leave the old content in place.
        assertArrayEquals(new Object[] {"cat", "sea"}, ((ArrayList<?>) FileUtil.unSerializableFromFile(path)).toArray());
    }
}
