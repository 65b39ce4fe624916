/*
 * Callback whose single method reports that an ad has been shown.
 */
package ads;

public interface AdShownListener {
    void onAdShown();
}
