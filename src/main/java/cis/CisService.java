package cis;

import app.crypto.HashFacade;

/**
 * The customer identification string (CIS). MigrationHandler makes one from the app's signing
 * certificate; ClientIdentity binds the stored one to an environment, country and channel.
 */
public class CisService {

    public static String resolve(String signature) {
        return signature == null ? null : HashFacade.hashText(signature);
    }

    public static String resolve(String cisCode, String env, String country, String channel) {
        if (cisCode == null || env == null || country == null || channel == null) {
            return null;
        }
        return HashFacade.hashText(cisCode + '|' + env + '|' + country + '|' + channel);
    }
}
