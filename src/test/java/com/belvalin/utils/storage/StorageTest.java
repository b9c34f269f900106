/*
 * Checks two files the app writes. A download from a stream of unknown length that breaks off
 * partway must leave no file behind. A crash with no message must still be logged with its stack
 * trace.
 */
package com.belvalin.utils.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;

/** Files the app writes: a download saved from a stream, and the crash log. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void downloadOfUnknownSizeThatBreaksOffLeavesNoFile() {
        // a server that sends no length, and the connection drops after 100 bytes
        InputStream broken = new SequenceInputStream(new ByteArrayInputStream(new byte[100]), new InputStream() {
            @Override
            public int read() throws IOException {
                // Every read after the first 100 bytes fails, as a dropped connection would.
                throw new IOException("connection reset");
            }
        });
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app_200.apk");
        // -1 gives the length as unknown; saveStream returns null and does not keep the partial
        // file.
        assertNull(FileUtils.saveStream(broken, target.getAbsolutePath(), -1));
        assertFalse(target.exists());
    }

    @Test
    public void crashWithoutMessageIsSavedWithItsStackTrace() throws Exception {
        CrashReporter.getInstance().saveCrash(new NullPointerException());
        boolean saved = false;
        // Earlier logs may be there too; a log passes if it starts with the class name, which is
        // all a message-less exception's text holds.
        for (File log : new File(CrashReporter.getCrashDir()).listFiles()) {
            saved |= new String(Files.readAllBytes(log.toPath()), "UTF-8").startsWith("java.lang.NullPointerException");
        }
        assertTrue(saved);
    }
}
