package eu.talvarix.seg.core.asn1

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Build
import app.signature.AppSignatureLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GetInstallerPackageNameMode
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import jdk.security.jarsigner.JarSigner

/** RootDetector's tamper checks on the device Robolectric plays, one matrix row per category. */
@RunWith(RobolectricTestRunner::class)
class TamperChecksTest {

    @get:Rule val tmp = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()

    private fun matrix() = Array(5) { BooleanArray(64) }

    private fun tamper(): Array<BooleanArray> = matrix().also { RootDetector.getTamperResult(it, app) }

    private fun emulatorRow(): BooleanArray = BooleanArray(16).also { EmulatorDetector.runChecks(it, 0, app) }

    private fun phoneBuild() {
        ShadowBuild.setBoard("oriole"); ShadowBuild.setBrand("google"); ShadowBuild.setDevice("oriole")
        ShadowBuild.setHardware("oriole"); ShadowBuild.setModel("Pixel 6"); ShadowBuild.setProduct("oriole")
        ShadowBuild.setManufacturer("Google")
        ReflectionHelpers.setStaticField(Build::class.java, "BOOTLOADER", "slider-1.2")
    }

    @Test
    fun thisBuildIsReportedAsModifiedAheadOfEveryOtherFinding() {
        // office_competence holds no release hash, so the APK's own hash never matches it
        val m = matrix()
        assertEquals(4, RootDetector.getTamperResult(m, app))
        assertTrue(m[0][0])
    }

    @Test
    fun debuggableFlagFillsTheDebugRow() {
        assertFalse(tamper()[1][0])
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertTrue(tamper()[1][0])
    }

    @Test
    @GetInstallerPackageNameMode(GetInstallerPackageNameMode.Mode.REALISTIC)
    fun emulatorRowReportsTheBuildAndTheSdkProduct() {
        // Robolectric's own Build values are an emulator's
        assertTrue(tamper()[2].any { it })
        assertEquals("E05-", EmulatorDetector.detectionTrace)

        phoneBuild()
        assertFalse(emulatorRow().any { it })
        assertEquals("", EmulatorDetector.detectionTrace)

        ShadowBuild.setProduct("sdk_gphone_x86")
        val m = tamper()
        assertTrue(m[2][0])
        assertFalse(m[2].drop(1).any { it })
        assertTrue(RootDetector.trace.endsWith("E01-"))
    }

    @Test
    fun installerCheckIsSkippedOnNokiaFromApi28() {
        // Robolectric's default installer lookup never throws, so the package counts as present
        phoneBuild()
        assertTrue(emulatorRow()[7])
        ShadowBuild.setManufacturer("Nokia")
        assertFalse(emulatorRow()[7])
    }

    @Test
    fun testKeysAndARootManagerMarkTheDeviceRooted() {
        // row 4: build tags at 0, then su file, su binary, 7 root apps, 8 other apps, root managers from 18
        var m = tamper()
        assertFalse(m[4][0] || m[4][18])

        ShadowBuild.setTags(PayloadDecoder.decode(RootDetector.encodedBuildAndPaths[0]))
        shadowOf(app.packageManager).installPackage(
            PackageInfo().apply { packageName = PayloadDecoder.decode(RootDetector.encodedRootManagerApps[0]) })
        m = matrix()
        assertTrue(RootDetector.isDeviceRooted2(m, app))
        assertTrue(m[4][0])
        assertTrue(m[4][18])
        assertFalse(m[4][19])
    }

    private fun keyAndCert(): Pair<PrivateKey, X509Certificate> {
        val file = File(tmp.newFolder(), "k.p12")
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val made = ProcessBuilder(keytool, "-genkeypair", "-keystore", file.path, "-storetype", "PKCS12",
            "-storepass", "secret1", "-alias", "k", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=test",
            "-validity", "10").redirectErrorStream(true).start().run { inputStream.readBytes(); waitFor() }
        assertEquals(0, made)
        val store = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, "secret1".toCharArray()) } }
        return store.getKey("k", "secret1".toCharArray()) as PrivateKey to store.getCertificate("k") as X509Certificate
    }

    private fun signedApk(name: String, dex: ByteArray, key: Pair<PrivateKey, X509Certificate>): File {
        val unsigned = tmp.newFile("$name-unsigned.apk")
        ZipOutputStream(unsigned.outputStream()).use { it.putNextEntry(ZipEntry("classes.dex")); it.write(dex); it.closeEntry() }
        val apk = File(tmp.root, "$name.apk")
        val path = CertificateFactory.getInstance("X.509").generateCertPath(listOf(key.second))
        ZipFile(unsigned).use { zip -> apk.outputStream().use { JarSigner.Builder(key.first, path).build().sign(zip, it) } }
        return apk
    }

    @Test
    fun apkHashCoversTheSigningCertificateAndTheDex() {
        val key = keyAndCert()
        val apk = signedApk("a", ByteArray(300) { it.toByte() }, key)
        // the certificate's hash, then the dex entry's CRC, compressed size and size, hashed together
        val cert = key.second.encoded
        val dex = ZipFile(apk).use { it.getEntry("classes.dex") }
        val parts = Fnv1aHasher.hash(cert, 0, cert.size) + dex.crc + dex.compressedSize + dex.size
        val bytes = parts.toByteArray()
        val expected = java.lang.Long.toHexString(Murmur64Hasher.hash(bytes, bytes.size) and 0xffffffffL)

        assertTrue(ApkSignatureVerifier.verifySignature(apk.path, expected))
        assertFalse(ApkSignatureVerifier.verifySignature(signedApk("b", ByteArray(300) { 1 }, key).path, expected))
        assertFalse(ApkSignatureVerifier.verifySignature(signedApk("c", ByteArray(300) { it.toByte() }, keyAndCert()).path, expected))

        assertFalse(ApkSignatureVerifier.verifySignature(tmp.newFile("not-a-zip.apk").path, expected))
        assertEquals("D01", ApkSignatureVerifier.lastError)
    }

    @Test
    fun appSignatureIsDescribedFromTheSigningCertificate() {
        val cert = keyAndCert().second
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(cert.encoded))
        val out = arrayOfNulls<String>(1)
        AppSignatureLogger().logAppSignature(app, out)
        assertTrue(out[0]!!.contains(cert.subjectDN.toString()))
        assertTrue(out[0]!!.contains(cert.serialNumber.toString()))
    }
}
