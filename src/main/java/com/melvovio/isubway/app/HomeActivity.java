package com.melvovio.isubway.app;

import android.os.Bundle;

import com.melvovio.isubway.advertising.AdsStateListener;

/**
 * The launcher activity: the main screen of {@link AppFacade}.
 */
public class HomeActivity extends AppFacade implements AdsStateListener {

    /** Main screens created in this process. */
    public static int instanceCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instanceCount++;
        super.onCreate(savedInstanceState);
    }
}
