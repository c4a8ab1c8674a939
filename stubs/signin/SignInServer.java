/*
 * Stand-in for the bank's sign-in service, the server that the web page sends the library's signed
 * requests to (not part of this app and not to be had here). It takes the request message that an
 * operation answers ({MESSAGE_PAYLOAD, KEY_B, IV, ACTION}) and answers the signed reply that the
 * page hands back to onRespMBLib: "method.body.signature", the signature carrying the response
 * JSON {result, message, payload} sealed with the key material of the method, as
 * CryptoClient.signRequest opens it. It keeps one customer (made when the server is created) and
 * answers an operation with RESULT 0 and the customer's fields that the operation's reply handler
 * reads: its sign-in fields, its fingerprint settings and biometric key for enabling fingerprint,
 * its security dashboard (a template of placeholders, their values and the template's version)
 * for the dashboard; unless it was told to refuse the operation. A request without its signed
 * payload is refused with RESULT -2.
 */
package signin;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.activation.DashboardService;
import app.activation.FingerprintActivation;
import auth.AuthField;
import crypto.CryptoClient;
import fingerprint.FingerprintAuth;
import org.json.JSONException;
import org.json.JSONObject;
import request.ParamKey;
import response.ResponseField;

public class SignInServer {

    /** The signature method the server signs its replies with. */
    public static final String METHOD = "1";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> customer = new LinkedHashMap<>();
    private final Map<String, String[]> refusals = new HashMap<>();

    public SignInServer(String uid) {
        String challenge = digits(20);
        customer.put(ParamKey.UID.key(), uid);
        customer.put(ParamKey.ACT.key(), digits(12));
        customer.put(ParamKey.ACT_SHA.key(), digits(16));
        customer.put(ParamKey.ADESION_CODE.key(), digits(8));
        customer.put(ParamKey.SEED.key(), digits(20));
        customer.put(ParamKey.CHALLENGE.key(), challenge);
        customer.put(ParamKey.CHECKSUM.key(), String.valueOf(digitSum(challenge)));
        customer.put(ParamKey.PDM.key(), digits(10));
        customer.put(ParamKey.APIT.key(), digits(24));
        byte[] secret = new byte[32];
        random.nextBytes(secret);
        customer.put(ParamKey.SK.key(), Base64.encodeToString(secret, Base64.NO_WRAP));
        customer.put(ParamKey.FINGERPRINT_ACTIVATION_TYPE.key(), FingerprintAuth.resolveModeCode(true, true));
        customer.put(ParamKey.FINGERPRINT_TRANSACTION_RANGE.key(), digits(4));
        customer.put(ParamKey.BIOMKEY.key(), digits(16));
    }

    public Map<String, String> getCustomer() {
        return customer;
    }

    /** From now on the operation is answered with this negative result and message. */
    public void refuse(String operation, String result, String message) {
        refusals.put(operation, new String[] {result, message});
    }

    public String answer(String requestMessage) throws JSONException {
        JSONObject request = new JSONObject(requestMessage);
        String operation = request.optString(AuthField.ACTION.getKey());
        String[] refusal = refusals.get(operation);
        if (request.optString(AuthField.MESSAGE_PAYLOAD.getKey()).isEmpty()) {
            refusal = new String[] {"-2", "the request carries no signed payload"};
        }
        Map<String, String> response = new HashMap<>();
        response.put(ResponseField.RESULT.getKey(), refusal == null ? "0" : refusal[0]);
        response.put(ResponseField.MESSAGE.getKey(), refusal == null ? "" : refusal[1]);
        response.put(ResponseField.PAYLOAD.getKey(), new JSONObject(refusal == null ? reply(operation) : new HashMap<>()).toString());
        return METHOD + ".." + new CryptoClient().signParams(response, METHOD);
    }

    /** The customer's fields that the reply handler of the operation reads. */
    private Map<String, String> reply(String operation) throws JSONException {
        if (DashboardService.serviceId.equals(operation)) {
            // The dashboard shows the customer's id and adhesion code through placeholders.
            JSONObject template = new JSONObject();
            JSONObject values = new JSONObject();
            for (ParamKey key : new ParamKey[] {ParamKey.UID, ParamKey.ADESION_CODE}) {
                String placeholder = "{" + key.key() + "}";
                template.put(key.key(), placeholder);
                values.put(placeholder, customer.get(key.key()));
            }
            Map<String, String> reply = fields(ParamKey.UID);
            reply.put(ParamKey.DASHBOARD.key(), template.toString());
            reply.put(ParamKey.DASHBOARD_VERSION.key(), Integer.toHexString(template.toString().hashCode()));
            reply.put(ParamKey.DASHBOARD_RESULT.key(), values.toString());
            return reply;
        }
        if (FingerprintActivation.TAG_ACTIVATE.equals(operation)) {
            return fields(ParamKey.UID, ParamKey.FINGERPRINT_ACTIVATION_TYPE, ParamKey.FINGERPRINT_TRANSACTION_RANGE, ParamKey.BIOMKEY);
        }
        return fields(ParamKey.UID, ParamKey.ACT, ParamKey.ACT_SHA, ParamKey.ADESION_CODE, ParamKey.SEED, ParamKey.CHALLENGE,
                ParamKey.CHECKSUM, ParamKey.PDM, ParamKey.APIT, ParamKey.SK);
    }

    private Map<String, String> fields(ParamKey... keys) {
        Map<String, String> fields = new HashMap<>();
        for (ParamKey key : keys) {
            fields.put(key.key(), customer.get(key.key()));
        }
        return fields;
    }

    private String digits(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(random.nextInt(10));
        }
        return text.toString();
    }

    private static int digitSum(String digits) {
        int sum = 0;
        for (char c : digits.toCharArray()) {
            sum += c - '0';
        }
        return sum;
    }
}
