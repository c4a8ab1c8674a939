package eu.talvarix.seg.core.asn1;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import common.Logger2;

/** This class contains methods that will attempt to detect an emulator-environment **/
final class EmulatorDetector {


    /**
     * Entries are used by index below, and some indexes serve two checks; reordering or inserting
     * entries changes what each check compares against.
     */
    private static final String[] encodedIndicators = new String[] {
            "045D784C7602005D657902",
            "055C7E4B76090D5F66790773070274",
            "00587D4977000558607C0370050374",
            "541D201C361F410D3B2F5C331A45215441",
            "551824091845580D21634525511C",
            "5F1B630C2A55443737395125516C275F024B352E2D2301223867535C420E4C4455444B4266",
            "550B2C0B336F4005353D1C334C406B",
            "4318220B371D4005353D1C2E5C516B5D0B53273A016F",
            "581B241F235C5A0F",
            "541D201C361E561E236247295B5A",
            "4318220B371D4005353D1D2343406A4407493D",
            "43112812295954057E3B5B6E405E2141",
            "511A281426536A0D3B2D556E53406A45034225",
            "491C240A29555137342F5F6E53406A45034225",
            "420D2918285C41073F2E1D2F47",
            "550C2214335F5A0A7E2341",
            "551A2C0E234254007E2341",
            "541D201C361E51013F3E572E541D2855005531285C2F11",
            "430D211E6945580D21625F255B41215B404826",
            "45052808695C50062229586E5A41",
            "550B240F22541B1C3339572F47436A5F1C",
            "5C0D29162A1E410B25285C32451D2B42",
            "55052C176944561D342341301B5C36",
            "5F0621182E42501B7E2341",
            "431A280F2E4251472938476F565C364041",
            "44062418131E580D243F4A331B582D46024630",
            "43013E002B515B09203C526E52412B",
            "5E1F22172C5E40",
            "53013F1C295552",
            "5B0C3E",
            "065D784C7602005D657902",
            "085D784C7602005D657902",
            "005E784C7602005D657902",
            "025E784C7602005D657902",
            "045E784C7602005D657902",
            "065E784C7602005D657902",
            "085E784C7602005D657902",
            "005F784C7602005D657902",
            "025F784C7602005D657902",
            "045F784C7602005D657902",
            "065F784C7602005D657902",
            "085F784C7602005D657902",
            "0050784C7602005D657902",
            "0250784C7602005D657902",
            "0450784C7602005D657902",
            "00587D4977000558607C0572050277",
            "5401220B235E54"
    };

    /**
     * Decoded once when the class is initialised, so a decode failure here stops the whole class
     * from loading.
     */
    private static final String[] knownPhoneNumbers = {
            PayloadDecoder.decode(encodedIndicators[0]),
            PayloadDecoder.decode(encodedIndicators[30]),
            PayloadDecoder.decode(encodedIndicators[31]),
            PayloadDecoder.decode(encodedIndicators[32]),
            PayloadDecoder.decode(encodedIndicators[33]),
            PayloadDecoder.decode(encodedIndicators[34]),
            PayloadDecoder.decode(encodedIndicators[35]),
            PayloadDecoder.decode(encodedIndicators[36]),
            PayloadDecoder.decode(encodedIndicators[37]),
            PayloadDecoder.decode(encodedIndicators[38]),
            PayloadDecoder.decode(encodedIndicators[39]),
            PayloadDecoder.decode(encodedIndicators[40]),
            PayloadDecoder.decode(encodedIndicators[41]),
            PayloadDecoder.decode(encodedIndicators[42]),
            PayloadDecoder.decode(encodedIndicators[43]),
            PayloadDecoder.decode(encodedIndicators[44])
    };

    private static final String[] knownDeviceIds = {
            PayloadDecoder.decode(encodedIndicators[2])
    };

    private static final String[] knownSubscriberIds = {
            PayloadDecoder.decode(encodedIndicators[45])
    };

    private static final String[] emulatorFiles = {
            PayloadDecoder.decode(encodedIndicators[3]),
            PayloadDecoder.decode(encodedIndicators[4])
    };

    /**
     * Same entry as knownPhoneNumbers[0].
     */
    private static final String[] qemuSignatures = {
            PayloadDecoder.decode(encodedIndicators[0])
    };

    /**
     * Reset at the start of each runChecks, and every hit appends a code such as "E05-". It is
     * static and unsynchronised, so overlapping runs mix their codes.
     */
    public static String detectionTrace = "";

    /**
     * Records ten checks in this fixed order through RootDetector.recordResult and returns the
     * position it hands back; changing the order moves each check's slot in results.
     */
    public static int runChecks(boolean[] results, int pos, Context context) {
        int localPos;

        detectionTrace = "";

        localPos = pos;
        localPos = RootDetector.recordResult(hasKnownDeviceId(context), results, localPos);
        // Always records false; it keeps its slot so the later checks stay at the same positions.
        localPos = RootDetector.recordResult(isCheckDisabled(context), results, localPos);
        localPos = RootDetector.recordResult(hasKnownSubscriberId(context), results, localPos);
        localPos = RootDetector.recordResult(hasEmulatorBuildProps(context), results, localPos);
        localPos = RootDetector.recordResult(hasKnownPhoneNumber(context), results, localPos);
        localPos = RootDetector.recordResult(hasEmulatorFiles(), results, localPos);
        localPos = RootDetector.recordResult(hasQemuDriver(), results, localPos);
        localPos = RootDetector.recordResult(hasSuspiciousInstaller(context), results, localPos);
        localPos = RootDetector.recordResult(hasTaintClass(), results, localPos);
        localPos = RootDetector.recordResult(hasTaintMemberVariables(), results, localPos);

        return localPos;
    }

    private static boolean hasSuspiciousInstaller(Context context) {
        // A hit means the installer lookup for this package did not throw; see InstallerChecker.
        String s1 = PayloadDecoder.decode(encodedIndicators[26]);
        if (InstallerChecker.hasInstallerPackage(context, s1)) {
            detectionTrace = detectionTrace + "E11-";
            return true;
        }
        return false;
    }

    private static boolean hasTaintClass() {

        try {
            String s1 = PayloadDecoder.decode(encodedIndicators[25]);
            // Only loading the class is tested, and finding it counts as a hit.
            Class.forName(s1);
            detectionTrace = detectionTrace + "E12-";
            return true;
        } catch (ClassNotFoundException x) {
            Logger2.logException("hasTaintClass: ", x);
        }

        return false;
    }

    private static boolean hasTaintMemberVariables() {
        boolean retValue = false;
        try {
            // getField finds public fields only, so a non-public field with this name does not
            // count.
            Field name = FileDescriptor.class.getField("name");
            Logger2.log(name.getName());
            detectionTrace = detectionTrace + "E13-";
            retValue = true;
        } catch (NoSuchFieldException ignored) {
            Logger2.logException("hasTaintMemberVariables", ignored);
        }

        return retValue;
    }

    private static boolean isCheckDisabled(Context context) {
        // this check is switched off and never reports a finding
        boolean result = false;

        return result;
    }

    private static boolean hasKnownDeviceId(Context context) {
        boolean result = false;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String deviceId;

            // Without READ_PHONE_STATE the check reports false instead of attempting the read.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            Logger2.log("hasKnownDeviceId, getDeviceId");
            deviceId = telephonyManager.getDeviceId();

            if (deviceId != null) {
                for (String known_device_id : knownDeviceIds) {
                    if (known_device_id.equalsIgnoreCase(deviceId)) {
                        detectionTrace = detectionTrace + "E03-";
                        return true;
                    }
                }
            }

        } catch (Throwable x) {
            // Any failure, including a null telephony service, counts as no finding.
            Logger2.logException("hasKnownDeviceId: ", x);
        }

        return result;
    }

    public static boolean hasKnownSubscriberId(Context context) {
        boolean result = false;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String subscriberId;

            if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            Logger2.log("hasKnownImsi, getSubscriberId");
            subscriberId = telephonyManager.getSubscriberId();

            if (subscriberId != null) {
                for (String known_subscriber_id : knownSubscriberIds) {
                    if (known_subscriber_id.equalsIgnoreCase(subscriberId)) {
                        detectionTrace = detectionTrace + "E04-";
                        return true;
                    }
                }
            }

        } catch (Throwable x) {
            Logger2.logException("hasKnownImsi: ", x);
        }

        return result;
    }

    public static boolean hasEmulatorBuildProps(Context context) {
        boolean result = false;

        String board = Build.BOARD;
        String bootloader = Build.BOOTLOADER;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String hardware = Build.HARDWARE;
        String model = Build.MODEL;
        String product = Build.PRODUCT;

        // Each indicator is decoded again on every use, and any single matching property is
        // enough.
        if (PayloadDecoder.decode(encodedIndicators[27]).equals(board) || PayloadDecoder.decode(encodedIndicators[27]).equals(bootloader) ||
                PayloadDecoder.decode(encodedIndicators[28]).equals(brand) || PayloadDecoder.decode(encodedIndicators[28]).equals(device) ||
                PayloadDecoder.decode(encodedIndicators[29]).equals(model) || PayloadDecoder.decode(encodedIndicators[29]).equals(product) ||
                PayloadDecoder.decode(encodedIndicators[8]).equals(hardware)) {
            result = true;
            detectionTrace = detectionTrace + "E05-";
        }

        return result;
    }

    private static boolean hasKnownPhoneNumber(Context context) {
        boolean result = false;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String phoneNumber;

            // Skipped only when all three permissions are missing; any one of them is enough to
            // try the read.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&
                    androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED &&
                    androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            Logger2.log("hasKnownPhoneNumber, getLine1Number");
            phoneNumber = telephonyManager.getLine1Number();

            if (phoneNumber != null) {
                for (String number : knownPhoneNumbers) {
                    if (number.equalsIgnoreCase(phoneNumber)) {
                        detectionTrace = detectionTrace + "E06-";
                        return true;
                    }
                }
            }

        } catch (Throwable x) {
            Logger2.logException("hasKnownPhoneNumber: ", x);
        }

        return result;
    }

    private static boolean hasEmulatorFiles() {
        for (String path : emulatorFiles) {
            File f = new File(path);
            if (f.exists()) {
                detectionTrace = detectionTrace + "E07-";
                return true;
            }
        }

        return false;
    }

    private static boolean hasQemuDriver() {
        File file = new File(PayloadDecoder.decode(encodedIndicators[24]));

        if (file.exists() && file.canRead()) {
            // A file that reports length 0 gives an empty buffer and never matches. A short read
            // leaves the rest of the buffer zero-filled, and it is still searched.
            byte[] buffer = new byte[((int) file.length())];

            try (InputStream inStream = new FileInputStream(file)) {
                int bytes_read = inStream.read(buffer);
                Logger2.log("FindEmulator, hasQEmuDriver: " + bytes_read);
            } catch (Exception e) {
                Logger2.logException("FindEmulator, hasQEmuDriver: ", e);
            }

            String driverData = new String(buffer);

            for (String device : qemuSignatures) {
                if (driverData.contains(device)) {
                    detectionTrace = detectionTrace + "E08-";
                    return true;
                }
            }
        }

        return false;
    }

}
