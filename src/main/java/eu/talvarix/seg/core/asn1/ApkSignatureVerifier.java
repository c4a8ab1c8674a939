/*
 * Checks an APK against an expected hash by building a fingerprint from its archive entries.
 * verifySignature decodes two entry-name patterns and walks every entry once, filling slots of the
 * shared signatureParts array. Slot 0 holds the parsed content of an entry matching the second
 * pattern, and other slots hold metadata of entries matching the first. The non-empty slots are
 * then joined in slot order and passed to Murmur64Hasher for comparison. Any exception turns into
 * false with lastError set.
 */
package eu.talvarix.seg.core.asn1;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import zip.ZipArchive;
import zip.ZipEntry2;
import zip.ZipEntryIterator;

@SuppressLint({"UseValueOf", "DefaultLocale"})
public final class ApkSignatureVerifier {
   // Three parts separated by U+FFFD: part 0 is a common prefix, joined to part 1 or part 2 before
   // decoding to give the two entry-name patterns.
   static String encodedPatterns = "18572450691A6946\ufffd34294B64\ufffd783E4021495737511242376A56";
   // This array is static and is cleared at the start of each call, so slots filled by an
   // earlier call do not remain in the concatenation.
   static String[] signatureParts = new String[32];
   // Set to "D01" when verifySignature fails with an exception, and not reset by a later
   // successful call.
   public static String lastError = "";

   public static boolean verifySignature(String apkPath, String expectedHash) {
      ZipArchive archive = null;
      try {
         Arrays.fill(signatureParts, null);
         String[] decodedPatterns = encodedPatterns.split("\ufffd");
         String apkSigRegex = StringDecoder.decode(decodedPatterns[0] + decodedPatterns[1]);
         String apkSigFileRegex = StringDecoder.decode(decodedPatterns[0] + decodedPatterns[2]);
         archive = new ZipArchive(apkPath);
         ZipEntryIterator entries = archive.entries();

         while(entries.hasNext()) {
            ZipEntry2 entry = entries.next();
            String filename = entry.getName();

            if (filename.matches(apkSigFileRegex)) {
               int entrysize = (int) entry.getSize();
               InputStream entrysIS = archive.getInputStream(entry);
               ByteArrayOutputStream buffer = new ByteArrayOutputStream(entrysize);
               byte[] read = new byte[4096];
               int bytesread;

               try {
                  while ((bytesread = entrysIS.read(read)) != -1) {
                     buffer.write(read, 0, bytesread);
                  }
               } finally {
                  entrysIS.close();
               }

               byte[] entryData = buffer.toByteArray();
               buffer.close();
               // BerParser reads the entry's whole content; a later entry matching the same
               // pattern would overwrite slot 0.
               signatureParts[0] = BerParser.readTextValue(entryData, entryData.length);
            } else if (filename.matches(apkSigRegex)) {
               // The eighth character of the name picks the slot: '.' maps to 1 and a digit maps
               // to its numeric value, so a name with '3' there lands in slot 3.
               char x = filename.charAt(7);
               int ind = ((x == '.') ? 1 : Character.getNumericValue(x));
               // CRC, compressed size and size are concatenated as decimal text, e.g. CRC 123,
               // compressed size 10 and size 20 give "1231020".
               StringBuilder buf = new StringBuilder(Long.toString(entry.getCrc()) + entry.getCompressedSize() + entry.getSize());
               signatureParts[ind] = buf.toString();
            }
         }

         archive.close();
         // Clearing the reference keeps the finally block from closing the archive a second time.
         archive = null;
         StringBuilder toCheck = new StringBuilder();
         // Slot order, not entry order, fixes the concatenation, so the archive's entry order does
         // not change the string that is hashed.
         for(String s : signatureParts) {
            if(s != null && s.length() != 0) {
               toCheck.append(s);
            }
         }
         boolean ret = Murmur64Hasher.matchesOfficeCompetence(toCheck.toString(), expectedHash);
         return ret;
      } catch (Exception ex) {
         lastError = "D01";
      } finally {
         if (archive != null) {
            try {
               archive.close();
            } catch (Exception ignored) {
            }
         }
      }

      return false;
   }
}
