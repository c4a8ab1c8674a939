/*
 * Bridges the Cordova identity-transfer calls to MxoSdk: registerActions adds four named actions
 * to MXOCordovaPlugin, and each action turns its Cordova arguments into a typed value in
 * parseArgs, which execute then receives. Setting the configuration merges the incoming JSON into
 * the SDK's current configuration, and reading it writes the configuration back to JSON with its
 * URI lists as strings. The two URL actions take one URL string argument and pass it to the SDK,
 * either to generate a transfer URL or to process a deep link. Failures from those SDK calls are
 * reported through the error callback.
 */
package com.zalbetia.mxo.cordova;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callbacks.ErrorCallback;
import callbacks.SuccessCallback;
import app.interactions.MxoSdk;
import lombok.SneakyThrows;
import identity.config.IdentityTransferConfig;
import identity.config.TransferMatcher;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class IdentityTransferSupport {

  /**
   * Reads the first argument as a URL. A null or empty string gives null, and a malformed one is
   * rethrown wrapped in a RuntimeException, so no partial result comes back.
   */
  @Nullable
  @SneakyThrows
  static URL parseUrlArg(@NonNull CordovaArgs args) {
    @Nullable String urlString = args.optString(0);
    if (urlString == null || urlString.isEmpty()) return null;

    try {
      return new URL(urlString);
    } catch (MalformedURLException exception) {
      throw new RuntimeException(exception);
    }
  }

  /**
   * Writes disableIdentityTransfer, excludeList and includeList, and both lists are present even
   * when empty. Only URI matchers are written, as their URI text, so a list holding one URI
   * matcher and one matcher of another kind becomes a one-element array.
   */
  @Nullable
  @SneakyThrows
  static JSONObject buildConfigJson(@Nullable IdentityTransferConfig identityTransferConfig) {
    if (identityTransferConfig == null) return null;

    final JSONObject configJson = new JSONObject();
    configJson.put("disableIdentityTransfer", identityTransferConfig.getDisableIdentityTransfer());

    final JSONArray excludeList = new JSONArray();
    configJson.put("excludeList", excludeList);
    if (identityTransferConfig.getExcludeList() != null) {
      for (TransferMatcher matcher : identityTransferConfig.getExcludeList()) {
        if (!(matcher instanceof TransferMatcher.UriTransferMatcher)) continue;
        excludeList.put(((TransferMatcher.UriTransferMatcher) matcher).getUri().toString());
      }
    }

    final JSONArray includeList = new JSONArray();
    configJson.put("includeList", includeList);
    if (identityTransferConfig.getIncludeList() != null) {
      for (TransferMatcher matcher : identityTransferConfig.getIncludeList()) {
        if (!(matcher instanceof TransferMatcher.UriTransferMatcher)) continue;
        includeList.put(((TransferMatcher.UriTransferMatcher) matcher).getUri().toString());
      }
    }

    return configJson;
  }

  /**
   * Expects each element to be an object whose "value" is a URI string. An element that is not an
   * object, or that lacks the key, makes getJSONObject or getString throw JSONException, which
   * escapes through SneakyThrows. A null array returns null so the caller keeps its current list,
   * while an empty array returns an empty set that replaces it.
   */
  @Nullable
  @SneakyThrows
  static Set<TransferMatcher> toUriSet(@Nullable JSONArray jsonArray) {
    if (jsonArray == null) return null;

    final Set<TransferMatcher> uris = new HashSet<>(jsonArray.length());
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject jsonObject = jsonArray.getJSONObject(i);
      String stringUri = jsonObject.getString("value");

      // Empty strings are skipped without the log entry that unparseable URIs get.
      if (stringUri.isEmpty()) {
        continue;
      }

      try {
        URI uri = new URI(stringUri);
        uris.add(new TransferMatcher.UriTransferMatcher(uri));
      } catch (URISyntaxException e) {
        // Values that are not URIs are logged and dropped
        SdkProvider.get().log(e, IdentityTransferSupport::invalidUriMessage);
      }

    }
    return uris;
  }

  /**
   * Registers one instance of each of the four actions defined below.
   */
  static void registerActions() {
    MXOCordovaPlugin.register(new SetIdentityConfigAction());
    MXOCordovaPlugin.register(new GetIdentityConfigAction());
    MXOCordovaPlugin.register(new GenerateUrlAction());
    MXOCordovaPlugin.register(new DeepLinkAction());
  }

  private static String invalidUriMessage() {
    return "MXO Identity Transfer Matcher Non URI value. Dropping.";
  }

  static class SetIdentityConfigAction extends CordovaApi<IdentityTransferConfig> {
    public SetIdentityConfigAction() {
      super("setIdentityTransferConfiguration");
    }

    @Override
    protected IdentityTransferConfig parseArgs(@NonNull CordovaArgs args) throws JSONException {
      @Nullable JSONObject identityConfigData = args.optJSONObject(0);
      // A missing first argument, or one that is not a JSON object, yields null instead of a
      // configuration.
      if (identityConfigData == null) return null;

      // Starting from the SDK's current configuration lets every field absent from the JSON keep
      // its present value. With no current configuration, the builder's defaults apply instead.
      final IdentityTransferConfig currentConfig = MxoSdk.getIdentityTransferConfiguration();

      final IdentityTransferConfig.IdentityTransferConfigBuilder builder;
      if (currentConfig != null) {
        builder = currentConfig.toBuilder();
      } else {
        builder = new IdentityTransferConfig.IdentityTransferConfigBuilder();
      }

      {
        // The key itself is the fallback, so it marks a missing value
        String identityTransferConfig = identityConfigData.optString("disableIdentityTransfer", "disableIdentityTransfer");
        if (!identityTransferConfig.equals("disableIdentityTransfer")) {
          // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" sets true while
          // "yes" or "1" sets false. A JSON boolean reaches this point as its string form.
          builder.disableIdentityTransfer(Boolean.valueOf(identityTransferConfig));
        }
      }

      {
        // An absent excludeList leaves the inherited list in place, whereas an empty array sets it
        // to an empty set.
        final Set<TransferMatcher> excludeList = IdentityTransferSupport.toUriSet(identityConfigData.optJSONArray("excludeList"));
        if (excludeList != null) builder.excludeList(excludeList);
      }

      {
        final Set<TransferMatcher> includeList= IdentityTransferSupport.toUriSet(identityConfigData.optJSONArray("includeList"));
        if (includeList != null) builder.includeList(includeList);
      }

      return builder.build();
    }

    private static String describeSetConfig(IdentityTransferConfig args) {
      return "Set identity transfer configuration: " + args;
    }

    @Override
    protected void execute(@Nullable IdentityTransferConfig args,
                           @NonNull ErrorCallback<String, Throwable> errorCallback, @NonNull SuccessCallback<Object> successCallback) throws JSONException {
      // The configuration is applied before the log entry and the success callback, and the
      // callback carries null because there is no result value.
      MxoSdk.setIdentityTransferConfiguration(args);
      sdk.log(null, () -> describeSetConfig(args));
      successCallback.accept(null);
    }
  }

  static class GetIdentityConfigAction extends CordovaApi<Void> {
    public GetIdentityConfigAction() {
      super("getIdentityTransferConfiguration");
    }

    @Override
    protected Void parseArgs(@NonNull CordovaArgs args) throws JSONException {
      return null;
    }

    private static String describeConfig(IdentityTransferConfig identityTransferConfig) {
      return "MXOIdentityTransferConfiguration: " + identityTransferConfig;
    }

    @Override
    protected void execute(Void __,
                           @NonNull ErrorCallback<String, Throwable> errorCallback, @NonNull SuccessCallback<Object> successCallback) throws JSONException {
      final IdentityTransferConfig currentIdentityTransferConfig = MxoSdk.getIdentityTransferConfiguration();
      sdk.log(null, () -> describeConfig(currentIdentityTransferConfig));

      // buildConfigJson returns null when the SDK has no configuration, so the success callback
      // can receive null.
      final JSONObject responseData = IdentityTransferSupport.buildConfigJson(currentIdentityTransferConfig);
      successCallback.accept(responseData);
    }
  }

  static class GenerateUrlAction extends CordovaApi<URL> {
    public GenerateUrlAction() {
      super("generateIdentityTransferUrl");
    }

    @Override
    protected URL parseArgs(@NonNull CordovaArgs args) throws JSONException {
      // An empty first argument yields a null URL here.
      return IdentityTransferSupport.parseUrlArg(args);
    }

    @Override
    protected void execute(URL url,
                           @NonNull ErrorCallback<String, Throwable> errorCallback, @NonNull SuccessCallback<Object> successCallback) throws JSONException {
      try {
        final URL generatedUrl = MxoSdk.generateIdentityTransferUrl(url, true);
        if (generatedUrl != null) {
          successCallback.accept(generatedUrl.toString());
        } else {
          // A null URL from the SDK is reported as an error with no throwable attached.
          errorCallback.accept("Generated URL was null.", null);
        }
      } catch (Throwable e) {
        // Any exception from the SDK call is caught and reported with this message and the
        // throwable, so it never leaves execute.
        errorCallback.accept("Error generating identity transfer url.", e);
      }
    }
  }

  static class DeepLinkAction extends CordovaApi<URL> {
    public DeepLinkAction() {
      super("processDeepLink");
    }

    @Override
    protected URL parseArgs(@NonNull CordovaArgs args) throws JSONException {
      return IdentityTransferSupport.parseUrlArg(args);
    }

    @Override
    protected void execute(URL url,
                           @NonNull ErrorCallback<String, Throwable> errorCallback, @NonNull SuccessCallback<Object> successCallback) throws JSONException {
      try {
        // A null URL from an empty argument fails here with NullPointerException, and a URL that
        // is not a valid URI throws URISyntaxException; both are caught and reported through the
        // error callback below.
        URI uri = url.toURI();
        MxoSdk.processDeepLink(uri);
        successCallback.accept(null);
      } catch (Throwable e) {
        errorCallback.accept("Error processing deeplink.", e);
      }
    }
  }
}
