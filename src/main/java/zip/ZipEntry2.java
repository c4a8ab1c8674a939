package zip;

import java.util.zip.ZipEntry;

/**
 * One entry of a {@link ZipArchive}: its name, CRC and sizes.
 */
public class ZipEntry2 extends ZipEntry {

    public ZipEntry2(ZipEntry entry) {
        super(entry);
    }
}
