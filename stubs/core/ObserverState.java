package core;

/**
 * Stand-in for the fraud-detection SDK's observation state that NorrebexAppLifecycleObserver
 * keeps: STARTED until the app first goes to the background, OBSERVING from then on.
 */
public enum ObserverState {
    STARTED,
    OBSERVING
}
