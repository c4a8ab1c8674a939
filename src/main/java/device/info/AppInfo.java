package device.info;

import android.content.ContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import util.hex.HexUtil;

public class AppInfo {

    /**
     * Builds a fixed object with one version string and three false flags, each under a hex-held
     * key.
     */
    public static JSONObject buildJson(ContextWrapper context) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(HexUtil.decodeHexString("5C1E"), "1.2.0");
        jsonObject.put(HexUtil.decodeHexString("5C0D"), false);
        jsonObject.put(HexUtil.decodeHexString("541E"), false);
        jsonObject.put(HexUtil.decodeHexString("540A"), false);

        return jsonObject;
    }

}
