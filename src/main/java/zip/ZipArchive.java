package zip;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * A zip file (an APK) opened for reading, over java.util.zip.
 */
public class ZipArchive implements Closeable {

    private final ZipFile file;

    public ZipArchive(String path) throws IOException {
        file = new ZipFile(path);
    }

    public ZipEntryIterator entries() {
        return new ZipEntryIterator(file.entries());
    }

    public InputStream getInputStream(ZipEntry2 entry) throws IOException {
        return file.getInputStream(file.getEntry(entry.getName()));
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
