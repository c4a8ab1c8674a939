package response;

import auth.PayloadStore;
import session.ConnectionMode;
import session.ServiceConfig;

/**
 * The OK answer of an operation: the mode's code (ONLINE 200, OFFLINE 201) and the payload.
 */
public class SuccessResult extends ServiceConfig {

    public SuccessResult(ConnectionMode connectionMode, PayloadStore payloadStore) {
        super(connectionMode, payloadStore);
    }
}
