/*
 * Reads a stored value for the key given in the request and places it in the payload under
 * AuthField.VALUE. It first tries an encrypted SecureStorage entry whose name is a fixed prefix
 * plus the encoded key. Only if that gives nothing does it fall back to the USER_INFO JSON, where
 * a found value is passed to StorageUtil.storeValue and then to StorageUtil.removeValue. Errors
 * are funnelled into KO_ERROR_PARSER57, except KO_READING_ERROR, which keeps its code.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import common.Logger;
import common.ServiceException;
import encoding.Encoder;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;
import logging.ContextLogger;
import org.json.JSONException;
import org.json.JSONObject;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import auth.AuthField;
import auth.PayloadStore;
import eb.SecureStorage;
import eb.StorageKey;
import eb.StorageUtil;

/**
 * Leggo un un valore custom
 */
public class ReadValueCommand extends BaseLoginStep {

    // TAG della classe
    public static final String TAG = StringDecoder.decode("055F");

    @Override
    protected void collectData(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper cw) throws ServiceException {
        logEntry(ReadValueCommand.class.getSimpleName(),logTag);
        // key starts with a fixed default, so the error messages built in the catch blocks still
        // have a key when reading the KEY parameter fails.
        String key =  StringDecoder.decode("5E076D0F265C400D");
        try {
            Long ini = System.currentTimeMillis();
            key = (String) requestParams.get(ParamKey.KEY);
            SecureStorage storage = new SecureStorage(cw);
            boolean apply_macro_field = false;
            String value_field = storage.decryptValue(StringDecoder.decode("652112") + Encoder.encode(key));
            // Null and empty results both count as absent; only a non-empty value sets
            // apply_macro_field and skips the USER_INFO fallback.
            if(value_field!=null && value_field.length()!=0){
                payloadStore.put(AuthField.VALUE, value_field);
                Logger.info(StringDecoder.decode("65213B4B675B50116D")+key +StringDecoder.decode("101A280D3559501E35281D"));
                ContextLogger.logMessage(StringDecoder.decode("65213B4B675B50116D")+key +StringDecoder.decode("101A280D3559501E35281D"), cw);
                apply_macro_field = true;
            }
            if(!apply_macro_field) {

                String value_old = storage.readString(StorageKey.USER_INFO);
                // Missing USER_INFO gives KO_READING_ERROR, the one code that the ServiceException
                // handler below passes through unchanged.
                if (value_old == null) {
                    throw new ServiceException(ErrorCode.KO_READING_ERROR, StringDecoder.decode("5B0D3444") + key + StringDecoder.decode("1C4819112210401B353E7A2E535C6456074B31631D2E433F3C2D11514B5748424417565E2C214F141B15721509591B3958"));
                } else {
                    // Both fixed substrings must occur before JSON parsing is tried; if either is
                    // missing the step fails with KO_JSON_PARSER, which the handler below turns
                    // into KO_ERROR_PARSER57.
                    if (!value_old.contains(StringDecoder.decode("4B")) || !value_old.contains(StringDecoder.decode("4D"))) {
                        throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("5601211C1243501A1922552F6A7C08744E4E27631C2F176B35687B66616F"));
                    }
                    JSONObject value_old_json = new JSONObject(value_old);
                    //se la ke json esiste
                    if (value_old_json.has(key)) {
                        Logger.info(StringDecoder.decode("652112360B740F48262D5F35501336551A553D260425076B323A5E580E54524453175B5F2F3D4F1C1D0D37"));
                        //prendi il valore
                        String value_new = value_old_json.getString(key);
                        //mette il dato in memoria
                        //salva nello storage il dato
                        payloadStore.put(AuthField.VALUE, value_new);
                        Logger.info(StringDecoder.decode("65213B48675B50116D")+key +StringDecoder.decode("101A280D3559501E35281D"));
                        ContextLogger.logMessage(StringDecoder.decode("65213B48675B50116D")+key +StringDecoder.decode("101A280D3559501E35281D"), cw);

                        // storeValue is called before removeValue, both with the same key and
                        // storage; the payload already holds the value at this point.
                        StorageUtil.storeValue(key,value_new,storage);

                        StorageUtil.removeValue(key,storage);

                        Logger.info(StringDecoder.decode("65213B4B675B50116A6C")+key + StringDecoder.decode("1005241E3551410D34"));
                        ContextLogger.logMessage(StringDecoder.decode("65213B4B675B50116A6C")+key + StringDecoder.decode("1005241E3551410D34"), cw);
                    } else {
                        // A key absent from USER_INFO is reported as an InputException, which is
                        // mapped to KO_ERROR_PARSER57 with its message.
                        throw new InputException(StringDecoder.decode("5601211C677F7E447027563908") + key + StringDecoder.decode("1006220D67565A1D3E28"));
                    }
                }
            }
             // Elapsed time in milliseconds since the start of the block is logged only when the
             // read succeeds.
             Long fin = System.currentTimeMillis();
            Logger.info(StringDecoder.decode("6521122D2E5D50483729477D")+(fin-ini));
            ContextLogger.logMessage(StringDecoder.decode("6521122D2E5D50483729477D")+(fin-ini), cw);
        }catch (InputException e) {
            throw new ServiceException(ErrorCode.KO_ERROR_PARSER57, e.getMessage());
        }catch (ServiceException s) {
            // Rethrowing with the same code and message keeps KO_READING_ERROR; every other
            // ServiceException code is replaced by KO_ERROR_PARSER57, with the key added to the
            // message.
            if(s.getErrorCode()==ErrorCode.KO_READING_ERROR){
                throw new ServiceException(s.getErrorCode(), s.getMessage());
            } else {
                throw new ServiceException(ErrorCode.KO_ERROR_PARSER57, StringDecoder.decode("5B0D3444") + key + StringDecoder.decode("100D3F0B7A") + s.getMessage());
            }
        } catch (JSONException e) {
            throw new ServiceException(ErrorCode.KO_ERROR_PARSER57, StringDecoder.decode("5B0D3444") + key + StringDecoder.decode("100D3F0B7A") + e.getMessage());
        } catch (Exception ge) {
            //cancella attributi di login
            SecureStorage s_storage = new SecureStorage(cw);
            //cancella attributi di login
            s_storage.deleteUserInfo();//cancella attributi UserInfo
            // Any other exception clears the stored user info before failing with
            // KO_ERROR_PARSER57; the input, JSON and service failures above do not delete it.
            throw new ServiceException(ErrorCode.KO_ERROR_PARSER57, StringDecoder.decode("5B0D3444") + key + StringDecoder.decode("100D3F0B7A") + ge.getMessage());
        }
    }

}
