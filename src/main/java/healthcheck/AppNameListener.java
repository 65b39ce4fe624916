/*
 * Callback contract for receiving an application name once it is known.
 */
package healthcheck;

public interface AppNameListener {
	void onAppName(final String name);
}
