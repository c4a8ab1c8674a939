/*
 * Sends JSON POST requests with a fixed set of headers, and keeps a silent-login token in shared
 * preferences together with its expiry time. The constructor reads the header values and the token
 * lifetime from a JSONObject. setAccessToken stores a token, and getStoredToken returns it only
 * while its expiry lies ahead; setCommonHeaders relies on that check to decide the auth headers.
 * post gathers reply cookies into a CookieManager shared by all instances and puts the status code
 * in a static field read by getResponseCode. That code must therefore be read after post returns
 * and before any instance posts again.
 */
package app.push;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

import tracing.TraceSection;

public class HttpEbmProvider {

    private ContextWrapper context;

    /**
     * Static, so cookies received by one instance are sent by every instance in the process.
     */
    static CookieManager cookieManager = new CookieManager();
    // values sent as request headers
    private String appVersion;
    private String clientTraceId;
    private String deviceId;
    private String hashedId;
    private static SSLSocketFactory sslSocketFactory;

    private int tokenValidityMs; // validity interval of the silent login token

    /**
     * Written by setAccessToken only. getStoredToken reads the expiry from preferences, not from
     * this field.
     */
    private long expiryTimestamp;

    private String accessToken; // short lived access token
    /**
     * Static: holds the status of the latest post made by any instance.
     */
    private static int responseCode;

    public HttpEbmProvider(JSONObject parameters, ContextWrapper context) {

        this.context = context;
        this.appVersion = parameters.optString("appVersion");
        this.clientTraceId = parameters.optString("clientTraceId");
        this.deviceId = parameters.optString("deviceId");
        this.hashedId = parameters.optString("hashedId");
        // optInt falls back to 480000 ms (8 minutes) when the key is missing or not a number. The
        // string fields fall back to "" through optString.
        this.tokenValidityMs = parameters.optInt("silentTokenExpiryInterval", 480000);

    }

    private String getUserAgent() {

        String userAgent = System.getProperty("http.agent");
        Log.i("HttpEBMProvider", "getuserAgent : [" + userAgent + "]");
        return userAgent;
    }

    private void setCommonHeaders(HttpURLConnection conn) {

        conn.setRequestProperty("X-PLATFORM", "ANDROID");
        conn.setRequestProperty("X-CHANNEL", "APP");
        // A new trace id for every request: the 32-bit hash of a random UUID in hex. For example,
        // a hash of -1 becomes "ffffffff", so the id is at most eight characters.
        conn.setRequestProperty("X-REQUEST-TRACE-ID", Integer.toHexString(UUID.randomUUID().hashCode()));
        conn.setRequestProperty("X-APP-VERSION", appVersion);
        conn.setRequestProperty("X-CLIENT-TRACE-ID", clientTraceId);
        conn.setRequestProperty("X-DEVICE-ID", deviceId);
        conn.setRequestProperty("X-HASHED-ID", hashedId);
        String token = getStoredToken();

        // X-AUTH is always sent, and is empty when no valid token exists. Authorization is added
        // only when a token is valid.
        String silentLoginToken = (token != null) ? token : "";
        conn.setRequestProperty("X-AUTH", silentLoginToken);
        if (token != null) {
            conn.setRequestProperty("Authorization", "Bearer " + token);
        }

    }

    public String getStoredToken() {

        // get the access_token of eBM
        SharedPreferences preferences = this.context.getSharedPreferences("eu.fennonex.native.push", 0);
        // Despite the key name, the stored value is the expiry moment, which setAccessToken writes
        // as store time plus tokenValidityMs. A missing key reads as 0, so no token is returned.
        long expiryTimestamp = preferences.getLong("silentLoginTokenTimestamp", 0);
        if (expiryTimestamp > System.currentTimeMillis()) {
            String silentLoginToken = preferences.getString("silentLoginToken", "");
            return silentLoginToken;
        }
        // Only the in-memory token is cleared. The expired entries stay in preferences until the
        // next setAccessToken overwrites them.
        this.accessToken = null;
        return null;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public SSLSocketFactory getSslSocketFactory() throws IOException {

        // Built on first use and then reused by every instance, since the field is static.
        if (sslSocketFactory != null) {
            return sslSocketFactory;
        }

        // trust the CAs of the Android system store
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance
                    (TrustManagerFactory.getDefaultAlgorithm());
            // The keystore must be loaded before use; for AndroidCAStore this loads the system's
            // CA certificates.
            keyStore.load(null);
            tmf.init(keyStore);
            context.init(null, tmf.getTrustManagers(), new SecureRandom());
            sslSocketFactory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Security failures are turned into an IOException with the original as its cause, so
            // callers deal with a single exception type.
            IOException exception = new IOException
                    ("Security exception occured while configuring TLS context");
            exception.initCause(e);
            throw exception;
        }

        return sslSocketFactory;

    }

    public String post(String urlString, String payloadStr) {

        String resStr = "";

        try {
            // Replaces the current thread's StrictMode policy with one that permits network
            // access, so the request is not rejected on a thread whose policy forbids it.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
            StrictMode.setThreadPolicy(policy);

            URL url = new URL(urlString);

            HttpURLConnection conn;
            // The protocol check ignores case. Only https connections get the system-CA socket
            // factory.
            if (url.getProtocol().equalsIgnoreCase("https")) {

                URLConnection urlConn = url.openConnection();
                TraceSection.instrument(urlConn);
                HttpsURLConnection connSsl = (HttpsURLConnection) urlConn;
                conn = connSsl;
                connSsl.setSSLSocketFactory(getSslSocketFactory());
            } else {
                URLConnection urlConn = url.openConnection();
                TraceSection.instrument(urlConn);
                conn = (HttpURLConnection) urlConn;

            }
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            this.setCommonHeaders(conn);
            conn.setRequestProperty("User-Agent", getUserAgent());
            // Sends all stored cookies, in HttpCookie's string form, joined by ';' without spaces.
            // They are sent whatever host the URL names.
            if (cookieManager.getCookieStore().getCookies().size() > 0) {
                // stored cookies are joined with ';'
                conn.setRequestProperty("Cookie",
                        TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
            }


            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = TraceSection.getOutputStream(conn);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            try {
                // A null payload sends an empty body.
                if (payloadStr != null) {
                    writer.write(payloadStr);
                }
                writer.flush();
            } finally {
                writer.close();
                os.close();
            }

            // Asking for the header fields makes the connection send the request and read the
            // reply headers.
            Map<String, List<String>> headerFields = conn.getHeaderFields();
            List<String> cookiesHeader = headerFields.get("Set-Cookie");

            if (cookiesHeader != null) {
                for (String cookie : cookiesHeader) {
                    // Only the first cookie parsed from each Set-Cookie value is kept. The null
                    // URI stores it without a host, and the Cookie header step above sends it on
                    // every later post.
                    cookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                }
            }

            this.setResponseCode(TraceSection.getResponseCode(conn));

            // Only 200 counts as success. Every other status is read from the error stream.
            if (getResponseCode() == 200) {

                BufferedReader br = new BufferedReader(new InputStreamReader(TraceSection.getInputStream(conn)));
                try {
                    String responseLine = "";
                    while ((responseLine = br.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line body comes back joined into
                        // one line.
                        resStr += responseLine;
                    }
                } finally {
                    br.close();
                }


            } else {
                // When the server sent no error body, getErrorStream returns null. The exception
                // that follows is caught below, and "" is returned.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                try {
                    String responseLine = "";
                    while ((responseLine = br.readLine()) != null) {
                        resStr += responseLine;
                    }
                } finally {
                    br.close();
                }

            }

        } catch (Exception e) {
            // Any failure, such as a bad URL or an I/O error, is only printed. The caller gets the
            // text read so far, usually "". If the failure came before setResponseCode,
            // getResponseCode still reports the earlier request.
            e.printStackTrace();
        }
        return resStr;
    }


    public void setAccessToken(String access_token) {
        // Example: a token stored at time T with the default interval is valid until T + 480000
        // ms.
        this.expiryTimestamp = System.currentTimeMillis() + tokenValidityMs;
        // save the access_token to local storage
        this.accessToken = access_token;
        SharedPreferences preferences = this.context.getSharedPreferences("eu.fennonex.native.push", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("silentLoginTokenTimestamp", this.expiryTimestamp);
        editor.putString("silentLoginToken", this.accessToken);
        // apply writes to disk in the background, but getStoredToken on this process sees the new
        // values at once.
        editor.apply();
        Log.i("setAccessToken", "access_token: [***] expiryTimestamp:" + this.expiryTimestamp);
    }


    public void setResponseCode(int responseCode) {
        HttpEbmProvider.responseCode = responseCode;
        Log.i("HttpEBMProvider", "responseCode" + responseCode);
    }

}
