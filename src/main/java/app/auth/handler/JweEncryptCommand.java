/*
 * Builds a JWE for the login request and stores it in the payload under AuthField.JWE. The scope
 * parameter chooses which field of the stored SK JSON supplies the key, which is read through
 * readSkField. The env and country parameters are then mapped to integer indexes and passed, with
 * the bearer token and the key, to CryptoUtil.buildJwe. Every validation failure ends the step
 * with a ServiceException.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import common.Logger;
import common.ServiceException;
import crypto.CryptoUtil;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;
import org.json.JSONException;
import org.json.JSONObject;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import auth.AuthField;
import auth.PayloadStore;
import eb.SecureStorage;
import eb.StorageKey;

public class JweEncryptCommand extends BaseLoginStep {
    // TAG della classe
    public static final String TAG = StringDecoder.decode("065E");

    /**
     * Reads the SK record from SecureStorage as a JSON object and decodes the named field with
     * CryptoUtil.decodeKey. A missing record gives KO_CLIENTSECRET, and a missing field or an
     * unparsable record gives KO_JSON_PARSER. A field that is blank after trimming returns null
     * instead of throwing, so the caller then holds a null key.
     */
    private byte[] readSkField(String sessionKeyName, ContextWrapper cw) throws ServiceException {
        SecureStorage storage = new SecureStorage(cw);

        try {
            if(storage.read(StorageKey.SK) == null){
                throw new ServiceException(ErrorCode.KO_CLIENTSECRET, StringDecoder.decode("73BA70566527AD1BADE16FABCCB6675E8628204B57F3066B"));
            }
            String value = new JSONObject(storage.read(StorageKey.SK)).getString(sessionKeyName);
            Logger.info(StringDecoder.decode("4312053A1410185670"));
            if(!value.trim().isEmpty()){
                return CryptoUtil.decodeKey(value);
            }
            return null;
        } catch (JSONException e) {
            Logger.info(e.getMessage());
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F1635104509223F5A2E521337550D5226265224023F356843505A534844575256112F2000175405370618530D"));
        }
    }

    @Override
    protected void collectData(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper cw) throws ServiceException {
        logEntry(JweEncryptCommand.class.getSimpleName(), logTag);
        try {
            // recupera il secret dallo storage interno
            String env = (String) requestParams.get(ParamKey.ENV);
            String country = (String) requestParams.get(ParamKey.COUNTRY);
            String market = (String) requestParams.get(ParamKey.CHANNEL);
            String sessionKeyName = (String) requestParams.get(ParamKey.SCOPE);
            String bearerToken = (String) requestParams.get(ParamKey.BEARERTOKEN);
            byte[] sk;

            // Scope is matched case-insensitively against two fixed values, each tied to one SK
            // field name; these are the same field names StoreSkUtcCommand writes. Any
            // ServiceException from readSkField is replaced by a scope-specific code, so
            // KO_CLIENTSECRET and KO_JSON_PARSER never reach the caller from here. An unknown
            // scope gives KO_GENERIC_ERROR.
            if (StringDecoder.decode("65").equalsIgnoreCase(sessionKeyName)) {
                try {
                    sk = readSkField(StringDecoder.decode("43031218"), cw);
                } catch (ServiceException exc) {
                    throw new ServiceException(ErrorCode.KO_NOT_VALID_SKU, StringDecoder.decode("63033859295F41483623462E51"));
                }
            } else if(StringDecoder.decode("7C").equalsIgnoreCase(sessionKeyName)){
                try {
                    sk = readSkField(StringDecoder.decode("4303"), cw);
                } catch (ServiceException exc) {
                    throw new ServiceException(ErrorCode.KO_NOT_VALID_SK, StringDecoder.decode("63036D172844150E3F395D24"));
                }
            }else{
                throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("551A3F16356F460B3F3C56"));
            }



            // Normalizzo i parametri di input
            int environment = -1;
            // A switch on the hash code, followed by an equals check, maps env case-sensitively:
            // "P" to 0, "V" to 1 and "C" to 2. For example, "V" has hash 86, passes equals and
            // yields 1, while "v" hashes to 118, matches no case and stays -1.
            switch(env.hashCode()) {
                case 67:
                    if(env.equals("C")) {
                        environment = 2;
                    }
                    break;
                case 80:
                    if(env.equals("P")) {
                        environment = 0;
                    }
                    break;
                case 86:
                    if(env.equals("V")) {
                        environment = 1;
                    }
            }

            // Cases 0 to 2 leave the value as it was, so the only effect of this switch is that -1
            // is rejected with KO_GENERIC_ERROR.
            switch(environment) {
                case 0:
                    environment = 0;
                    break;
                case 1:
                    environment = 1;
                    break;
                case 2:
                    environment = 2;
                    break;
                default:
                    throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("551A3F16356F500626"));
            }

            int countryInd = -1;
            // Country uses the same mapping: "IT" to 0, "DE" to 1 and "AT" to 2. For example, "AT"
            // hashes to 65*31+84 = 2099; any other code stays -1 and is rejected below.
            switch(country.hashCode()) {
                case 2099:
                    if(country.equals("AT")) {
                        countryInd = 2;
                    }
                    break;
                case 2177:
                    if(country.equals("DE")) {
                        countryInd = 1;
                    }
                    break;
                case 2347:
                    if(country.equals("IT")) {
                        countryInd = 0;
                    }
            }

            switch(countryInd) {
                case 0:
                    countryInd = 0;
                    break;
                case 1:
                    countryInd = 1;
                    break;
                case 2:
                    countryInd = 2;
                    break;
                default:
                    throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("551A3F16356F5607252247324C"));
            }


            // ... build JWE
            String jwe = CryptoUtil.buildJwe(bearerToken, sk, countryInd, environment);

            payloadStore.put(AuthField.JWE, jwe);

        } catch (InputException e) {
            // An InputException, such as one from reading a request parameter, becomes
            // KO_INPUT_VAL; its own message is only logged.
            Logger.info(e.getMessage());
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("79063D0C33104509222D5E25415636100048206304210F2230"));
        }
    }
}
