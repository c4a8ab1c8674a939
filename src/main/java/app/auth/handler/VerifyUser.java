/*
 * A login step whose collectData returns at once, adding nothing to the payload store.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import auth.PayloadStore;
import request.RequestParams;

public class VerifyUser extends BaseLoginStep{

    @Override
    protected void collectData(RequestParams params, PayloadStore payloadStore, ContextWrapper context) {
        return;
    }
}
