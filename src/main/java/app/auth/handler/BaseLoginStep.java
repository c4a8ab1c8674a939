/*
 * Shared base for login steps. initialize forces the inherited session data to offline and keeps
 * the given connection mode string as the value that getAppId returns. inputError builds an
 * input-validation error result around a field name. onFinished logs the collected payload.
 * Subclasses call logEntry when they start collecting data.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import app.auth2.BaseAuthenticator;
import common.Logger2;
import errors.ErrorCode;
import errors.ErrorResult;
import eu.talvarix.seg.core.asn1.StringDecoder;
import auth.PayloadStore;
import request.RequestParams;
import session.ConnectionMode;

abstract class BaseLoginStep extends BaseAuthenticator {

    /**
     * Passed as the tag to logEntry by subclasses such as MTokenLogin.
     */
    protected static final String logTag = StringDecoder.decode("420D3C0C224341");
    protected static final String tagName = StringDecoder.decode("420D3E09285E460D");

    /** The operation name this step was run under. */
    private String appId;

    @Override
    public String getAppId() {
        return appId;
    }

    /**
     * Writes one debug line that joins the step name, a fixed separator and the tag.
     */
    protected void logEntry(String name, String tag) {
        Logger2.debug(name + StringDecoder.decode("10072B1F2B595B0D7C6C") + tag);
    }

    @Override
    public String inputError(String fieldName, String value, ContextWrapper wrapper) {
        // The field name is placed between two fixed message fragments; the value argument is not
        // used in the message.
        return new ErrorResult(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("79063B182B59514839224335411D64640642743117311622262D55155D445357485457116172") + fieldName + StringDecoder.decode("10416D103410540670235526595A2A554E5431310429002E7A68655D4752014C44435A5E2D720014181872071E42036D1F284215073E205A2E501337551C513D201733"), wrapper).build();
    }

    @Override
    protected void initialize(String connectionMode, String extra, ContextWrapper wrapper) {
        // Each step built on this class runs offline whatever mode is passed, and the mode string
        // is kept only as the app id, which stays null until this method runs.
        sessionData = ConnectionMode.OFFLINE;
        appId = connectionMode;
        Logger2.debug(StringDecoder.decode("630D3F0F2E535027362A5F295B560751024B31274F1C41") + connectionMode + StringDecoder.decode("6C4A"));
    }

    @Override
    protected void onFinished(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper wrapper) {
        // The same payload is logged twice under two messages; requestParams and wrapper are not
        // read here.
        Logger2.debug(StringDecoder.decode("642D1E2D7D105A1D243C46340F13") + payloadStore.getPayload());
        Logger2.debug(StringDecoder.decode("5407091C21514004240D50345C5C2A434E57353A1E2F022F747511") + payloadStore.getPayload());
    }
}
