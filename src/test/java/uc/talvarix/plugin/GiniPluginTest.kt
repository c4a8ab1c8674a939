package uc.talvarix.plugin

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import eu.fennonex.hvbapptan.MainActivity
import eu.fennonex.hvbapptan.R
import eu.fennonex.hvbapptan.Run
import net.melviren.android.capture.camera.CameraActivity
import org.apache.cordova.PluginResult
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uc.talvarix.plugin.analysis.AnalysisAppCompatActivity
import uc.talvarix.plugin.camera.CameraAppCompatActivity
import uc.talvarix.plugin.review.ReviewAppCompatActivity
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GiniPluginTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<PluginResult>()

    @After
    fun clearPicture() {
        System.clearProperty(CameraActivity.PICTURE_PROPERTY)
    }

    private fun call(main: MainActivity, action: String) = Run.call(main, "GiniPlugin", action, "[]") { results += it }

    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)

    private fun file(name: String, bytes: ByteArray) = File(app.cacheDir, name).apply { writeBytes(bytes) }

    private fun png(bitmap: Bitmap) = java.io.ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    private fun pdf(pages: Int) = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Count $pages>>endobj\n" +
        (1..pages).joinToString("") { "${it + 2} 0 obj<</Type/Page/Parent 2 0 R>>endobj\n" } + "trailer<</Root 1 0 R>>\n%%EOF\n").toByteArray()

    /** Starts the activity that [from] launched for a result, as Android would. */
    private fun <T : Activity> follow(from: Activity, type: Class<T>): Pair<T, Intent> {
        val started = shadowOf(from).nextStartedActivityForResult.intent
        assertEquals(type.name, started.component!!.className)
        return Robolectric.buildActivity(type, started).setup().get() to started
    }

    /** Hands the result of the finished [child] to [parent], the activity that started it with [request]. */
    private fun answer(parent: Activity, request: Intent, child: Activity) {
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** Starts a scan with the permissions granted and takes the picture [picture]. */
    private fun scan(picture: File): Pair<MainActivity, Pair<CameraAppCompatActivity, Intent>> {
        grant()
        val main = Run.start()
        call(main, "startScan")
        val camera = follow(main, CameraAppCompatActivity::class.java)
        System.setProperty(CameraActivity.PICTURE_PROPERTY, picture.path)
        camera.first.findViewById<View>(R.id.gc_button_camera_trigger)!!.performClick()
        return main to camera
    }

    @Test
    fun takenPictureIsReviewedAnsweredAndWaitsForDismiss() {
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val (main, camera) = scan(file("picture.png", png(bitmap)))
        val (review, reviewRequest) = follow(camera.first, ReviewAppCompatActivity::class.java)
        review.findViewById<View>(R.id.gc_button_next)!!.performClick()
        answer(camera.first, reviewRequest, review)
        answer(main, camera.second, camera.first)

        val json = JSONObject(results.single().message as String)
        assertEquals(PluginResult.Status.OK.ordinal, results.single().status)
        assertEquals("IMAGE", json.getString("type"))
        val jpeg = Base64.decode(json.getString("data"), Base64.DEFAULT)
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).width)

        val waiting = shadowOf(main).nextStartedActivity
        assertEquals(AnalysisAppCompatActivity::class.java.name, waiting.component!!.className)
        val analysis = Robolectric.buildActivity(AnalysisAppCompatActivity::class.java, waiting).setup().get()
        assertTrue(!analysis.isFinishing)
        call(main, "dismiss")
        assertTrue(analysis.isFinishing)
    }

    @Test
    fun reviewShowsThePictureTurnedAsItsExifSays() {
        val picture = file("turned.png", png(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
        ExifInterface(picture).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()) }.saveAttributes()
        val (_, camera) = scan(picture)
        val image = follow(camera.first, ReviewAppCompatActivity::class.java).first.findViewById<ImageView>(R.id.gc_image_review)!!
        // The picture is decoded on a background thread and shown from the main thread.
        val until = System.currentTimeMillis() + 5000
        while (image.drawable == null && System.currentTimeMillis() < until) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertEquals(40, (image.drawable as BitmapDrawable).bitmap.width)
        assertEquals(90f, image.rotation)
    }

    @Test
    fun qrCodeAnswersItsData() {
        val matrix = QRCodeWriter().encode("BCD\n001\nTransfer", BarcodeFormat.QR_CODE, 200, 200)
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 200) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val (main, camera) = scan(file("qr.png", png(bitmap)))
        answer(main, camera.second, camera.first)

        val json = JSONObject(results.single().message as String)
        assertEquals("BCD\n001\nTransfer", String(Base64.decode(json.getString("data"), Base64.DEFAULT)))
    }

    @Test
    fun permissionsAreRequestedBeforeTheCameraOpens() {
        val main = Run.start()
        call(main, "startScan")
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())
        // The only screen started so far is the system's permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).nextStartedActivityForResult.intent.action)
        assertNull(shadowOf(main).nextStartedActivityForResult)

        grant()
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        follow(main, CameraAppCompatActivity::class.java)
    }

    /** Starts the app with [file] shared as [type], as another app's VIEW intent does. */
    private fun share(file: File, type: String): MainActivity {
        val uri = Uri.fromFile(file)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
        intent.clipData = ClipData.newRawUri("", uri)
        return Run.start(intent)
    }

    @Test
    fun sharedPdfAndImageAreFoundAndImported() {
        val pdf = pdf(2)
        val main = share(file("invoice.pdf", pdf), "application/pdf")
        call(main, "checkIntent")
        assertEquals(PluginResult.Status.OK.ordinal, results.removeAt(0).status)
        call(main, "giniImport")
        val (analysis, request) = follow(main, AnalysisAppCompatActivity::class.java)
        answer(main, request, analysis)
        val json = JSONObject(results.single().message as String)
        assertArrayEquals(pdf, Base64.decode(json.getString("data"), Base64.DEFAULT))
        results.clear()

        val image = share(file("photo.png", png(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))), "image/png")
        call(image, "giniImport")
        val (review, reviewRequest) = follow(image, ReviewAppCompatActivity::class.java)
        review.findViewById<View>(R.id.gc_button_next)!!.performClick()
        answer(image, reviewRequest, review)
        assertEquals("IMAGE", JSONObject(results.single().message as String).getString("type"))
    }

    /** Imports [file] as [type] and returns the dialog's text and the error that its button answers. */
    private fun refusedImport(file: File, type: String): Pair<String, String> {
        val main = share(file, type)
        call(main, "giniImport")
        // Cordova shows its own dialog too: the web page is not part of this tree.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { !shadowOf(it).message.contains("server") }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PluginResult.Status.ERROR.ordinal, results.single().status)
        return shadowOf(dialog).message.toString() to results.removeAt(0).strMessage
    }

    @Test
    fun oversizedUnsupportedAndLongFilesAreRefused() {
        val tooLarge = "File too large, must be less than 10 MB."
        assertEquals(tooLarge to tooLarge, refusedImport(file("big.pdf", ByteArray(10 * 1024 * 1024 + 1)), "application/pdf"))
        val unsupported = "File type not supported."
        assertEquals(unsupported to unsupported, refusedImport(file("data.zip", ByteArray(10)), "application/zip"))
        val long = "Pdf must have less than 10 pages."
        assertEquals(long to long, refusedImport(file("long.pdf", pdf(11)), "application/pdf"))
    }

    @Test
    fun pdfOverTwoMillionBytesIsAnsweredWithMaxSize() {
        val main = share(file("large.pdf", pdf(1) + ByteArray(2_000_000)), "application/pdf")
        call(main, "giniImport")
        val (analysis, request) = follow(main, AnalysisAppCompatActivity::class.java)
        answer(main, request, analysis)
        assertEquals(PluginResult.Status.ERROR.ordinal, results.single().status)
        assertEquals("MAX_SIZE", results.single().strMessage)
    }

    @Test
    fun imageErrorRetryAnswersTheStoredCallbackAndScansAgainExitAnswersNothing() {
        val main = Run.start()
        call(main, "showNoResultsError")
        val (retryScreen, retryRequest) = follow(main, ImageErrorActivity::class.java)
        val later = mutableListOf<PluginResult>()
        Run.call(main, "GiniPlugin", "setCallback", "[]") { later += it }
        retryScreen.findViewById<View>(R.id.image_error_retry_button)!!.performClick()
        answer(main, retryRequest, retryScreen)
        assertTrue(results.isEmpty())
        assertEquals(PluginResult.Status.OK.ordinal, later.single().status)
        assertEquals("retry", later.single().strMessage)
        follow(main, CameraAppCompatActivity::class.java)

        call(main, "showNoResultsError")
        val (exitScreen, exitRequest) = follow(main, ImageErrorActivity::class.java)
        exitScreen.findViewById<View>(R.id.image_error_exit_button)!!.performClick()
        answer(main, exitRequest, exitScreen)
        assertTrue(results.isEmpty())
    }

    @Test
    fun pdfErrorScreenListsTheFormatsAfterAPdf() {
        val main = share(file("invoice.pdf", pdf(1)), "application/pdf")
        call(main, "giniImport")
        val (analysis, request) = follow(main, AnalysisAppCompatActivity::class.java)
        answer(main, request, analysis)
        results.clear()

        call(main, "showNoResultsError")
        val (screen, screenRequest) = follow(main, PDFErrorActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.gc_formats_list)!!
        val texts = (0 until list.childCount).map { (list.getChildAt(it) as? TextView ?: list.getChildAt(it).findViewById<TextView>(R.id.gc_format_info_item_label)!!).text.toString() }
        assertEquals(listOf(R.string.gc_tipps_pdf, R.string.gc_pdf_invoice, R.string.gc_pdf_native, R.string.gc_pdf_scanned).map { app.getString(it) }, texts)
        screen.findViewById<View>(R.id.pdf_error_exit_button)!!.performClick()
        answer(main, screenRequest, screen)
        assertTrue(results.isEmpty())
    }

    @Test
    fun sharingActionsAnswerAsTheCodeSays() {
        val main = share(file("photo.png", png(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))), "image/png")
        call(main, "setSharingCallback")
        call(main, "listenDocument")
        assertEquals(listOf(PluginResult.Status.NO_RESULT.ordinal), results.map { it.status })
        call(main, "checkIntent")
        assertEquals(PluginResult.Status.OK.ordinal, results.last().status)
        results.clear()

        call(main, "clearIntent")
        assertEquals(PluginResult.Status.NO_RESULT.ordinal, results.removeAt(0).status)
        assertNull(main.intent.action)
        call(main, "checkIntent")
        assertTrue(results.isEmpty())
        call(main, "giniImport")
        assertEquals(PluginResult.Status.ERROR.ordinal, results.single().status)
    }
}
