/*
 * Replaces every occurrence of the decoded timestamp key followed by the placeholder %%SEND_NOW%%
 * with that key followed by sendTime.
 */
package injector;

import textutil.TextDecoder;

public final class TimestampInjector {
    private static final String TIMESTAMP_KEY = TextDecoder.decode("\"dt.send_timestamp\":");

    public static String injectSendTimestamp(String text, long sendTime) {
        String str = TIMESTAMP_KEY;
        // replaceAll reads the key as a regular expression and the replacement as a pattern where
        // $ and \ are special. With sendTime 1000, each key plus placeholder becomes the key plus
        // 1000.
        return text.replaceAll(str + "%%SEND_NOW%%", str + sendTime);
    }
}
