/*
 * Callbacks for playback start, position, mute changes, finish and errors.
 */
package subscription;

public interface MediaCallbacks {
    void onMuteChanged(boolean muted);

    void onPlayError();

    void onPlayFinished();

    void onPositionChanged(int position);

    void onStart();
}
