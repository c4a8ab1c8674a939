/*
 * Finds the running app's signing certificate, turns it into a short text description, and logs
 * it. logAppSignature reads the package info with its signatures and takes the first signature's
 * bytes. It passes them to describeCertificate, which parses them as a certificate and appends its
 * subject, issuer and serial number. The description is stored in slot 0 of the caller's array and
 * logged, then the raw bytes are logged again as one Base64 line. The tag and all label strings
 * are produced by StringDecoder at run time.
 */
package app.signature;

import common.Logger2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import util.base64.Base642;

import eu.talvarix.seg.core.asn1.StringDecoder;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AppSignatureLogger {
    /**
     * Both constants are decoded once, when the class initializes; TEXT_TAG is the tag used for
     * each logged exception.
     */
    private static final String TEXT_TAG = StringDecoder.decode("55102E");
    private static final String SIGNATURE_FORMATTER = StringDecoder.decode("761A2214677A541E31766F2E");
    /**
     * Logs the signature of the application and stores its description in the passed array.
     */
    public void logAppSignature(Context pContext, String[] pSignaturesOutput) {

        // Get the apps package info.
        PackageInfo lPackageInfo = null;
        try {
            // If the lookup throws NameNotFoundException, the exception is logged and lPackageInfo
            // stays null, so the else branch below runs.
            lPackageInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logException(TEXT_TAG, e);
        }
        // Only the first signature is used; when there is no package info or the array is empty,
        // the output array is left untouched.
        if (lPackageInfo != null && lPackageInfo.signatures.length > 0) {

            // And get the signature.
            byte[] lSignature = lPackageInfo.signatures[0].toByteArray();

            // Describe the signing certificate.
            String lSignatureMessage = describeCertificate(lSignature);
            // The caller must supply an array of length at least 1; only index 0 is ever written.
            pSignaturesOutput[0] = lSignatureMessage;
            Logger2.log(SIGNATURE_FORMATTER + lSignatureMessage);

            // Write full signature as b64
            String lSignatureAsB64 = new String(Base642.encode(lSignature, false));
            // Passing false gives a single unbroken line of 4 characters per 3 bytes, rounded up,
            // so 700 bytes become 234 groups, or 936 characters.
            Logger2.log(lSignatureAsB64);

        } else {
            Logger2.log(StringDecoder.decode("7E076D1D264454"));
        }
    }

    /**
     * A null input returns a fixed decoded text. If parsing throws CertificateException, that
     * happens before anything is appended, so the caller receives an empty string and still stores
     * and logs it.
     */
    private String describeCertificate(byte[] pCertificate) {

        if (pCertificate == null) {
            return StringDecoder.decode("5E1D2115");
        }
        ByteArrayInputStream lCertificateStream = new ByteArrayInputStream(pCertificate);
        StringBuilder lSignatureMessageBuilder = new StringBuilder();
        try {
            // The factory type comes from a decoded string, and the result is cast to
            // X509Certificate.
            X509Certificate c = (X509Certificate) CertificateFactory.getInstance(StringDecoder.decode("685D7D40")).generateCertificate(lCertificateStream);
            lSignatureMessageBuilder.append(StringDecoder.decode("730D3F0D2E565C0B313856604646265A0B44207952"));
            lSignatureMessageBuilder.append(c.getSubjectDN());
            lSignatureMessageBuilder.append(StringDecoder.decode("6C06"));
            lSignatureMessageBuilder.append(StringDecoder.decode("730D3F0D2E565C0B313856605C4037450B556E63"));
            lSignatureMessageBuilder.append(c.getIssuerDN());
            lSignatureMessageBuilder.append(StringDecoder.decode("6C06"));
            lSignatureMessageBuilder.append(StringDecoder.decode("730D3F0D2E565C0B31385660465636590F4B742D072D012E267211"));
            lSignatureMessageBuilder.append(c.getSerialNumber());
            lSignatureMessageBuilder.append(StringDecoder.decode("6C06"));
            // Each field is preceded by its own decoded label and followed by the same decoded
            // separator, and the separator is appended a second time at the end.
            lSignatureMessageBuilder.append(StringDecoder.decode("6C06"));

        } catch (CertificateException e) {
            Logger2.logException(TEXT_TAG, e);
        }

        return lSignatureMessageBuilder.toString();
    }

}
