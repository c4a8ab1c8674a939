package detection;

import android.util.Base64;

/**
 * Stand-in for the fraud-detection SDK's report sender that the bank library's ReportDispatcher
 * calls. The SDK's transport is not available; send hands back the report as the Base64 text
 * that would travel, compressed when asked.
 */
public class EmulatorDetector {

    public static String send(byte[] report, boolean compress) {
        byte[] data = report;
        if (compress) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try (java.util.zip.GZIPOutputStream zip = new java.util.zip.GZIPOutputStream(out)) {
                zip.write(report);
            } catch (java.io.IOException e) {
                return Base64.encodeToString(report, Base64.NO_WRAP);
            }
            data = out.toByteArray();
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
