/*
 * Reads the device fingerprint and descriptor from device.DeviceInfo and puts them, together with
 * a fixed library version, into the payload store. No request parameters are read and no error is
 * raised here.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import auth.PayloadStore;
import auth.AuthField;
import eu.talvarix.seg.core.asn1.StringDecoder;
import request.RequestParams;

public class GetDeviceInfo extends BaseLoginStep {

    public static final String code = StringDecoder.decode("065B");

    @Override
    protected void collectData(RequestParams params, PayloadStore payloadStore, ContextWrapper context) {

        this.logEntry(GetDeviceInfo.class.getSimpleName(), logTag);

        String fingerPrint = device.DeviceInfo.getFingerprint(context);
        String dev_descriptor = device.DeviceInfo.getDescriptor(context);

        payloadStore.put(AuthField.DEV_DESCRIPTOR_OFFLINE, dev_descriptor);
        payloadStore.put(AuthField.FINGERPRINT, fingerPrint);
        // The version is a literal in the code, not a value read from the build.
        payloadStore.put(AuthField.LIBRARY_VERSION, "v1.6.0");
    }


}
