package extract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip read from a stream (a bundled asset) into a folder, keeping each entry's path
 * inside the zip.
 */
public class ZipExtractor {
    private final InputStream inputStream;
    private final String destDir;
    private final String zipName;

    /**
     * extract reads the stream to its end and closes it, so an instance extracts only once.
     */
    public ZipExtractor(InputStream inputStream, String destDir, String zipName) {
        this.inputStream = inputStream;
        this.destDir = destDir;
        this.zipName = zipName;
    }

    // Returns false when the zip could not be read or an entry could not be written.
    public boolean extract() {
        if (inputStream == null) {
            System.out.println("ZipExtractor: no input for " + zipName);
            return false;
        }
        byte[] buffer = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(inputStream)) {
            // The root is made canonical so the prefix check below compares canonical paths, with
            // no symlinks or dot segments.
            File root = new File(destDir).getCanonicalFile();
            root.mkdirs();
            for (ZipEntry ze; (ze = zis.getNextEntry()) != null; ) {
                // Backslashes become slashes so Windows-style entry names nest as folders.
                File out = new File(root, ze.getName().replace("\\", "/"));
                // skip entries that would be written outside the target folder
                if (!out.getCanonicalPath().startsWith(root.getPath() + File.separator)) continue;
                if (ze.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry can arrive before, or without, an entry for its folder.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = zis.read(buffer)) > 0; ) os.write(buffer, 0, n);
                }
            }
            // Returns true even when the path check skipped entries.
            return true;
        } catch (IOException e) {
            System.out.println("ZipExtractor: extraction of " + zipName + " failed");
            e.printStackTrace();
            return false;
        }
    }
}
