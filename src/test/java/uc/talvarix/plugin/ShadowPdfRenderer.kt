package uc.talvarix.plugin

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.FileInputStream

/** Stand-in for the device's PDF renderer (native code that Robolectric lacks), named for every run in robolectric.properties: it counts the page objects of the file. */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    private var pages = 0

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        pages = Regex("/Type\\s*/Page(?!s)").findAll(String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)).count()
    }

    @Implementation
    fun getPageCount() = pages

    @Implementation
    fun close() {}
}
