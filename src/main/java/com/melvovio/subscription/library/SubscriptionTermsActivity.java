package com.melvovio.subscription.library;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.mxdata.bostonsubway.R;

/**
 * The subscription terms, opened from the paywall's terms link.
 */
public final class SubscriptionTermsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_terms);
    }
}
