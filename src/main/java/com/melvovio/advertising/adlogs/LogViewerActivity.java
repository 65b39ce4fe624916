/*
 * Displays the ad log as text: on creation it inflates its layout and fills one TextView with the
 * log entries, one per line.
 */
package com.melvovio.advertising.adlogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdLog;
import uk.co.mxdata.bostonsubway.R;

/**
 * Shows the ad module's log.
 */
public final class LogViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_viewer);
        // Locks on AdLog's class while joining the entries, which keeps the read consistent only
        // with writers that lock on the same monitor.
        synchronized (AdLog.class) {
            ((TextView) findViewById(R.id.ad_log_text)).setText(TextUtils.join("\n", AdLog.entries));
        }
    }
}
