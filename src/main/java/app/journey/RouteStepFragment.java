/*
 * Turns the current route result into a swipeable series of step pages and keeps the shared main
 * view model in line with the page on screen. onCreateView reads the route's leg JSON and builds
 * one page per leg plus a closing page for the destination. It stores the pages in StepViewModel
 * and shows them in a ViewPager2 through StepPagerAdapter. Every page change, whether from a swipe
 * or from the Previous, Next and Restart buttons, reaches showStep through the page-change
 * callback. showStep updates the buttons and publishes the step data. updatePeekHeight sizes the
 * sheet from the bottom bar height, on creation and on resume.
 */
package app.journey;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import welcome.WelcomeEvent;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.melvovio.analytics.AnalyticsManager;
import model.JourneyLeg;
import com.melvovio.isubway.app.AppFacade;
import com.melvovio.isubway.app.AppTask;
import core.AppHolder;
import device.DeviceInfo;
import subscription.Logger;
import ad.bridge.FragmentChecks;
import observers.StepObserver;
import model.RouteResult;
import app.route.MainViewModel;
import app.route.RouteViewModel;
import routing.MapData;
import theme.ThemeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.mxdata.bostonsubway.R;

public class RouteStepFragment extends Fragment {
    public static final int DEFAULT_STEP = 0;
    /**
     * Set in onCreateView only when a route result exists; showStep and StepButtonListener read
     * its item count.
     */
    public StepPagerAdapter adapter;
    public MainViewModel mainViewModel;
    public RelativeLayout panel;
    public ImageButton previousButton;
    public RouteViewModel routeViewModel;
    public ViewPager2 pager;
    public LinearLayout sheet;
    public TabLayout tabLayout;
    /**
     * Obtained from the activity's ViewModelProvider, so the pages built here outlive this
     * fragment's view and are shared with other fragments of the same activity.
     */
    public StepViewModel stepViewModel;
    public ImageButton nextButton;
    public ImageButton restartButton;

    /**
     * step must be a valid page index, from 0 to legs.size() - 1, or legs.get throws. When called
     * from onPageSelected, the pager is already on step, so setCurrentItem selects nothing new and
     * does not trigger the callback again.
     */
    public final void showStep(int step) {
        if (step == 0) {
            // INVISIBLE keeps the button's space so the row does not shift.
            this.previousButton.setVisibility(View.INVISIBLE);
        } else {
            this.previousButton.setVisibility(View.VISIBLE);
        }
        // On the last step Next is hidden and Restart shown; otherwise Restart is GONE. A
        // one-page list is both first and last.
        if (step == this.adapter.getItemCount() - 1) {
            this.nextButton.setVisibility(View.INVISIBLE);
            this.restartButton.setVisibility(View.VISIBLE);
        } else {
            this.nextButton.setVisibility(View.VISIBLE);
            this.restartButton.setVisibility(View.GONE);
        }
        Logger.debug("s0", new StringBuilder().append("updateRouteOnMap [").append(step).append("] prev-pre[").append(this.mainViewModel.getPreviousStep().getValue()).append("]").toString());
        // stepCount is created on first use with 0, so the setValue below always has a LiveData to
        // write to.
        if (mainViewModel.stepCount == null) {
            mainViewModel.stepCount = new MutableLiveData<>(0);
        }
        // This counts pages, including the closing page: a route with 2 JSON legs gives 3 pages,
        // so stepCount is 3.
        mainViewModel.stepCount.setValue(this.stepViewModel.legs.size());
        // Previous must be copied from current before current is overwritten, or both would hold
        // step.
        this.mainViewModel.getPreviousStep().setValue((Integer) this.mainViewModel.getCurrentStep().getValue());
        this.mainViewModel.getCurrentStep().setValue(step);
        // The map side receives the JSON of the page now shown, produced by that page's toJson.
        this.mainViewModel.getJsonPayload().setValue(((Leg) this.stepViewModel.legs.get(step)).toJson());
        Logger.debug("s0", "updateRouteOnMap prev[" + this.mainViewModel.getPreviousStep().getValue() + "] new[" + this.mainViewModel.getCurrentStep().getValue() + "]");
        this.pager.setCurrentItem(step);
        // Logged every time the last page is shown, including when onCreateView opens directly on
        // it.
        if (step == this.adapter.getItemCount() - 1) {
            AnalyticsManager.getInstance().logEvent("CardView_StepByStep_Complete");
        }
    }

    /**
     * Sizes sheet and panel from the peek dimension plus the bottom bar height; e.g. peek 300, bar
     * height 56 and margin 16 give peek 356, sheet height 340 and bottom margin 72.
     */
    public final void updatePeekHeight() {
        // getDimension returns pixels as a float; the cast drops the fraction.
        int peekDimension = (int) getResources().getDimension(R.dimen.routing_step_thru_peek_height);
        // Unboxing throws if the bottom bar height was never set.
        int peekHeight = ((Integer) this.mainViewModel.getBottomBarHeight().getValue()).intValue() + peekDimension;
        Logger.debug("s0", "onPeekHeightChanged step thru[" + peekHeight + "]");
        this.mainViewModel.getPeekHeight().setValue(peekHeight);
        ViewGroup.LayoutParams sheetParams = this.sheet.getLayoutParams();
        // The sheet is the peek height minus one vertical margin, so it sits inside the peek area.
        sheetParams.height = peekHeight - getResources().getDimensionPixelSize(R.dimen.vertical_margin);
        this.sheet.setLayoutParams(sheetParams);
        LinearLayout.LayoutParams panelParams = (LinearLayout.LayoutParams) this.panel.getLayoutParams();
        int bottomBarHeight = (Integer) this.mainViewModel.getBottomBarHeight().getValue();
        // The panel's bottom margin lifts it above the bottom bar by one vertical margin.
        panelParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.vertical_margin) + bottomBarHeight;
        this.panel.setLayoutParams(panelParams);
        AppFacade appFacade = (AppFacade) AppHolder.instance.facade;
        // An AppTask of kind 3 runs on the facade's handler 400 ms later, after the new sizes have
        // been applied.
        appFacade.handler.postDelayed(new AppTask(appFacade, 3), 400);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_route_step_pager, viewGroup, false);
        Logger.debug("s0", "onCreateView");
        // All three view models come from the activity scope, so listeners, the adapter and other
        // fragments see the same instances.
        this.mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        this.routeViewModel = new ViewModelProvider(getActivity()).get(RouteViewModel.class);
        this.stepViewModel = new ViewModelProvider(getActivity()).get(StepViewModel.class);
        // The previous and current steps start at 0 each time the view is created, before any page
        // is shown.
        this.mainViewModel.getPreviousStep().setValue(0);
        this.mainViewModel.getCurrentStep().setValue(0);
        this.sheet = (LinearLayout) view.findViewById(R.id.step_through_sheet);
        this.panel = (RelativeLayout) view.findViewById(R.id.pager_panel);
        ImageButton previous = (ImageButton) view.findViewById(R.id.leg_button_previous);
        this.previousButton = previous;
        previous.setOnClickListener(new StepButtonListener(this, 0));
        previous.setColorFilter(ThemeUtils.resolveAttrColorOr(getContext(), R.attr.colorPrimaryOnBackground, Color.BLACK), PorterDuff.Mode.SRC_IN);
        ImageButton next = (ImageButton) view.findViewById(R.id.leg_button_next);
        this.nextButton = next;
        next.setOnClickListener(new StepButtonListener(this, 1));
        next.setColorFilter(ThemeUtils.resolveAttrColorOr(getContext(), R.attr.colorPrimaryOnBackground, Color.BLACK), PorterDuff.Mode.SRC_IN);
        ImageButton restart = (ImageButton) view.findViewById(R.id.leg_button_restart);
        this.restartButton = restart;
        restart.setOnClickListener(new StepButtonListener(this, 2));
        restart.setColorFilter(ThemeUtils.resolveAttrColorOr(getContext(), R.attr.colorPrimaryOnBackground, Color.BLACK), PorterDuff.Mode.SRC_IN);
        this.tabLayout = (TabLayout) view.findViewById(R.id.page_indicator);
        this.pager = (ViewPager2) view.findViewById(R.id.step_pager);
        this.mainViewModel.getPreviousStep().setValue(0);
        // The callback sends each page selection to showStep and logs swipe navigation.
        this.pager.registerOnPageChangeCallback(new StepPageChangeCallback(this));
        // A null route status means there is nothing to show; the else branch reports it and no
        // adapter is set.
        RouteResult routeResult = (RouteResult) this.routeViewModel.getRouteStatus().getValue();
        if (routeResult != null) {
            JSONArray legArray = routeResult.getLegs();
            ArrayList pages = new ArrayList();
            // The raw leg array is kept next to the built pages.
            stepViewModel.legsJson = legArray;
            int i = 0;
            if (legArray != null) {
                // Counts the walking, non-interchange legs seen so far; it converts a leg's index
                // into svgLeg for transit pages.
                int placeWalks = 0;
                for (int legIndex = 0; legIndex < legArray.length(); legIndex++) {
                    JSONObject legJson = legArray.optJSONObject(legIndex);
                    JourneyLeg journeyLeg = new JourneyLeg(legJson, 1);
                    // The first JSON leg becomes a StartLeg and later legs become TransitLegs; the
                    // last leg also adds a FinalLeg. So n legs give n + 1 pages: 1 leg gives
                    // StartLeg plus FinalLeg, and an empty array gives no pages.
                    if (legIndex == 0) {
                        StartLeg startLeg = new StartLeg();
                        startLeg.walking = false;
                        startLeg.fromId = journeyLeg.getFromId();
                        startLeg.toId = journeyLeg.getToId();
                        // A failure comparing ids, such as a null selectedLeg, is caught and
                        // leaves the start leg inactive.
                        try {
                            if (journeyLeg.getId().equals(routeViewModel.selectedLeg.getId())) {
                                startLeg.active = true;
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        JSONObject legStart = legJson.optJSONObject("start");
                        startLeg.fromLabel = journeyLeg.getFromLabel((MapData) routeViewModel.getMapData().getValue());
                        startLeg.latitude = legStart.optString("geo_lat");
                        startLeg.longitude = legStart.optString("geo_long");
                        JSONObject legEnd = legJson.optJSONObject("end");
                        startLeg.toLabel = journeyLeg.getToLabel((MapData) routeViewModel.getMapData().getValue());
                        // A service object inside the leg JSON is used when present; otherwise the
                        // service is looked up in the map data by service_code.
                        if (legJson.has("service")) {
                            startLeg.service = legJson.optJSONObject("service");
                        }
                        if (startLeg.service == null) {
                            startLeg.service = ((MapData) routeViewModel.getMapData().getValue()).getService(legJson.optString("service_code")).json;
                        }
                        startLeg.mode = legJson.optString("mode");
                        // The start code names the start cluster; a walking leg with an empty
                        // start code falls back to its end code.
                        startLeg.cluster = legStart.optString("code");
                        startLeg.geoLeg = legIndex;
                        if (journeyLeg.isWalking() && !journeyLeg.isInterchange()) {
                            if (startLeg.cluster.length() == 0) {
                                startLeg.cluster = legEnd.optString("code");
                            }
                            startLeg.walking = true;
                            placeWalks++;
                        }
                        pages.add(startLeg);
                    } else {
                        TransitLeg transitLeg = new TransitLeg();
                        transitLeg.walking = false;
                        transitLeg.fromId = journeyLeg.getFromId();
                        transitLeg.toId = journeyLeg.getToId();
                        // Transit legs match by containment rather than equality, and check
                        // selectedLeg for null first.
                        if (routeViewModel.selectedLeg != null && journeyLeg.getId().contains(routeViewModel.selectedLeg.getId())) {
                            transitLeg.active = true;
                        }
                        JSONObject legStart = legJson.optJSONObject("start");
                        transitLeg.fromLabel = journeyLeg.getFromLabel((MapData) routeViewModel.getMapData().getValue());
                        JSONObject legEnd = legJson.optJSONObject("end");
                        transitLeg.toLabel = journeyLeg.getToLabel((MapData) routeViewModel.getMapData().getValue());
                        // Transit pages prefer the end code and fall back to the start code.
                        transitLeg.svgCluster = legEnd.optString("code");
                        if (transitLeg.svgCluster.length() == 0) {
                            transitLeg.svgCluster = legStart.optString("code");
                        }
                        if (legJson.has("service")) {
                            transitLeg.service = legJson.optJSONObject("service");
                        }
                        if (transitLeg.service == null) {
                            transitLeg.service = ((MapData) routeViewModel.getMapData().getValue()).getService(legJson.optString("service_code")).json;
                        }
                        transitLeg.mode = legJson.optString("mode");
                        transitLeg.geoLeg = legIndex;
                        // svgLeg counts only the legs before this one that are not walks. For
                        // example, with legs [walk, subway, walk, subway], index 1 gets svgLeg 0
                        // and index 3 gets svgLeg 1.
                        transitLeg.svgLeg = legIndex - placeWalks;
                        if (journeyLeg.isWalking() && !journeyLeg.isInterchange()) {
                            transitLeg.walking = true;
                            if (transitLeg.svgCluster.length() == 0) {
                                // If a walk still has no code, the end code of the leg at index
                                // svgLeg is used. For example, at index 2 with one earlier walk,
                                // svgLeg is 1, so leg 1's end code is taken.
                                transitLeg.svgCluster = legArray.optJSONObject(transitLeg.svgLeg).optJSONObject("end").optString("code");
                            }
                            // The count goes up only after svgLeg is computed, so a walk never
                            // counts itself.
                            placeWalks++;
                        }
                        pages.add(transitLeg);
                    }
                    // The closing page repeats the last leg's ids and uses its end point as the
                    // destination.
                    if (legIndex == legArray.length() - 1) {
                        FinalLeg finalLeg = new FinalLeg();
                        finalLeg.walking = false;
                        finalLeg.fromId = journeyLeg.getFromId();
                        finalLeg.toId = journeyLeg.getToId();
                        // The closing page is marked active only when routing is enabled, matching
                        // the branch below that opens on it.
                        if (routeViewModel.routingEnabled) {
                            finalLeg.active = true;
                        }
                        JSONObject legEnd = legJson.optJSONObject("end");
                        finalLeg.latitude = legEnd.optString("geo_lat");
                        finalLeg.longitude = legEnd.optString("geo_long");
                        finalLeg.geoLeg = legIndex;
                        finalLeg.label = journeyLeg.getToLabel((MapData) routeViewModel.getMapData().getValue());
                        finalLeg.cluster = legEnd.optString("code");
                        if (journeyLeg.isWalking() && !journeyLeg.isInterchange()) {
                            finalLeg.walking = true;
                            if (finalLeg.cluster.length() == 0) {
                                // A walk ending at an empty code takes the leg's start code
                                // instead.
                                finalLeg.cluster = legJson.optJSONObject("start").optString("code");
                            }
                        }
                        pages.add(finalLeg);
                    }
                }
            }
            // legs is set before the adapter is created, because getItemCount reads legs.
            stepViewModel.legs = pages;
            this.adapter = new StepPagerAdapter(this);
            this.pager.setAdapter(this.adapter);
            this.tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            // With routing enabled the pager opens on the closing page, if there are pages.
            if (this.routeViewModel.routingEnabled && !this.stepViewModel.legs.isEmpty()) {
                showStep(this.stepViewModel.legs.size() - 1);
            } else {
                // Each active page moves to its own index: a StartLeg is always at 0 and a
                // TransitLeg at i. FinalLeg is skipped. When several pages are active the last one
                // wins, because showStep runs for each. For example, [Start, Transit(active),
                // Final] shows step 1. With none active, showStep is not called here.
                while (i < this.stepViewModel.legs.size()) {
                    Leg leg = (Leg) this.stepViewModel.legs.get(i);
                    if (leg.active) {
                        if (leg instanceof StartLeg) {
                            showStep(0);
                        } else if (leg instanceof TransitLeg) {
                            showStep(i);
                        }
                    }
                    i++;
                }
            }
            // The mediator is attached after setAdapter, since TabLayoutMediator needs the pager's
            // adapter; it makes one indicator tab per page.
            new TabLayoutMediator(this.tabLayout, this.pager, new WelcomeEvent(11)).attach();
        } else {
            Logger.error("s0", "route was null");
            ((AppFacade) AppHolder.instance.facade).onRouteMissing();
        }
        // The bottom bar height is observed with the view's lifecycle, so the observer stops when
        // this view is destroyed.
        this.mainViewModel.getBottomBarHeight().observe(getViewLifecycleOwner(), new StepObserver(this, 5));
        // Adjacent pages are separated by 24 dp, converted to pixels for the device.
        this.pager.setPageTransformer(new MarginPageTransformer((int) DeviceInfo.dpToPx(24.0f)));
        // Runs even when the route was missing, so the sheet is always sized on creation.
        updatePeekHeight();
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        Logger.debug("s0", "onResume active[" + this.mainViewModel.getMapTab().getValue() + "]");
        // Resuming resizes the sheet and republishes data only while the step-through tab is the
        // active one.
        if (FragmentChecks.isActive(this.mainViewModel, "stepthrough")) {
            updatePeekHeight();
            // legs stays null until a route has been built, and is empty for a route without
            // legs; otherwise the current page's payload is published again.
            if (this.stepViewModel.legs != null && !this.stepViewModel.legs.isEmpty()) {
                // The payload comes from the page the pager is on, which may differ from the page
                // chosen in onCreateView after the user has navigated.
                this.mainViewModel.getJsonPayload().setValue(((Leg) this.stepViewModel.legs.get(this.pager.getCurrentItem())).toJson());
                AnalyticsManager.getInstance().logEvent("CardView_StepByStep");
            }
        }
    }
}
