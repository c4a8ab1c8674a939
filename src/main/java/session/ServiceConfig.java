/*
 * Fills the inherited identifier, mode and payload fields from a fixed decoded identifier, the
 * connection mode's code and the payload store.
 */
package session;

import auth.PayloadStore;
import config.BaseConfig;
import eu.talvarix.seg.core.asn1.StringDecoder;

public class ServiceConfig extends BaseConfig {

    /**
     * Decoded once when the class loads and shared by every instance.
     */
    private static final String defaultIdentifier = StringDecoder.decode("5F03");

    public ServiceConfig(final ConnectionMode connectionMode,
                         final PayloadStore payloadStore) {
        identifier = defaultIdentifier;
        mode = connectionMode.getHttpCode();
        payload = payloadStore.getPayload();
    }
}
