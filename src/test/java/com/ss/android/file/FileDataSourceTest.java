/*
 * Checks FileDataSource against a temporary ten-byte ASCII file: it must report size 10, return
 * the last four bytes after seeking to offset 6, return -1 at the end, and throw IOException once
 * closed. A path that does not exist must fail in the constructor with FileNotFoundException.
 */
package com.ss.android.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDataSourceTest {
    /**
     * TemporaryFolder creates a fresh directory for each test and deletes it afterwards, so files
     * made here do not outlive the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsSizeSeeksAndCloses() throws Exception {
        File file = tmp.newFile("data.bin");
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        ReadableSource source = new FileDataSource(file);
        assertEquals(10, source.size());
        byte[] buf = new byte[4];
        source.seek(6, 0);
        assertEquals(4, source.read(buf, 0, 4));
        assertEquals("6789", new String(buf, StandardCharsets.US_ASCII));
        // Offset 6 plus 4 bytes reaches exactly the end of the 10-byte file, so this read has
        // nothing left and must return -1.
        assertEquals(-1, source.read(buf, 0, 4));
        source.close();
        assertThrows(IOException.class, () -> source.read(buf, 0, 4));
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileThrows() throws Exception {
        new FileDataSource(new File(tmp.getRoot(), "absent.bin"));
    }
}
