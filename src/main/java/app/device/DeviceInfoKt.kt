package app.device

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import resources.BoolRes
import java.util.Locale

/**
 * Attempts to read the installed app's version name.
 *
 * Any exception results in `null` so that the caller can fall back to defaults.
 */
fun readAppVersion(context: Context?): String? {
    return try {
        // API 33 adds the PackageInfoFlags overload; older releases only accept int flags, and
        // that form is deprecated on newer ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context
                ?.packageManager
                ?.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
                ?.versionName
        } else {
            @Suppress("DEPRECATION")
            context
                ?.packageManager
                ?.getPackageInfo(context.packageName, 0)
                ?.versionName
        }
    } catch (e: Exception) {
        // Covers NameNotFoundException and any other lookup failure, so callers see null, never a
        // crash.
        null
    }
}

/**
 * Collects device-specific metadata without doing any network access.
 */
fun collectDeviceInfo(
    context: Context?,
    skipIp: Boolean,
): DeviceInformation? {
    // Without a context nothing can be read, so no partial record is built.
    if (context == null) return null

    // Absent values become empty strings, so every string field is always present.
    return DeviceInformation(
        appName = AppName(context.packageName ?: ""),
        appVersion = AppVersion(readAppVersion(context) ?: ""),
        deviceManufacturer = DeviceManufacturer(Build.MANUFACTURER ?: ""),
        deviceModel = DeviceModel(Build.MODEL ?: ""),
        deviceType = detectDeviceType(context),
        ipAddress = if (skipIp) null else IpAddress(),
        locale = AppLocale(Locale.getDefault().toString()),
        operatingSystemName = OperatingSystem.ANDROID,
    )
}

/**
 * Determines the device type from a boolean resource flag.
 */
fun detectDeviceType(context: Context?): DeviceType =
    try {
        // A null context or missing resources counts as not a tablet.
        val isTablet =
            context
                ?.resources
                ?.getBoolean(BoolRes.isTablet)
                ?: false

        if (isTablet) DeviceType.TABLET else DeviceType.SMARTPHONE
    } catch (e: Exception) {
        // getBoolean throws when the resource is missing; smartphone is the fallback.
        DeviceType.SMARTPHONE
    }
