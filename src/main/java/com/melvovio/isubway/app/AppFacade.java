package com.melvovio.isubway.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melvovio.analytics.AnalyticsManager;

import app.debug.ActionClickListener;
import core.AppHolder;
import meta.Metadata;
import perf.TraceHost;
import server.ServerConnection;
import subscription.Logger;
import tracing.TraceSupport;
import uk.co.mxdata.bostonsubway.R;

/**
 * The main screen: map area, journey bottom sheet, top buttons and the About and Shortcuts
 * drawers. Other parts reach it through {@link AppHolder#facade}.
 */
public class AppFacade extends AppCompatActivity {

    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The journey sheet's BottomSheetBehavior. */
    public Object bottomSheet;
    public DrawerLayout drawerLayout;
    public int aboutDrawerGravity = Gravity.START;
    public int shortcutsDrawerGravity = Gravity.END;
    public boolean aboutDrawerOpen;
    public boolean shortcutsDrawerOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AppHolder.instance.facade = this;
        Metadata metadata = new Metadata();
        metadata.owner = new TraceHost();
        TraceSupport.metadata = metadata;
        AnalyticsManager.getInstance().initFirebase(this);
        ServerConnection.getInstance().applyEnvironment(this);
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));

        findViewById(R.id.refresh_button).setOnClickListener(new ActionClickListener(0));
        findViewById(R.id.hide_menu_button).setOnClickListener(new ActionClickListener(21));
        findViewById(R.id.about_button).setOnClickListener(new ActionClickListener(23));
        findViewById(R.id.shortcuts_button).setOnClickListener(new ActionClickListener(24));

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawer) {
                onDrawerChanged(drawer, true);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawer) {
                onDrawerChanged(drawer, false);
            }
        });
    }

    private void onDrawerChanged(View drawer, boolean open) {
        if (drawer.getId() == R.id.about_drawer) {
            setAboutDrawerOpen(open);
        } else {
            setShortcutsDrawerOpen(open);
        }
    }

    /** Checks for newer map data. */
    public void refresh() {
        Logger.info("HomeActivity", "refresh");
    }

    /** Shows or hides the top buttons. */
    public void setMenuVisible(boolean visible) {
        findViewById(R.id.top_menu).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isShortcutsDrawerOpen() {
        return shortcutsDrawerOpen;
    }

    public void setAboutDrawerOpen(boolean open) {
        aboutDrawerOpen = open;
    }

    public void setShortcutsDrawerOpen(boolean open) {
        shortcutsDrawerOpen = open;
    }

    @Override
    protected void onDestroy() {
        if (AppHolder.instance.facade == this) {
            AppHolder.instance.facade = null;
        }
        super.onDestroy();
    }
}
