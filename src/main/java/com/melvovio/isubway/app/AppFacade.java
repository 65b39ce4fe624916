package com.melvovio.isubway.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvovio.analytics.AnalyticsManager;
import model.JourneyLeg;

import app.debug.ActionClickListener;
import app.debug.DebugMenuFragment;
import app.journey.RouteSelectionFragment;
import app.journey.RouteStepFragment;
import app.journey.TransitLeg;
import app.shortcuts.MapDownloadEntry;
import app.shortcuts.RemoteMapManager;
import app.shortcuts.ShortcutsDrawer;
import app.map.MapActionListener;
import app.map.MapFragment;
import app.route.MainViewModel;
import app.route.RouteViewModel;
import app.state.MapState;
import config.AppConfig;
import core.AppHolder;
import meta.Metadata;
import model.RouteResult;
import perf.TraceHost;
import server.ServerConnection;
import subscription.BillingManager;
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
    public MapDownloadEntry mapDownloadEntry;
    /** The tab shown before the place search opened, shown again when it closes. */
    public String tabBeforeSearch = "map";
    public MainViewModel mainViewModel;
    public RouteViewModel routeViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AppHolder.instance.facade = this;
        Metadata metadata = new Metadata();
        metadata.owner = new TraceHost();
        TraceSupport.metadata = metadata;
        AnalyticsManager.getInstance().initFirebase(this);
        // The maker's licence key is not part of this build: without it every purchase is refused.
        BillingManager.init(this, "");
        ServerConnection.getInstance().applyEnvironment(this);
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        routeViewModel = new ViewModelProvider(this).get(RouteViewModel.class);
        hostTabs();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.map_container, new MapActionListener()).commit();
        }
        refresh();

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
        new ShortcutsDrawer(this);
        mapDownloadEntry = new MapDownloadEntry(this);
        findViewById(R.id.about_pdf_map).setOnClickListener(mapDownloadEntry);
        if (AppConfig.debug) {
            View debugEntry = findViewById(R.id.about_debug_menu);
            debugEntry.setVisibility(View.VISIBLE);
            debugEntry.setOnClickListener(v -> openDebugMenu());
        }
    }

    private void onDrawerChanged(View drawer, boolean open) {
        if (drawer.getId() == R.id.about_drawer) {
            setAboutDrawerOpen(open);
        } else {
            setShortcutsDrawerOpen(open);
        }
    }

    /** Shows the debug menu over the main screen; back closes it. */
    public void openDebugMenu() {
        drawerLayout.closeDrawer(aboutDrawerGravity);
        getSupportFragmentManager().beginTransaction().add(R.id.drawer_layout, new DebugMenuFragment(), "debug").addToBackStack("debug").commit();
    }

    /** Checks for newer map data. */
    public void refresh() {
        new MapState(this).load(this, mainViewModel);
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

    /** Closes the place search opened from the Shortcuts drawer. */
    public void dismissSearch() {
        Fragment search = getSupportFragmentManager().findFragmentByTag("search");
        if (search != null) {
            getSupportFragmentManager().beginTransaction().remove(search).commit();
        }
        mainViewModel.getMapTab().setValue(tabBeforeSearch);
    }

    /**
     * Shows the geographic map over the network map (fab is the switch tapped), or with
     * showNetwork takes it away so the network map shows again.
     */
    public void switchToGeoMap(FloatingActionButton fab, boolean showNetwork) {
        Fragment geoMap = getSupportFragmentManager().findFragmentByTag("geomap");
        if (showNetwork && geoMap != null) {
            getSupportFragmentManager().beginTransaction().remove(geoMap).commit();
        } else if (!showNetwork && geoMap == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.map_container, new MapFragment(), "geomap").commit();
        }
    }

    /**
     * The bottom sheet shows the tab of MainViewModel.getMapTab(): the journey card ("route") once
     * both ends are chosen, the step-by-step guide ("stepthrough"), nothing on "map". The sheet's
     * state and slide go to the model, the card's peek height comes from it.
     */
    private void hostTabs() {
        BottomSheetBehavior<View> behavior = (BottomSheetBehavior<View>) bottomSheet;
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View sheet, int newState) {
                mainViewModel.getSheetState().setValue(newState);
            }

            @Override
            public void onSlide(@NonNull View sheet, float slideOffset) {
                mainViewModel.getSheetSlideOffset().setValue(slideOffset);
            }
        });
        mainViewModel.getMapTab().observe(this, tab -> showTab((String) tab));
        mainViewModel.getCardPeekHeight().observe(this, peek -> {
            if ("route".equals(mainViewModel.getMapTab().getValue())) {
                behavior.setPeekHeight((Integer) peek);
            }
        });
        routeViewModel.getSelection().observe(this, selection -> {
            boolean complete = selection.start != null && selection.finish != null;
            Object tab = mainViewModel.getMapTab().getValue();
            if (complete && "map".equals(tab)) {
                mainViewModel.getMapTab().setValue("route");
            } else if (!complete && "route".equals(tab)) {
                mainViewModel.getMapTab().setValue("map");
            }
        });
    }

    /** Puts the tab's fragment in the sheet; the search has its own place and keeps the sheet. */
    private void showTab(String tab) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.bottom_sheet);
        if ("search".equals(tab) || shown != null && tab.equals(shown.getTag())) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (shown != null) {
            transaction.remove(shown);
        }
        if ("route".equals(tab)) {
            transaction.add(R.id.bottom_sheet, new RouteSelectionFragment(), tab);
        } else if ("stepthrough".equals(tab)) {
            transaction.add(R.id.bottom_sheet, new RouteStepFragment(), tab);
        } else {
            ((BottomSheetBehavior) bottomSheet).setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        transaction.commit();
    }

    /** A name on the card was tapped: the map shows so the next station tapped replaces it. */
    public void onEditEndpoint() {
        mainViewModel.getMapTab().setValue("map");
    }

    /** Swaps From and To; the network map has the card ask for the journey again. */
    public void onSwapDirection() {
        routeViewModel.swapEndpoints();
    }

    /** The card has both ends: the sheet comes up. */
    public void onRouteReady() {
        BottomSheetBehavior behavior = (BottomSheetBehavior) bottomSheet;
        if (behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /** There is no journey to show: back to the map alone. */
    public void onRouteMissing() {
        mainViewModel.getMapTab().setValue("map");
    }

    /**
     * Focuses a leg of the journey on the maps (a row of the card was tapped), as a step of the
     * guide does; a walk shows its station. Unless silent the sheet goes down to show the map.
     */
    public void showLeg(JourneyLeg journeyLeg, Boolean silent) {
        TransitLeg leg = new TransitLeg();
        leg.fromId = journeyLeg.getFromId();
        leg.toId = journeyLeg.getToId();
        leg.walking = journeyLeg.isWalking() && !journeyLeg.isInterchange();
        leg.svgCluster = leg.fromId.length() > 0 ? leg.fromId : leg.toId;
        RouteResult result = (RouteResult) routeViewModel.getRouteStatus().getValue();
        // the network map numbers the legs without the walks to and from places
        for (int i = 0; result != null && i < result.getLegCount(); i++) {
            if (result.getLeg(i) == journeyLeg) {
                leg.geoLeg = i;
                break;
            }
            if (!(result.getLeg(i).isWalking() && !result.getLeg(i).isInterchange())) {
                leg.svgLeg++;
            }
        }
        mainViewModel.getJsonPayload().setValue(leg.toJson());
        if (!silent) {
            ((BottomSheetBehavior) bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /** Opens the step-by-step guide at journeyLeg (routingEnabled: at the end). */
    public void startStepByStep(JourneyLeg journeyLeg, boolean routingEnabled) {
        routeViewModel.selectedLeg = journeyLeg;
        routeViewModel.routingEnabled = routingEnabled;
        mainViewModel.getMapTab().setValue("stepthrough");
    }

    /** Back leaves the step-by-step guide for the journey card. */
    @Override
    public void onBackPressed() {
        if ("stepthrough".equals(mainViewModel.getMapTab().getValue())) {
            mainViewModel.getMapTab().setValue("route");
        } else {
            super.onBackPressed();
        }
    }

    /** The guide's height, set by RouteStepFragment, becomes the sheet's. */
    public void applyPeekHeight() {
        BottomSheetBehavior behavior = (BottomSheetBehavior) bottomSheet;
        behavior.setPeekHeight((Integer) mainViewModel.getPeekHeight().getValue());
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    protected void onDestroy() {
        RemoteMapManager.getInstance().callbacks.remove(mapDownloadEntry);
        if (AppHolder.instance.facade == this) {
            AppHolder.instance.facade = null;
        }
        super.onDestroy();
    }
}
