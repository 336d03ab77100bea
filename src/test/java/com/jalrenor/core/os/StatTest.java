/*
 * Checks Stat.stat against the JVM's own file attributes on a fresh temporary file: size,
 * modification time in seconds, inode and change time. It also checks that a path that does not
 * exist throws.
 */
package com.jalrenor.core.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.TimeUnit;

// Under Robolectric like the other users of the native library: it binds to one class loader only.
@RunWith(RobolectricTestRunner.class)
public class StatTest {
    @Test
    public void statsAFile() throws Exception {
        File file = File.createTempFile("stat", ".djvu");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4, 5});
        // 1500000000000 ms; stat reports seconds, so the expected mtime is this value divided by
        // 1000.
        file.setLastModified(1500000000000L);

        StructStat stat = Stat.stat(file.getPath());
        assertEquals(5, stat.size);
        assertEquals(1500000000L, stat.mtime);
        // The "unix" attribute view supplies the reference inode and ctime, which limits this test
        // to Unix-like hosts.
        assertEquals(((Number) Files.getAttribute(file.toPath(), "unix:ino")).longValue(), stat.inode);
        assertEquals(((FileTime) Files.getAttribute(file.toPath(), "unix:ctime")).to(TimeUnit.SECONDS), stat.ctime);

        // A name that does not exist, in the same folder as the temporary file.
        assertThrows(RuntimeException.class, () -> Stat.stat(new File(file.getParent(), "missing").getPath()));
    }
}
