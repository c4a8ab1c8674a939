package session;

import interaction.CustomerInteractionData;

/**
 * Stand-in for the fraud-detection SDK's session collector that ReportDispatcher feeds with the same calls as its
 * customer interaction collector: it keeps, per operation tag, when the operation started, paused and resumed and
 * what was recorded, and collect hands that back.
 */
public class SessionTracker extends CustomerInteractionData {
}
