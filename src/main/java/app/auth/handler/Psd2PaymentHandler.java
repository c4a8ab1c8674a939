/*
 * Decrypts the CONTENT parameter with the PDM token from the stored TOKENS, then edits the
 * resulting JSON, saves part of it and passes it on. An optional nested object carries the
 * transaction data, an optional reference and an optional expiry. For one operation type, the
 * device id, model and reference are encrypted into that object. The expiry is compared with the
 * server time when a usable one is given, otherwise with the device clock, and is then removed
 * from the JSON passed on. The TRX storage entry receives a wrapper with the mdtk value and the
 * reference, data and expiry, while the payload receives the edited JSON.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import common.Logger2;
import common.ServiceException;
import crypto.CryptoPrimitives;
import eu.talvarix.seg.core.asn1.StringDecoder;
import eb.SecureStorage;
import eb.StorageKey;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import app.crypto.CryptoException;
import auth.AuthField;
import auth.PayloadStore;
import errors.ErrorCode;
import device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decrypts the PSD2 payment content, checks its expiry against the server time
 * and keeps the transaction data in the secure storage.
 */
public class Psd2PaymentHandler extends BaseLoginStep {

	public static final String HANDLER_ID = StringDecoder.decode("065C");

	
	@Override
	protected void collectData(RequestParams params, PayloadStore payload, ContextWrapper ctx)
			throws ServiceException {
		logEntry(Psd2PaymentHandler.class.getSimpleName(), logTag);
		
		
		try{
			String tp = (String) params.getValue(ParamKey.CONTENT);
			String op = (String) params.getValue(ParamKey.OPERATION_TYPE);
			
			// The server time may be absent; its absence only changes which clock the expiry is
			// checked against.
			String ts = (String) params.findValue(ParamKey.SERVER_TIME,false);
			
			SecureStorage sto = new SecureStorage(ctx);
			String b3 = sto.read(StorageKey.TOKENS);
			
			JSONObject tokens = new JSONObject(b3);
	        String pdm = "";
	        if(!tokens.has(ParamKey.PDM.key())) throw new ServiceException(ErrorCode.KO_GENERIC_ERROR,StringDecoder.decode("602C0059295F4148203E5633505D30"));
	        else {
	        	pdm = tokens.getString(ParamKey.PDM.key());
				if(pdm==null || "".equalsIgnoreCase(pdm)) throw new ServiceException(ErrorCode.KO_READING_ERROR, ParamKey.PDM.key()+StringDecoder.decode("101A281823595B0F702941325A41"));
	        }
	        
	        // A CryptoException from decryption is reported as KO_INPUT_VAL, the same code as a
	        // missing parameter.
	        String dtCnt = CryptoPrimitives.decryptWithKey(tp, pdm);
			Logger2.debug(StringDecoder.decode("603B094B170A15"));
			
			JSONObject dtcp = new JSONObject(dtCnt);
			// mdtk stays empty when the decrypted JSON lacks the field; it is then still passed as
			// the second key input for the device encryption and stored empty in the wrapper.
			String mdtk = "";
			if (dtcp.has(StringDecoder.decode("441A35"))){
				mdtk = dtcp.getString(StringDecoder.decode("441A35"));
			}
			
			// These three stay empty strings when the nested object is absent, so the stored
			// wrapper still holds every field.
			String dbData = "";
			String expdt = "";
			String trxRef = "";
			if(dtcp.has(StringDecoder.decode("5307230D225E41"))){
				JSONObject dbg = dtcp.getJSONObject(StringDecoder.decode("5307230D225E41"));
				// Inside the nested object the data field is required, while the reference and the
				// expiry are optional.
				if(!dbg.has(StringDecoder.decode("4250"))) throw new ServiceException(ErrorCode.KO_GENERIC_ERROR,StringDecoder.decode("4401201C34445405206C5D2959"));
				else{
					dbData = dbg.getString(StringDecoder.decode("4250"));

					if (dbg.has(StringDecoder.decode("425F"))) {
						trxRef = dbg.getString(StringDecoder.decode("425F"));

						// for this operation type the device data is sent encrypted with the push data
						if (StringDecoder.decode("7C").equalsIgnoreCase(op)){
							
							JSONObject devi = new JSONObject();
							String did = DeviceInfo.getDeviceId(ctx);
							String dm = DeviceInfo.getDeviceModel(ctx);
							devi.put(StringDecoder.decode("540C280A24"), did);
							devi.put(StringDecoder.decode("5618"), dm);
							devi.put(StringDecoder.decode("425F"), trxRef);
							
							// The ciphertext is added to the nested object, so it reaches the
							// payload but not the stored wrapper.
							String dCmnd = CryptoPrimitives.encryptString(
									devi.toString(), pdm, mdtk);
							dbg.put(StringDecoder.decode("511D3911045F510D"), dCmnd);
						}
					}
					
					
					if (dbg.has(StringDecoder.decode("441B"))) {
						expdt = dbg.getString(StringDecoder.decode("441B"));
						// implement date stamp check
						long nw = System.currentTimeMillis();
						if (ts == null || "".equalsIgnoreCase(ts)) {

							Logger2.debug(StringDecoder.decode("603B094B0355561A293C47295A5D68103D42263517323722392D111D5D5508014F58461139200A09110F265E5163113E0D225D151C3921567A15")+nw);
						} else {

							// A server time shorter than 13 characters, or one that is not a
							// number, is dropped by setting ts to null, so the later check behaves
							// as if none was sent.
							if (ts.length() < 13) {
								Logger2.error(StringDecoder.decode("603B094B0355561A293C47295A5D68103D42263517323722392D111D5D55080155585D113A3A0008004F7239051005380A3310570D707D006B15572D570753276D52131A38202D5C155A484C441B17") + nw);
								ts = null;
							} else {
								try {
									long predt = Long.parseLong(ts);
									Logger2.debug(StringDecoder.decode("603B094B0355561A293C47295A5D68103D42263517323722392D111D5D55080148440811") + predt);
									nw = predt;

								} catch (NumberFormatException ex) {
									Logger2.error(StringDecoder.decode("603B094B0355561A293C47295A5D68103D42263517323722392D111D5D5508014F5846113F330313104F722308431C281467445C05357613") 
											+ nw);
									ts = null;
								}
							}

						}

						if (expdt != null && !"".equalsIgnoreCase(expdt)) {
							if (ts == null || "".equalsIgnoreCase(ts)) {
								// Without a usable server time, the device clock is accepted only
								// if DeviceInfo allows it; otherwise the payment counts as
								// expired.
								if (!DeviceInfo.isDeviceTimeAllowed(ctx))
									throw new ServiceException(ErrorCode.KO_EXPIRED, StringDecoder.decode("6421003C77000559"));
							}

							Logger2.debug(StringDecoder.decode("603B094B0355561A293C47295A5D7E100D483A37172E171F27680C15")
										+ expdt);

							// Example: server time 5000000000000 and expiry 4999999999999 give nw
							// > exDt and KO_EXPIRED, while equal values pass; a non-numeric expiry
							// throws a NumberFormatException that this method does not catch.
							long exDt = Long.parseLong(expdt);
							if (nw > exDt) {
								throw new ServiceException(ErrorCode.KO_EXPIRED, StringDecoder.decode("4401201C34445405206C5638455A36550A"));
							}
						}
						// Removed after the check, so the JSON passed on lacks the expiry, while
						// wpsd2 below still stores it.
						dbg.remove(StringDecoder.decode("441B"));
						
					}
					
					
					// Writing dbg back makes the added device ciphertext and the removed expiry
					// show in dtcp.
					dtcp.put(StringDecoder.decode("5307230D225E41"), dbg);
				}
			}
			
			
			JSONObject wpsd2 = new JSONObject();
			wpsd2.put(StringDecoder.decode("511D3911045F510D"), trxRef);
			wpsd2.put(StringDecoder.decode("4401201C3444540520"), dbData);
			wpsd2.put(StringDecoder.decode("441B"), expdt);
			
			JSONObject wrapper = new JSONObject();
			wrapper.put(StringDecoder.decode("441A35"), mdtk);
			wrapper.put(StringDecoder.decode("54093918"), wpsd2.toString());
			
			// This is the only storage write, so any exception before it leaves TRX untouched by
			// this call.
			sto.write(StorageKey.TRX, wrapper.toString());
			payload.put(AuthField.PSD2P, dtcp.toString());
			
		} catch(InputException ie) {
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
			
		} catch(CryptoException cex){
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, cex.getMessage());
			
		}  catch(JSONException e) {
			throw new ServiceException(ErrorCode.KO_JSON_PARSER, e.getMessage());
		}
		
		
	}

	
	

}
