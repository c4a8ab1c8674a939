package zip;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;

/**
 * Walks the entries of a {@link ZipArchive} in the order the archive lists them.
 */
public class ZipEntryIterator implements Iterator<ZipEntry2> {

    private final Enumeration<? extends ZipEntry> entries;

    ZipEntryIterator(Enumeration<? extends ZipEntry> entries) {
        this.entries = entries;
    }

    @Override
    public boolean hasNext() {
        return entries.hasMoreElements();
    }

    @Override
    public ZipEntry2 next() {
        return new ZipEntry2(entries.nextElement());
    }
}
