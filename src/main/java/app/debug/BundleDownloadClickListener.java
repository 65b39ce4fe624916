/*
 * Builds a bundle download URL from three text fields and starts the download through the app
 * config, which reports the outcome to a ResultCallback tied to the fragment.
 */
package app.debug;

import android.view.View;
import android.widget.EditText;

import config.AppConfig;
import subscription.Logger;

public final class BundleDownloadClickListener implements View.OnClickListener {
    public final DebugMenuFragment fragment;
    public final EditText bundleNameInput;
    public final EditText platformInput;
    public final EditText versionInput;

    public BundleDownloadClickListener(DebugMenuFragment fragment, EditText bundleNameInput, EditText platformInput, EditText versionInput) {
        this.fragment = fragment;
        this.bundleNameInput = bundleNameInput;
        this.platformInput = platformInput;
        this.versionInput = versionInput;
    }

    @Override
    public final void onClick(View v) {
        // The bundle name appears twice, as folder and as file prefix. For example, name "maps",
        // platform "android" and version "3" give serverUrl + "/bundles/maps/android/maps-v3.zip".
        // The fields are not checked, so empty ones leave empty segments.
        String url =
                AppConfig.serverUrl + "/bundles/" +
                        bundleNameInput.getText() +
                        "/" +
                        platformInput.getText() +
                        "/" +
                        bundleNameInput.getText() +
                        "-v" +
                        versionInput.getText() +
                        ".zip";
        Logger.log(
                "x",
                "checking url " + url);

        AppConfig.getInstance().downloadBundle(fragment.getActivity(), null,
                url, new ResultCallback(fragment, 0));
    }
}
