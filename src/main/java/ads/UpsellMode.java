package ads;

/**
 * What asks for a blended interstitial; BLOCKED_MODE shows the subscription upsell instead.
 */
public enum UpsellMode {
    MAJOR_INTERACTION,
    MINOR_INTERACTION,
    TIMER,
    BLOCKED_MODE
}
