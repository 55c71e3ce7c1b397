/*
 * Runs the launcher's entry point against a temporary app folder whose base.apk zip holds one
 * entry, lib/arm64/libx.so, and checks the verdict it prints. Each call passes a path inside that
 * folder, a comma list of file names and a comma list of suffixes. Setup runs before every test,
 * so deleting the archive in one test leaves the others intact.
 */
package vm.launcher;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File app;
    private String path;

    @Before
    public void writeApk() throws Exception {
        app = tmp.newFolder("app");
        // This names a directory that is never created; only base.apk exists under app.
        path = new File(app, "lib/arm64").getPath();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(app, "base.apk")))) {
            zip.putNextEntry(new ZipEntry("lib/arm64/libx.so"));
            zip.write(1);
            zip.closeEntry();
        }
    }

    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Restoring in finally keeps a thrown exception from leaving System.out redirected for
        // later tests.
        System.setOut(new PrintStream(buffer, true));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
        }
        // Trimming drops the trailing line separator, so results compare as bare words.
        return buffer.toString().trim();
    }

    @Test
    public void namesMatchLastSegmentAndLogHit() throws Exception {
        File log = new File("/storage/emulated/0/Android/data/com.example.hostapp/files/logs.txt");
        String before = log.exists() ? Files.readString(log.toPath()) : "";
        assertEquals("true", run(path, "a.so,libx.so", ""));
        // A hit appends exactly one line, so the earlier log content remains as the prefix.
        assertEquals(before + "[VM] Suspicious file found: libx.so\n", Files.readString(log.toPath()));
        // Both names are substrings of libx.so but not the whole last segment, so neither matches.
        assertEquals("false", run(path, "lib,x.so", ""));
    }

    @Test
    public void extensionsAreCaseSensitiveSuffixes() {
        assertEquals("true", run(path, "", ".dex,.so"));
        assertEquals("false", run(path, "", ".SO"));
    }

    @Test
    public void namesTakePrecedenceAndBothEmptyPrintNothing() {
        // A nonempty name list that misses still yields false, even though the .so suffix would
        // match.
        assertEquals("false", run(path, "other.so", ".so"));
        assertEquals("", run(path, "", ""));
    }

    @Test
    public void missingApkOrShortPathPrintsFalse() throws Exception {
        Files.delete(new File(app, "base.apk").toPath());
        assertEquals("false", run(path, "libx.so", ""));
        // A single-segment path also yields false.
        assertEquals("false", run("libx.so", "libx.so", ""));
    }
}
