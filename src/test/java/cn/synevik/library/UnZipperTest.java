/*
 * Checks that UnZipper.Unzip extracts ordinary entries, both a directory and files, and writes
 * nothing outside the target folder for names that climb out with "..". The archive is built in a
 * temporary folder, and each file entry's content is its own name, so the extracted text can be
 * compared with its path.
 */
package cn.synevik.library;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UnZipperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractsEntriesAndSkipsThoseOutsideTarget() throws Exception {
        File zip = tmp.newFile("a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] { "lesson/", "lesson/1.txt", "top.txt", "../evil.txt", "lesson/../../out2.txt", "../outsibling/x.txt" }) {
                out.putNextEntry(new ZipEntry(name));
                // Directory entries (names ending in "/") get no content.
                if (!name.endsWith("/")) out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File dir = new File(tmp.getRoot(), "out");
        UnZipper.Unzip(zip.getPath(), dir.getPath());
        assertEquals("lesson/1.txt", new String(Files.readAllBytes(new File(dir, "lesson/1.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dir, "top.txt").isFile());
        // Seen from out, "../evil.txt" and "lesson/../../out2.txt" both resolve into the temp
        // root, and "../outsibling" resolves to a sibling folder.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertFalse(new File(tmp.getRoot(), "out2.txt").exists());
        assertFalse(new File(tmp.getRoot(), "outsibling").exists());
        // The root should hold only a.zip and out; any entry that escaped would add a third name.
        assertEquals(2, tmp.getRoot().list().length);
    }
}
