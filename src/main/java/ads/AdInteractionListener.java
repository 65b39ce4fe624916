package ads;

/**
 * Told how a full-screen ad ended.
 */
public interface AdInteractionListener {
    void onAdDismissed();

    void onShowFailed();
}
