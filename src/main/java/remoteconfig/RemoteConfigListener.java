/*
 * Called after each remote config fetch completes, whether it succeeded or not.
 */
package remoteconfig;

public interface RemoteConfigListener {

    void onConfigUpdated();
}
