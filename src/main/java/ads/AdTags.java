/*
 * Log tags for AdLog.logWithTag, which logs the constant's name.
 */
package ads;

public enum AdTags {
    CONSENT
}
