package agent;

/**
 * Stand-in for the beacon monitoring SDK's session replay component provider, the type that
 * ConfigurationPreset hands to a BeaconConfig (none by default). Nothing here calls a member of it.
 */
public interface SessionReplayComponentProvider {
}
