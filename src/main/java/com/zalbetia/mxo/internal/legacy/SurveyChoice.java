package com.zalbetia.mxo.internal.legacy;

import androidx.annotation.NonNull;

/**
 * Read-only data for one survey choice: its sentiment, value, label, description, target and type.
 */
public interface SurveyChoice {
    /**
     * The representation of the sentiment value of the choice
     */
    enum Sentiment {
        POSITIVE("positive"),
        NEGATIVE("negative"),
        NEUTRAL("neutral"),
        GENERIC("generic");

        /**
         * toString returns this lower-case text, which fromString compares against.
         */
        String textValue;

        Sentiment(String text) {
            textValue = text;
        }

        /**
         * Case-insensitive match on the text value, e.g. "Positive" gives POSITIVE, while "great"
         * or "generic" gives GENERIC. sentiment must not be null, since toLowerCase is called on
         * it.
         */
        public static Sentiment fromString(String sentiment) {
            sentiment = sentiment.toLowerCase();

            if (POSITIVE.toString().toLowerCase().equals(sentiment)) {
                return POSITIVE;
            }

            if (NEGATIVE.toString().toLowerCase().equals(sentiment)) {
                return NEGATIVE;
            }

            if (NEUTRAL.toString().toLowerCase().equals(sentiment)) {
                return NEUTRAL;
            }

            return GENERIC;
        }

        @NonNull
        @Override
        public String toString() {
            return textValue;
        }
    }

    /**
     * toString gives "external" or "in_app". There is no parser from text.
     */
    enum LinkTarget {
        EXTERNAL("external"),
        IN_APP("in_app");

        String textValue;

        LinkTarget(String text) {
            textValue = text;
        }

        @NonNull
        @Override
        public String toString() {
            return textValue;
        }
    }

    /**
     * The sentiment for this choice.
     */
    Sentiment getSentiment();

    /**
     * The value for this rating Choice.
     */
    String getValue();

    /**
     * The label for this rating Choice.
     */
    String getLabel();

    /**
     * The description for this rating Choice.
     */
    String getDescription();

    /**
     * The target for this rating Choice.
     */
    String getTarget();

    /**
     * The type for this rating Choice.
     */
    String getType();
}
