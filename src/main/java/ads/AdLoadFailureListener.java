/*
 * Callback for a failed ad load, through its single method onAdLoadFailed.
 */
package ads;

public interface AdLoadFailureListener {
    void onAdLoadFailed();
}
