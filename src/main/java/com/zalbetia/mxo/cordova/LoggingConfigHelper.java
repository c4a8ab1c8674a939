/*
 * Converts between Cordova JSON and MxoSdk's logging configuration and exposes a get action and a
 * set action for it. fromArgs builds a configuration from a JSON object holding "levels" and
 * "components" arrays of names. toJson writes the same two arrays using enum constant names, so
 * the get action's output can be fed back to the set action. registerActions adds both actions to
 * MXOCordovaPlugin.
 */
package com.zalbetia.mxo.cordova;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callbacks.ErrorCallback;
import callbacks.SuccessCallback;
import app.interactions.MxoSdk;
import logwriter.Component;
import logwriter.Level2;
import app.logging2.LoggingConfig;
import lombok.SneakyThrows;
import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoggingConfigHelper {
  /**
   * Builds a logging configuration from the first argument; a missing list keeps the current values.
   */
  @SneakyThrows
  static LoggingConfig fromArgs(@NonNull CordovaArgs args) {
    // A first argument that is not a JSON object gives null, which
    // SetLoggingConfigAction.parseArgs returns unchanged.
    final JSONObject config = args.optJSONObject(0);
    if (config == null) return null;

    final LoggingConfig currentConfig = MxoSdk.getLoggingConfiguration();
    // The builder starts empty rather than from the current configuration, so current values reach
    // the result only through the two fallback branches below.
    final LoggingConfig.LoggingConfigBuilder builder = new LoggingConfig.LoggingConfigBuilder();

    {
      final JSONArray loggingLevels = config.optJSONArray("levels");
      if (loggingLevels != null) {
        // Names must match a Level2 constant exactly, letter case included. For a two-entry array
        // with one unknown name, one level is added and the other is written to the Android log
        // and dropped. An empty array yields no levels rather than keeping the current ones.
        for (int i = 0; i < loggingLevels.length(); i++) {
          final String levelStr = loggingLevels.getString(i);
          try {
            builder.addLevel(Level2.valueOf(levelStr));
          } catch (IllegalArgumentException | NullPointerException e) {
            Log.e("ZalbetiaMXO", "Unknown component level: " + levelStr + ". Dropping");
          }
        }
      } else if (currentConfig != null) {
        // With no "levels" key the current levels are copied. With neither the key nor a current
        // configuration, the builder's defaults stand.
        builder.setLevels(currentConfig.getLevels().toArray(new Level2[] {}));
      }
    }

    {
      final JSONArray componentList = config.optJSONArray("components");
      if (componentList != null) {
        // Components follow the same rules as levels, matched against Component constant names,
        // and unknown names are logged and dropped.
        for (int i = 0; i < componentList.length(); i++) {
          final String componentStr = componentList.getString(i);
          try {
            builder.addComponent(Component.valueOf(componentStr));
          } catch (IllegalArgumentException | NullPointerException e) {
            Log.e("ZalbetiaMXO", "Unknown component level: " + componentStr + ". Dropping");
          }
        }
      } else if (currentConfig != null) {
        builder.setComponents(currentConfig.getComponents().toArray(new Component[] {}));
      }
    }

    return builder.build();
  }

  @SneakyThrows
  static JSONObject toJson(LoggingConfig config) {
    // Null in gives null out. Otherwise each array lists constant names in the order the
    // configuration's collections iterate.
    if (config == null) return null;

    final JSONObject configJson = new JSONObject();

    JSONArray components = new JSONArray();
    for (Component component : config.getComponents()) {
      components.put(component.name());
    }
    configJson.put("components", components);

    JSONArray levels = new JSONArray();
    for (Level2 level : config.getLevels()) {
      levels.put(level.name());
    }
    configJson.put("levels", levels);
    return configJson;
  }

  static void registerActions() {
    MXOCordovaPlugin.register(new GetLoggingConfigAction());
    MXOCordovaPlugin.register(new SetLoggingConfigAction());
  }

  /**
   * get the current logging configuration
   */
  static class GetLoggingConfigAction extends CordovaApi<Void> {
    GetLoggingConfigAction() {
      super("getLoggingConfiguration");
    }

    private static String describeLogging(JSONObject data) {
      return "Get MXO Logging Configuration: " + data;
    }

    @Override
    protected Void parseArgs(@NonNull CordovaArgs args) throws JSONException {
      return null;
    }

    @Override
    protected void execute(Void __, @NonNull ErrorCallback<String, Throwable> errorCallback, @NonNull SuccessCallback<Object> successCallback) throws JSONException {
      LoggingConfig currentConfig = MxoSdk.getLoggingConfiguration();
      // The result is null when the SDK returns no configuration, and that null is logged and
      // passed to the success callback.
      final JSONObject logging = toJson(currentConfig);

      sdk.log(null, () -> describeLogging(logging));
      successCallback.accept(logging);
    }
  }

  /**
   * update the current logging configuration
   */
  static class SetLoggingConfigAction extends CordovaApi<LoggingConfig> {
    SetLoggingConfigAction() {
      super("setLoggingConfiguration");
    }

    @Override
    protected LoggingConfig parseArgs(@NonNull CordovaArgs args) throws JSONException {
      return fromArgs(args);
    }

    private static String describeSetLogging(LoggingConfig logging) {
      return "Set MXO Logging Configuration: " + logging;
    }

    @Override
    protected void execute(@Nullable LoggingConfig logging, @NonNull ErrorCallback<String, Throwable> errorCallback, @NonNull SuccessCallback<Object> successCallback) throws JSONException {
      // Applies the parsed configuration, which can be null, before logging it and acknowledging
      // with a null result.
      MxoSdk.setLoggingConfiguration(logging);
      sdk.log(null, () -> describeSetLogging(logging));

      successCallback.accept(null);
    }
  }
}
