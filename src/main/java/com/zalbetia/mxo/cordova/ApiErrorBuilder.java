/*
 * Collects the API name, cause text and message of a failed call and turns them into a JSON object
 * with keys apiName, cause and message; any value left unset keeps its default.
 */
package com.zalbetia.mxo.cordova;

import androidx.annotation.Nullable;

import org.json.JSONObject;

class ApiErrorBuilder {
  private String apiName = "Unknown Api.";
  private String cause = "Unknown cause.";
  private String message = "";

  static ApiErrorBuilder create() {
    return new ApiErrorBuilder();
  }

  ApiErrorBuilder setApiName(String apiName) {
    this.apiName = apiName;
    return this;
  }

  public ApiErrorBuilder setMessage(@Nullable String message) {
    if (message != null) {
      this.message = message;
    }

    return this;
  }

  /**
   * Keeps only the throwable's localized message, so a null throwable or one without a message
   * leaves the default cause.
   */
  public ApiErrorBuilder setCause(@Nullable Throwable cause) {
    final String localizedMessage = cause != null ? cause.getLocalizedMessage() : null;
    if (localizedMessage != null) {
      this.cause = localizedMessage;
    }

    return this;
  }

  /**
   * Returns null instead of throwing if building the object fails.
   */
  JSONObject toJson() {
    try {
      final JSONObject obj = new JSONObject();
      obj.put("apiName", apiName);
      obj.put("cause", cause);
      obj.put("message", message);
      return obj;
    } catch (Throwable e) {
      return null;
    }
  }
}
