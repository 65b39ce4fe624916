package com.melvovio.isubway.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import core.AppHolder;
import uk.co.mxdata.bostonsubway.R;

/**
 * The main screen: map area, journey bottom sheet, top buttons and the About and Shortcuts
 * drawers. Other parts reach it through {@link AppHolder#facade}.
 */
public class AppFacade extends AppCompatActivity {

    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The journey sheet's BottomSheetBehavior. */
    public Object bottomSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AppHolder.instance.facade = this;
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
    }

    @Override
    protected void onDestroy() {
        if (AppHolder.instance.facade == this) {
            AppHolder.instance.facade = null;
        }
        super.onDestroy();
    }
}
