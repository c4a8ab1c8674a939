package channel;

/**
 * The channel an operation belongs to, sent with every request.
 */
public enum Channel {
    MOBILE_BANKING, OMNICHANNEL
}
