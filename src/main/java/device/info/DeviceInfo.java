package device.info;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import encoding.Encoder;
import eb.SecureStorage;
import eb.StorageKey;
import util.hex.HexUtil;
import app.core.AuthorizationAction;

public class DeviceInfo {

    /**
     * Set once by getUuid and reused for the life of the process; null means it has not been
     * loaded yet.
     */
    public static String cachedUuid = null;
    public static final String uuidKey = HexUtil.decodeHexString("79261E2D067C792904057C0E6A7A00");


    /**
     * Returns the default locale's string form, or an empty string if reading it throws.
     */
    public static String getLocale() {
        String locale = "";

        try {
            locale = Locale.getDefault().toString();
        } catch (Exception ignored) {}

        return locale;
    }

    public static String getAndroidId(final Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // Only the Encoder.encode form of ANDROID_ID leaves this method.
        androidId = Encoder.encode(androidId);
        return androidId;
    }

    /**
     * Returns the installation UUID:
     * if it has not been generated yet, a new one is generated, encoded and stored,
     * else it is read from the secure storage.
     */
    public static synchronized String getUuid(final ContextWrapper context) {
        // Only the first successful call touches storage; later calls return the cached value
        // under the class lock.
        if (cachedUuid == null) {
            // retrieve from preferences
            boolean checkInPrefs;

            final SecureStorage storage = new SecureStorage(context);
            // A missing entry is seeded with an empty string, so the following get has a stored
            // value to read.
            checkInPrefs = storage.get(StorageKey.SECURE_LIBRARY_CORE) == null;
            if (checkInPrefs) {
                storage.put(StorageKey.SECURE_LIBRARY_CORE, "");
            }

            String settingsInPrefs = storage.get(StorageKey.SECURE_LIBRARY_CORE);
            JSONObject settings = null;

            try {
                settings = new JSONObject();
                // An empty stored value leaves settings as a fresh empty object and a new UUID is
                // made.
                checkInPrefs = AuthorizationAction.isNotEmpty(settingsInPrefs);

                if (checkInPrefs) {
                    settings = new JSONObject(settingsInPrefs);
                }

                if (settings.has(uuidKey)) {
                    cachedUuid = settings.getString(uuidKey);
                } else {
                    // The UUID is stored already encoded, so the stored form and the returned form
                    // are the same.
                    cachedUuid = Encoder.encode(UUID.randomUUID().toString());
                    settings.put(uuidKey, cachedUuid);

                    settingsInPrefs = settings.toString();
                }

            } catch (JSONException ignored) {}

            // Runs on every path. If the stored text is not valid JSON, cachedUuid stays null, the
            // old text is written back and the next call tries again.
            storage.put(StorageKey.SECURE_LIBRARY_CORE, settingsInPrefs);
        }

        return cachedUuid;
    }

    /**
     * An exception while reading Build fields leaves the object without any keys; it is never
     * null.
     */
    public static JSONObject getBuildInfo() {
        JSONObject object = new JSONObject();
        int sdkInt = 0;

        String CODENAME = "";

        String INCREMENTAL = "";

        String RELEASE = "";

        String SECURITY_PATCH = "";

        String BASE_OS = "";

        int PREVIEW_SDK_INT = 0;

        String RELEASE_OR_CODENAME = "";

        try {
            SECURITY_PATCH = Build.VERSION.SECURITY_PATCH;
            BASE_OS = Build.VERSION.BASE_OS;
            PREVIEW_SDK_INT = Build.VERSION.PREVIEW_SDK_INT;

            // RELEASE_OR_CODENAME exists only from API 30 (R); older devices send an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                RELEASE_OR_CODENAME = Build.VERSION.RELEASE_OR_CODENAME;
            }

            CODENAME = Build.VERSION.CODENAME;
            INCREMENTAL = Build.VERSION.INCREMENTAL;
            RELEASE = Build.VERSION.RELEASE;
            sdkInt = Build.VERSION.SDK_INT;


            object.put(HexUtil.decodeHexString("420D21"), RELEASE);
            object.put(HexUtil.decodeHexString("43183B"), SECURITY_PATCH);
            object.put(HexUtil.decodeHexString("430C26"), sdkInt);

            object.put(HexUtil.decodeHexString("59062E"), INCREMENTAL);
            object.put(HexUtil.decodeHexString("520922"), BASE_OS);
            object.put(HexUtil.decodeHexString("401B24"), PREVIEW_SDK_INT);
            object.put(HexUtil.decodeHexString("42072E"), RELEASE_OR_CODENAME);
            object.put(HexUtil.decodeHexString("530729"), CODENAME);

        } catch (Exception ignored) {}

        return object;
    }
}
