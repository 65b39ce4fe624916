/*
 * Shows a journey card in a bottom sheet: a title with tappable start and end names, the duration
 * and number of changes, a schematic list and preview, a leave or arrive time line, and a failure
 * or offline notice. onCreateView looks up the views and registers observers on three
 * activity-scoped view models. It then either binds at once or waits for map data to load.
 * bindRouteData leads to startLoading, which shows a shimmer placeholder, corrects a picked time
 * already past, and requests a route online or calculates one offline. updateRouteTitle fills the
 * card from the route status when it holds a result. adjustSheetHeights posts sheet sizes to
 * MainViewModel. Several methods unbox Integer LiveData values, which must already be set.
 */
package app.journey;

import android.animation.LayoutTransition;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.perf.metrics.Trace;
import com.melvovio.analytics.AnalyticsManager;
import model.JourneyLeg;
import com.melvovio.isubway.app.AppFacade;
import com.melvovio.isubway.routing.HorizontalRouteSchematicView;
import com.melvovio.isubway.routing.SchematicView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import core.AppHolder;
import device.DeviceInfo;
import layout.GlobalLayoutListener;
import subscription.Logger;
import model.RouteEndpoint;
import model.RouteResult;
import model.TransitData;
import ad.bridge.FragmentChecks;
import app.route.MainViewModel;
import app.route.RouteSelection;
import app.route.RouteViewModel;
import routing.Cluster;
import routing.MapData;
import routing.Service;
import theme.ThemeUtils;
import tracing.TraceHelper;

import uk.co.mxdata.bostonsubway.R;

/**
 * Every view field stays null until onCreateView assigns it, and each method below except showLeg
 * reads these views or the view models, so they must run after onCreateView.
 */
public class RouteSelectionFragment extends Fragment implements RouteSelectionCallbacks {
    /**
     * Serves as the scroll position, row 0, that updateShimmerVisibility sends the schematic list
     * back to.
     */
    public static final int DEFAULT_FLAG = 0;
    public TextView startTimeText;
    public TextView endTimeText;
    public TextView routeText;
    public TextView failureTitle;
    public TextView failureInfo;
    public ImageView failureImage;
    public TextView minText;
    public TextView changeText;
    public ShimmerFrameLayout shimmerContainer;
    public View schematicFade;
    public LinearLayout failureLayout;
    public ImageButton swapButton;
    public ViewGroup routePanel;
    public MainViewModel mainViewModel;
    public RouteViewModel dataViewModel;
    public TimePickerViewModel timePickerViewModel;
    public ConstraintLayout timePickerPanel;
    public ImageView refreshButton;
    public LinearLayout failureTextContent;
    public TextView leaveText;
    public TextView arriveText;

    public RecyclerView schematicList;
    public HorizontalRouteSchematicView schematicPreview;
    public TextView offlineText;
    public RouteSchematicAdapter routeAdapter;

    /**
     * The three listeners are built once per fragment with selectors 0, 1 and 2. They go on the
     * leave line, the arrive line and the swap button, and updateTimePickerUi detaches and
     * reattaches these same two time-line instances.
     */
    public final JourneyClickListener leaveClickListener = new JourneyClickListener(this, 0);
    public final JourneyClickListener arriveClickListener = new JourneyClickListener(this, 1);
    public final JourneyClickListener swapClickListener = new JourneyClickListener(this, 2);
    /**
     * Observes map data against the fragment's own lifecycle rather than the view's; updateRoute
     * removes it before each registration, so repeated resumes never register it twice.
     */
    public final RouteLiveDataObserver routeObserver = new RouteLiveDataObserver(this,0);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_route_selection, container, false);

        Logger.debug("o0", "onCreateView");

        // All three view models are scoped to the hosting activity, so their values are shared
        // with the activity's other fragments and outlive this view; getActivity must be non-null
        // here.
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);

        dataViewModel = new ViewModelProvider(getActivity()).get(RouteViewModel.class);

        timePickerViewModel = new ViewModelProvider(getActivity()).get(TimePickerViewModel.class);

        routePanel = (ViewGroup) inflatedView.findViewById(R.id.route_panel);

        failureLayout = (LinearLayout) inflatedView.findViewById(R.id.journey_failure_layout);
        // Invisible rather than gone, so the failure layout keeps its space in layout;
        // adjustSheetHeights checks for VISIBLE when sizing the sheet.
        failureLayout.setVisibility(View.INVISIBLE);
        failureTextContent = (LinearLayout) inflatedView.findViewById(R.id.failure_text_content);

        failureTitle = (TextView) inflatedView.findViewById(R.id.journey_failure_title);
        failureInfo = (TextView) inflatedView.findViewById(R.id.journey_failure_info);
        failureImage = (ImageView) inflatedView.findViewById(R.id.journey_failure_image);

        offlineText = (TextView) inflatedView.findViewById(R.id.journey_failure_offline);
        // Taps on the offline notice go to a RouteViewClickListener with selector 0, and the
        // refresh button below gets selector 1.
        offlineText.setOnClickListener(new RouteViewClickListener(this, 0));

        timePickerPanel = (ConstraintLayout) inflatedView.findViewById(R.id.route_time_picker_panel);


        leaveText = (TextView) inflatedView.findViewById(R.id.time_picker_leave_text);


        arriveText = (TextView) inflatedView.findViewById(R.id.time_picker_arrive_text);


        refreshButton=(ImageView) inflatedView.findViewById(R.id.time_picker_refresh);


        if (timePickerViewModel.timePicked==null){
            // timePicked is created on the shared view model only when absent, starting at false,
            // so the observer below never registers on a null field and a view created later keeps
            // the existing value.
            timePickerViewModel.timePicked = new MutableLiveData<>(Boolean.FALSE);

        }

        // The observers below go with this view, so a later view adds its own.
        timePickerViewModel.timePicked.observe(getViewLifecycleOwner(),
                new RouteLiveDataObserver(this, 1)
        );

        refreshButton.setOnClickListener(new RouteViewClickListener(this, 1));

        // In right-to-left layouts the refresh and swap icons are mirrored horizontally by a
        // negative x scale.
        if (DeviceInfo.isRtl()){
            refreshButton.setScaleX(-1f);
        }



        // LiveData delivers a value already set once the view's lifecycle is started, so a
        // recreated view receives the last route status and time texts without any new request.
        dataViewModel.getRouteStatus().observe(getViewLifecycleOwner(), new RouteLiveDataObserver(this, 2));

        timePickerViewModel.getLeaveTimeText().observe(getViewLifecycleOwner(),new RouteLiveDataObserver(RouteSelectionFragment.this, 3));
        timePickerViewModel.getArriveTimeText().observe(getViewLifecycleOwner(),new RouteLiveDataObserver(RouteSelectionFragment.this, 4));

        // Runs before startLoading, so both leave and arrive texts hold non-null strings by the
        // time updateTimePickerUi reads their lengths.
        updateTimeStrings();

        startTimeText = (TextView) inflatedView.findViewById(R.id.route_start_time);
        endTimeText = (TextView) inflatedView.findViewById(R.id.route_end_time);
        routeText = (TextView) inflatedView.findViewById(R.id.route_text);
        shimmerContainer=(ShimmerFrameLayout) inflatedView.findViewById(R.id.shimmer_view_container);

        swapButton = (ImageButton) inflatedView.findViewById(R.id.swap_button_panel);
        if (DeviceInfo.isRtl()){
            swapButton.setScaleX(-1f);
        }

        schematicPreview = (HorizontalRouteSchematicView) inflatedView.findViewById(R.id.horizontal_route_preview);

        changeText = (TextView) inflatedView.findViewById(R.id.route_change_text);
        minText = (TextView) inflatedView.findViewById(R.id.route_min_text);

        schematicFade = inflatedView.findViewById(R.id.route_schematic_fade);

        schematicList = (RecyclerView) inflatedView.findViewById(R.id.route_schematic);
        // Fixed size tells RecyclerView that adapter changes don't alter the list's own size, so
        // it need not re-measure itself on item updates.
        schematicList.setHasFixedSize(true);
        schematicList.setItemAnimator(new RouteItemAnimator());
        final AppFacade facade = (AppFacade) AppHolder.instance.facade;
        final BottomSheetBehavior behavior = (BottomSheetBehavior) facade.bottomSheet;
        behavior.setFitToContents(true);

        schematicList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter starts with an empty item list and this fragment as its callback target; it
        // gets map data and transit data in bindRouteData and a route result in updateRouteTitle.
        RouteSchematicAdapter adapter = new RouteSchematicAdapter();
        adapter.items = new ArrayList<>();
        adapter.listener = this;
        routeAdapter = adapter;

        // bindRouteData, and through it startLoading, uses the views looked up above, so this must
        // come after them. When the map data is missing, loading is started and an observer
        // is registered in its place.
        if (dataViewModel.getMapData().getValue() == null) {
            dataViewModel.getMapData().observe(getViewLifecycleOwner(),
                    new RouteLiveDataObserver(this, 5)
            );
            dataViewModel.loadNetworkData(this.getContext());
        } else {
            bindRouteData();
        }
        // Nothing is measured yet, so every view height is 0: the half-expanded ratio stays
        // unchanged and the peek height takes the fallback branch that adds a global layout
        // listener.
        adjustSheetHeights();
        return inflatedView;
    }

    /**
     * Hands map data and default transit data to the adapter, attaches it, sets the list's bottom
     * margin, observes sheet offset, sheet state and recent routes, then starts the first route
     * load. Each call registers three new view-lifecycle observers.
     */
    public final void bindRouteData() {
        MapData mapData = (MapData) dataViewModel.getMapData().getValue();
        routeAdapter.mapData = mapData;
        if (mapData != null) {
            for (Service service : mapData.services) {
                // Every service whose isWalk is true is passed to SchematicView.setWalkingLineInfo
                // in list order; null map data skips the loop, and the adapter still receives null
                // map data.
                if (service.isWalk()) {
                    SchematicView.setWalkingLineInfo(service);
                }
            }
        }
        routeAdapter.transitData = TransitData.getDefault();
        this.schematicList.setAdapter(routeAdapter);
        final RelativeLayout.LayoutParams schematicListParams = (RelativeLayout.LayoutParams) this.schematicList.getLayoutParams();


        // The Integer is unboxed here, so the bottom bar height must already hold a value.
        schematicListParams.setMargins(schematicListParams.leftMargin, schematicListParams.topMargin, schematicListParams.rightMargin, (Integer) mainViewModel.getBottomBarHeight().getValue());
        this.schematicList.setLayoutParams(schematicListParams);

        // These three observers are registered only here, so they exist only after map data has
        // been bound to this view.
        mainViewModel.getSheetSlideOffset().observe(getViewLifecycleOwner(),
                new RouteLiveDataObserver(this, 6)
        );

        mainViewModel.getSheetState().observe(getViewLifecycleOwner(),
                new RouteLiveDataObserver(this, 7)
        );

        dataViewModel.getRecentRoutes().observe(getViewLifecycleOwner(),
                new RouteLiveDataObserver(this, 8)
        );
        // startLoading unboxes the sheet state value, so the sheet state must already hold a value
        // when map data is bound.
        startLoading();
    }

    @Override
    public final void onResume() {
        super.onResume();

        Logger.debug("o0", "onResume active[" + mainViewModel.getMapTab().getValue() + "]");
        if (getContext() == null) {
            return;
        }

        // When FragmentChecks reports the route tab inactive, resume skips sheet sizing, the route
        // refresh and the analytics event.
        if (!FragmentChecks.isActive(mainViewModel, "route")) {
            return;
        }
        adjustSheetHeights();
        this.updateRoute();
        AnalyticsManager.getInstance().logEvent("CardView_JourneyResult");


    }

    /**
     * Without map data it waits on routeObserver. With map data, both station names must be
     * non-null: the facade is then told the route is ready and the title is rebuilt, otherwise it
     * is told the route is missing.
     */
    public final void updateRoute() {
        Logger.debug("o0", "updateRoute");
        Logger.trace("o0", "updateRoute");
        dataViewModel.getMapData().removeObserver(routeObserver);
        if (dataViewModel.getMapData().getValue() == null) {
            dataViewModel.getMapData().observe(this, routeObserver);
        } else {
            String fromValue = dataViewModel.getFromStationName();
            String toValue = dataViewModel.getToStationName();
            if (fromValue != null && toValue != null) {
                // The ready notice and title rebuild are skipped while the fragment has no
                // activity or is detached, but onRouteMissing is sent without that check.
                if (getActivity() != null && !isDetached()) {
                    ((AppFacade) AppHolder.instance.facade).onRouteReady();
                    updateRouteTitle();
                }
            } else {
                ((AppFacade) AppHolder.instance.facade).onRouteMissing();
            }
        }
    }
    /**
     * Builds a title with two links from the current selection. If route status holds a result, it
     * then fills duration, changes, schematic list and preview, or takes the offline failure path
     * when the result isn't available.
     */
    public final void updateRouteTitle() {
        Logger.debug("o0", "updateRouteTitleText");
        // The lookup below requires a non-null selection. A null end or an unknown cluster only logs
        // a warning and leaves the title as it was.
        if (getContext() == null || dataViewModel.getMapData().getValue() == null) {
            return;
        }
        routeText.setBackground( null );
        routeText.setTextColor(getResources().getColor(R.color.color_on_background_50, getActivity().getTheme()));

        // The selection value itself must be non-null here; only its start and finish are checked
        // for null.
        RouteEndpoint fromValue = dataViewModel.getSelection().getValue().start;
        RouteEndpoint toValue = dataViewModel.getSelection().getValue().finish;
        if (fromValue == null || toValue == null) {
            Logger.warn("o0", "updateRouteTitleText cannot show route if from or to are null");
            return;
        }
        final Cluster fromCluster = ((MapData) dataViewModel.getMapData().getValue()).getCluster(fromValue.clusterId);
        final Cluster toCluster = ((MapData) dataViewModel.getMapData().getValue()).getCluster(toValue.clusterId);
        if (fromCluster == null || toCluster == null) {
            Logger.warn("o0", "updateRouteTitleText cannot show route if from or to cluster are null");
            return;
        }
        String fromName = fromCluster.getName();
        String toName = toCluster.getName();
        // A point of interest on an endpoint replaces the cluster's name in the title, though the
        // cluster lookup above must still succeed.
        if (fromValue.poi != null) {
            fromName = fromValue.poi.getName();
        }

        if (toValue.poi != null) {
            toName = toValue.poi.getName();
        }
        String mainText = this.getString(R.string.route_view_description, new Object[]{fromName, toName});
        SpannableStringBuilder allText = new SpannableStringBuilder(mainText);
        final EditLocationSpan fromLink = new EditLocationSpan(this,0);
        final EditLocationSpan toLink = new EditLocationSpan(this,1);
        // LinkMovementMethod lets the spans in the title receive taps; the span with selector 0
        // covers the start name and selector 1 the end name.
        routeText.setMovementMethod(LinkMovementMethod.getInstance());
        // Both names must appear verbatim in the formatted text. The start is found from the front
        // and the end from the back, so a start and end both named Park still get separate links
        // when the template puts the start first.
        int fromStart = mainText.indexOf(fromName);
        int toStart = mainText.lastIndexOf(toName);
        allText.setSpan(fromLink, fromStart, fromStart + fromName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        allText.setSpan(toLink, toStart, toStart + toName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.routeText.setText(allText);
        // The swap button gets its listener here, after a title is built; the early returns above
        // leave it unset.
        this.swapButton.setOnClickListener(swapClickListener);
        adjustSheetHeights();
        RouteResult result;
        int legCount;
        // Nothing below runs until route status holds a value, and the trace is stopped on every
        // normal exit from this block.
        if (dataViewModel.getRouteStatus().getValue() != null) {
            final Trace trace = TraceHelper.startTrace("routeSchematic");
            Logger.trace("o0", "refreshRouteSpecificViews");

            result = (RouteResult) dataViewModel.getRouteStatus().getValue();

            if (result != null) {
                if (getContext() == null) {
                    trace.stop();
                    return;
                }

                // Any result clears the loading look set by startLoading: the shimmer stops,
                // placeholder backgrounds are removed and real text colours return.
                shimmerContainer.hideShimmer();

                if (schematicList.getVisibility() != View.VISIBLE) {
                    schematicList.setVisibility(View.VISIBLE);
                    schematicFade.setVisibility(View.VISIBLE);
                }
                failureLayout.setVisibility(View.INVISIBLE);
                minText.setVisibility(View.VISIBLE);
                changeText.setVisibility(View.VISIBLE);
                startTimeText.setBackground( null );
                endTimeText.setBackground( null );
                changeText.setBackground( null );
                minText.setBackground( null );
                startTimeText.setTextColor(ThemeUtils.resolveAttrColor(R.attr.colorOnBackground, startTimeText));
                endTimeText.setTextColor(ThemeUtils.resolveAttrColor(R.attr.colorOnBackground, endTimeText));
                changeText.setTextColor(getResources().getColor(R.color.color_on_background_50, getActivity().getTheme()));
                minText.setTextColor(getResources().getColor(R.color.color_on_background_50, getActivity().getTheme()));

                if (result.isAvailable()) {
                    legCount = result.getLegCount();
                    int changes = legCount - 1;
                    int walkCount = 0;
                    JSONObject json = result.json;
                    JSONObject journey;
                    JSONArray legList;
                    // walking legs (by mode or by operator code) are not counted as changes
                    if (json != null && json.has("journey") && (journey = json.optJSONObject("journey")) != null
                            && (legList = journey.optJSONArray("leg_list")) != null) {
                        for (int i = 0; i < legList.length(); i++) {
                            JSONObject leg = legList.optJSONObject(i);
                            if (leg != null) {
                                if (!"WALK".equals(leg.optString("mode"))) {
                                    JSONObject service = leg.optJSONObject("service");
                                    JSONObject operator;
                                    String operatorCode;
                                    // A leg with no service or operator gives a null code, so it
                                    // counts as walking only through its mode.
                                    if (service != null && (operator = service.optJSONObject("operator")) != null) {
                                        operatorCode = operator.optString("code");
                                    } else {
                                        operatorCode = null;
                                    }
                                    if (!"WALK".equals(operatorCode)) {
                                        continue;
                                    }
                                }
                                ++walkCount;
                            }
                        }
                    }

                    // For example 4 legs with 1 walking give 3 - 1 = 2 changes; a single walking
                    // leg gives 0 - 1, held at 0. Missing journey, leg_list or leg entries count
                    // no walks.
                    changes = Math.max(changes - walkCount, 0);
                    changeText.setText(getResources().getQuantityString(R.plurals.route_change_text, changes, new Object[]{changes}));
                    startTimeText.setText(result.getDepartureLabel(getContext()));
                    endTimeText.setText(result.getArrivalLabel(getContext()));
                    // The departure and arrival labels are filled but then hidden, so they hold
                    // current text without taking space.
                    startTimeText.setVisibility(View.GONE);
                    endTimeText.setVisibility(View.GONE);
                    int mins = result.getDurationMinutes();
                    List<Object> otherSpans = new ArrayList<>();
                    otherSpans.add(new StyleSpan(Typeface.BOLD));
                    // Black is used when the attribute cannot be resolved. The size span is 22dp.
                    otherSpans.add(new ForegroundColorSpan(ThemeUtils.resolveAttrColorOr(getContext(),  R.attr.colorOnBackground, Color.BLACK)));
                    otherSpans.add(new AbsoluteSizeSpan(22, true));
                    // For 135 minutes: 2 hours, remainder 15, time_hr_min gets both and the text 2
                    // and then 15 are styled. For 120 minutes the remainder is 0, so time_hr_exact
                    // is used with only 2 styled. For 45 minutes the time_mins plural is used with
                    // 45 styled.
                    if (mins >= 60) {
                        int hours = mins / 60;
                        mins %= 60;
                        if (mins == 0) {
                            String hours_string = "" + hours;
                            String mins_string = getResources().getString(R.string.time_hr_exact, new Object[]{hours});
                            SpannableStringBuilder allText_mins = new SpannableStringBuilder(mins_string);
                            SpanUtils.setSpans( allText_mins, hours_string, otherSpans, false);
                            minText.setText(allText_mins);
                        } else {
                            String hours_string = "" + hours;
                            String mins_string = "" + mins;

                            String mins_time = getResources().getString(R.string.time_hr_min, new Object[]{hours, mins});
                            SpannableStringBuilder allText_mins = new SpannableStringBuilder(mins_time);
                            SpanUtils.setSpans( allText_mins, hours_string, otherSpans, false);
                            // The minutes get a freshly built set of span objects rather than the
                            // ones just applied to the hours.
                            otherSpans = new ArrayList<>();
                            otherSpans.add(new StyleSpan(Typeface.BOLD));
                            otherSpans.add(new ForegroundColorSpan(ThemeUtils.resolveAttrColorOr(getContext(),  R.attr.colorOnBackground, Color.BLACK)));
                            otherSpans.add(new AbsoluteSizeSpan(22, true));
                            SpanUtils.setSpans( allText_mins, mins_string, otherSpans, true);

                            this.minText.setText(allText_mins);
                        }
                    } else {
                        String mins_string = "" + mins;

                        String hoursText= getResources().getQuantityString(R.plurals.time_mins, mins, new Object[]{mins});

                        SpannableStringBuilder allText_mins = new SpannableStringBuilder(hoursText);
                        SpanUtils.setSpans( allText_mins, mins_string, otherSpans, false);
                        this.minText.setText(allText_mins);
                    }


                    // The adapter and horizontal preview are updated only for an available result;
                    // the preview reads the route from the view model itself.
                    routeAdapter.setRouteResult((RouteResult) dataViewModel.getRouteStatus().getValue());


                    schematicPreview.setVisibility(View.VISIBLE);
                    schematicPreview.setRoute(dataViewModel);
                    schematicPreview.invalidate();


                } else {
                    Logger.debug("o0", "unable to show route");

                    Logger.debug("o0", "showOfflineFailure");
                    if (getActivity() != null) {
                        // The unavailable case goes through RouteRunnable with selector 0;
                        // runOnUiThread runs it at once when already on the UI thread, else posts
                        // it.
                        getActivity().runOnUiThread(new RouteRunnable(this, 0));
                    }
                }
                trace.stop();
            } else {
                trace.stop();
            }
        }



    }

    /**
     * Writes the leave and arrive texts on TimePickerViewModel from the mode, picked time and
     * picked day; one gets the text and the other is emptied. NOW mode, or no picked time, shows
     * the now string as leave time. An empty formatted time switches to NOW and recurses once; the
     * NOW branch doesn't recurse.
     */
    public final void updateTimeStrings() {
        Logger.debug("o0", "updateTimeStringsOnPickerUpdate");

        IntPair displayTime = this.timePickerViewModel.getTimeDisplayLive().getValue();
        Logger.debug("o0", "updateTimeStringsOnPickerUpdate pair["+displayTime+"]");
        Logger.debug("o0", "updateTimeStringsOnPickerUpdate type["+this.timePickerViewModel.getTimeModeNow().getValue()+"]");
        if (this.timePickerViewModel.getTimeModeNow().getValue() != TimeMode.NOW && displayTime != null) {
            if (getContext() == null) {
                return;
            }
            Calendar pickedCal = Calendar.getInstance();
            if (this.timePickerViewModel.getDisplayDay().getValue() != null) {
                pickedCal.setTime(this.timePickerViewModel.getDisplayDay().getValue());
            }
                // Without a picked day, or with today's, the time is shown alone.
                if (TimePickerViewModel.daysFromToday(pickedCal.getTime()) == 0)
                {
                    String timeText = timePickerViewModel.formatTimeToDisplay(getContext());
                    Logger.debug("o0", "updateTimeStringsOnPickerUpdate timeText ["+timeText+"]");
                    if (timeText.length() == 0) {
                        this.timePickerViewModel.getTimeModeNow().setValue(TimeMode.NOW);
                        Logger.debug("o0", "updateTimeStringsOnPickerUpdate reset to now (date available)");
                        updateTimeStrings();
                        return;
                    } else if (this.timePickerViewModel.getTimeModeNow().getValue() == TimeMode.LEAVE) {
                        this.timePickerViewModel.getLeaveTimeText().setValue(timeText);
                        this.timePickerViewModel.getArriveTimeText().setValue("");
                    } else {
                        this.timePickerViewModel.getArriveTimeText().setValue(timeText);
                        this.timePickerViewModel.getLeaveTimeText().setValue("");
                    }
            } else {
                // This branch runs for a picked day other than today. It builds the time and day
                // text from the time_day string.
                String dayText = TimePickerViewModel.formatDate(getContext(), this.timePickerViewModel.getDisplayDay().getValue(), true);
                String timeText = timePickerViewModel.formatTimeToDisplay(getContext());
                String final_text = this.getString(R.string.time_day, new Object[]{timeText, dayText});

                // The day text is formatted before this check, yet an empty time text still resets
                // to NOW and discards it.
                if (timeText.length() == 0) {
                    this.timePickerViewModel.getTimeModeNow().setValue(TimeMode.NOW);
                    Logger.debug("o0", "updateTimeStringsOnPickerUpdate reset to now (no date)");
                    updateTimeStrings();
                    return;
                } else if (this.timePickerViewModel.getTimeModeNow().getValue() == TimeMode.LEAVE) {
                    this.timePickerViewModel.getLeaveTimeText().setValue(final_text);
                    this.timePickerViewModel.getArriveTimeText().setValue("");
                } else {
                    this.timePickerViewModel.getArriveTimeText().setValue(final_text);
                    this.timePickerViewModel.getLeaveTimeText().setValue("");
                }
            }
        } else {
            Logger.debug("o0", "updateTimeStringsOnPickerUpdate now");
            this.timePickerViewModel.getLeaveTimeText().setValue(getString(R.string.now));
            this.timePickerViewModel.getArriveTimeText().setValue("");
        }
    }

    /**
     * Passes the leg and its silent flag straight to the facade's showLeg.
     */
    public final void showLeg(JourneyLeg leg, Boolean silent) {
        ((AppFacade) AppHolder.instance.facade).showLeg(leg, silent);
    }

    /**
     * Puts the card into its loading state, refreshes title, time lines and sheet sizes, then
     * fetches a route. Online it uses OnlineRouteLoader with the picked mode, time and date;
     * offline it uses the view model's calculateRoute in NOW mode. The activity and the sheet
     * state value must be present.
     */
    public final void startLoading() {
        Logger.debug("o0", "startLoading");
        Logger.trace("o0", "startLoading");
        if (shimmerContainer.getVisibility()!=View.VISIBLE) {
            // The Integer is unboxed here, so the sheet state must hold a value. An expanded sheet
            // keeps the shimmer hidden.
            if (((Integer) mainViewModel.getSheetState().getValue())!=BottomSheetBehavior.STATE_EXPANDED) {
                shimmerContainer.setVisibility(View.VISIBLE);
            }
        }
        // start the shimmer animation if it is attached and not already running
        shimmerContainer.startShimmer();


        failureLayout.setVisibility(View.INVISIBLE);


        // The placeholder strings are drawn in a transparent colour over the loading background,
        // so they only give the two views a size to fill.
        changeText.setText("X changes");
        minText.setText("XX mins");

        changeText.setBackground(getResources().getDrawable(R.drawable.loading_view_padded, getActivity().getTheme()));
        minText.setBackground(getResources().getDrawable(R.drawable.loading_view_padded, getActivity().getTheme()));
        changeText.setTextColor(getResources().getColor(R.color.transparent, getActivity().getTheme()));
        minText.setTextColor(getResources().getColor(R.color.transparent, getActivity().getTheme()));
        // Because updateRouteTitle runs here, an existing route status can replace these
        // placeholders straight away.
        updateRouteTitle();

        Logger.debug("o0", "startLoading online enabled");
        // Both time lines get their listeners here; updateTimePickerUi then removes them again
        // when both texts are empty.
        leaveText.setOnClickListener(leaveClickListener);
        arriveText.setOnClickListener(arriveClickListener);
        updateTimePickerUi();

        adjustSheetHeights();
        Logger.debug("o0", "getOnlineResults");
        Logger.trace("o0", "getOnlineResults");
        if (getActivity() == null) {
            return;
        }
        if (DeviceInfo.isOnline(getActivity())) {

            Logger.debug("o0", "getOnlineResults with time");
            // Only the online path makes the time picker visible; offline leaves its visibility as
            // it was.
            timePickerPanel.setVisibility(View.VISIBLE);

            Logger.debug("f1", "checkTimeValid");
            Calendar nowCal = Calendar.getInstance();
            if (timePickerViewModel.getDisplayDay().getValue() != null) {
                Calendar pickedCal = Calendar.getInstance();
                pickedCal.setTime(timePickerViewModel.getDisplayDay().getValue());
                Logger.debug("f1", "checkTimeValid time dates[" + nowCal.get(Calendar.DAY_OF_MONTH) + "] [" + pickedCal.get(Calendar.DAY_OF_MONTH) + "]");
                // A picked day before today is moved back to now. For example, today 12 and
                // picked 10 is 2 days back, so the date is reset.
                if (TimePickerViewModel.daysFromToday(pickedCal.getTime()) < 0) {
                    Logger.debug("f1", "checkTimeValid date isn't");
                    Logger.debug("f1", "resetPickedDate");
                    timePickerViewModel.getDisplayDay().setValue(Calendar.getInstance().getTime());
                    timePickerViewModel.resetPickedTime();
                }
                // On the same day, a picked time already past is reset to now and shown. For example,
                // now 14:30 and picked 14:10 are equal in hour with minute 30 > 10. This check
                // compares the picked time; the day comes from pickedCal, which keeps the value
                // from before any reset above.
                IntPair pickedTime = timePickerViewModel.getTimeDisplayLive().getValue();
                if (TimePickerViewModel.daysFromToday(pickedCal.getTime()) == 0 && pickedTime != null
                        && (nowCal.get(Calendar.HOUR_OF_DAY) > pickedTime.first
                        || nowCal.get(Calendar.HOUR_OF_DAY) == pickedTime.first && nowCal.get(Calendar.MINUTE) > pickedTime.second)) {
                    Logger.debug("f1", "checkTimeValid time isn't");
                    timePickerViewModel.resetPickedTime();
                    updateTimeStrings();
                }
            }

            FragmentActivity activity = getActivity();
            Object timeMode = timePickerViewModel.getTimeModeNow().getValue();
            String requestDate = null;
            String requestType;
            // LEAVE maps to stime and ARRIVE to etime; NOW, or any other value, sends a null mode.
            if (timeMode == TimeMode.LEAVE) {
                requestType = "stime";
            } else if (timePickerViewModel.getTimeModeNow().getValue() == TimeMode.ARRIVE) {
                requestType = "etime";
            } else {
                requestType = null;
            }
            String requestTime = timePickerViewModel.getTimeDisplayString();
            // The date is sent only when there is both a time string and a picked day; otherwise
            // it stays null.
            if (timePickerViewModel.getTimeDisplayString() != null && timePickerViewModel.getDisplayDay().getValue() != null) {
                Calendar dateCal = Calendar.getInstance();
                dateCal.setTime(timePickerViewModel.getDisplayDay().getValue());
                // Calendar months count from 0, hence the +1: the 5th of March gives 5/3 followed
                // by the year, with no zero padding.
                requestDate = dateCal.get(Calendar.DAY_OF_MONTH) + "/" + (dateCal.get(Calendar.MONTH) + 1) + "/" + dateCal.get(Calendar.YEAR);
                Logger.debug("f1", "getRequestDate [" + requestDate + "]");
            }
            final OnlineRouteCallback routeCallback = new OnlineRouteCallback(this);
            Logger.debug("d", new StringBuilder("getOnlineRoute request[" + requestType + "] time[" + requestTime +
                    "] date[").append(requestDate).append("]").toString());
            // Any exception while building or sending the request is printed and shows the
            // online failure.
            OnlineRouteLoader request = new OnlineRouteLoader();
            try {
                request.mode = requestType;
                request.time = requestTime;
                request.date = requestDate;
                // The session ties the request to the route view model and to the callback built
                // for this fragment.
                request.session = new RoutingSession(24, dataViewModel, routeCallback);
                // A null selection value here throws inside the try, so it is handled like any
                // other failure by the catch below.
                request.fetchRoute(activity, (MapData) dataViewModel.getMapData().getValue(),
                        dataViewModel.getSelection().getValue().start,
                        dataViewModel.getSelection().getValue().finish);
            } catch (Exception e) {
                e.printStackTrace();
                OnlineRouteLoader.notifyFailed(request, e.getMessage());
            }

            // The online path returns here, so the offline calculation never runs after an online
            // request, even a failed one.
            return;
        }
        Logger.debug("o0", "getOnlineResults but user is offline, so show an offline result");
        Logger.debug("o0", "getOfflineResults");
        Logger.trace("o0", "getOfflineResults");
        // Offline, the time mode is forced to NOW before the view model calculates the route.
        timePickerViewModel.getTimeModeNow().setValue(TimeMode.NOW);
        dataViewModel.calculateRoute();

    }

    /**
     * Formats the leave and arrive lines from the texts in TimePickerViewModel, showing the
     * inserted value in bold and the primary colour. Both texts must be non-null. An empty leave
     * text hides its line, but the arrive line is always shown: with an empty text indexOf gives 0
     * and both spans cover zero characters.
     */
    public final void updateTimePickerUi() {

        String leaveInfo=timePickerViewModel.getLeaveTimeText().getValue();
        String arriveInfo=timePickerViewModel.getArriveTimeText().getValue();
        Logger.debug("o0", "updateTimePickerUi [" + leaveInfo + "] [" + arriveInfo + "]");
        if (leaveInfo.length()>0){

            final String text = this.getString(R.string.leave_time, new Object[]{leaveInfo});
            SpannableStringBuilder allText = new SpannableStringBuilder(text);
            allText.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(leaveInfo), text.indexOf(leaveInfo) + leaveInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            allText.setSpan(new ForegroundColorSpan(ThemeUtils.resolveAttrColor(R.attr.colorPrimaryOnBackground, leaveText)), text.indexOf(leaveInfo), text.indexOf(leaveInfo) + leaveInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            leaveText.setVisibility(View.VISIBLE);
            leaveText.setTextColor(getResources().getColor(R.color.color_on_background_50, getActivity().getTheme()));
            leaveText.setText(allText);

        } else {
            leaveText.setVisibility(View.GONE);
        }



        final String text = this.getString(R.string.arrive_time, new Object[]{arriveInfo});
        final SpannableStringBuilder allText = new SpannableStringBuilder(text);
        allText.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(arriveInfo), text.indexOf(arriveInfo) + arriveInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        allText.setSpan(new ForegroundColorSpan(ThemeUtils.resolveAttrColor(R.attr.colorPrimaryOnBackground, arriveText)), text.indexOf(arriveInfo), text.indexOf(arriveInfo) + arriveInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        arriveText.setVisibility(View.VISIBLE);
        arriveText.setTextColor(getResources().getColor(R.color.color_on_background_50, getActivity().getTheme()));
        arriveText.setText(allText);

        // While neither text is set, both click listeners are removed, so neither time line can
        // open the picker.
        if (leaveInfo.length()==0 && arriveInfo.length()==0){
            leaveText.setOnClickListener(null);
            arriveText.setOnClickListener(null);
        } else {
            leaveText.setOnClickListener(leaveClickListener);
            arriveText.setOnClickListener(arriveClickListener);
        }

    }


    /**
     * Derives two sheet sizes from measured heights and posts them on MainViewModel. The
     * half-expanded ratio is the card's wanted height over the sheet's maximum height. The peek
     * height comes from the title or the swap button, whichever is taller. The maximum height
     * value is unboxed and must be set.
     */
    public final void adjustSheetHeights(){
        Logger.debug("o0", "adjustHalfExpandedSize");
        if (getContext() != null) {

            int maxSize = (Integer) mainViewModel.getSheetMaxHeight().getValue();

            if (maxSize > 0) {
                // With 4dp as 8px, margins of 16px, title 60px, shimmer 200px and picker 100px:
                // peek is 300 and wanted is 400. With no failure shown 39dp (78px) is added,
                // giving 478, and a maximum of 1000 gives ratio 0.478. A visible failure layout
                // instead swaps the shimmer's height for the failure text's.
                int peek = (int) (DeviceInfo.dpToPx(4.0F) + (float) (routeText.getHeight() + shimmerContainer.getHeight() + getResources().getDimensionPixelSize(R.dimen.vertical_margin) + getResources().getDimensionPixelSize(R.dimen.vertical_margin)));
                int wantedHeight = peek + timePickerPanel.getHeight();

                if (failureLayout.getVisibility() == View.VISIBLE) {
                    wantedHeight = wantedHeight - shimmerContainer.getHeight() + failureTextContent.getHeight();
                } else {
                    wantedHeight += DeviceInfo.dpToPx(39f);
                }
                Logger.debug("o0", "adjustHalfExpandedSize wanted[" + wantedHeight + "] routeText[" + routeText.getHeight() + "] shimmerFrameLayout[" + shimmerContainer.getHeight() + "] timePickerPanel[" + timePickerPanel.getHeight() + "] failureTextContent[" + failureTextContent.getHeight() + "]");

                // The ratio is posted only once the title has a measured height and lies strictly
                // between 0 and 1, so unmeasured views or a card taller than the sheet keep the
                // old ratio.
                if (wantedHeight > 0 && routeText.getHeight() > 0) {
                    float wantedRatio = wantedHeight / (float) maxSize;
                    if (wantedRatio > 0 && wantedRatio < 1.0) {
                        Logger.debug("o0", "adjustHalfExpandedSize wantedratio[" + wantedRatio + "]");
                        this.mainViewModel.getHalfExpandedRatio().setValue(wantedRatio);
                    }
                }
            }
        }



        // With title 60px this gives 8 + 60 + 16 = 84px; a 96px swap button instead gives 8 + 96 +
        // 16 = 120px.
        int peek=(int) (DeviceInfo.dpToPx(4.0F)+(float)(routeText.getHeight()+getResources().getDimensionPixelSize(R.dimen.vertical_margin)));

        if (swapButton.getHeight()>routeText.getHeight()) {
            peek=(int) (DeviceInfo.dpToPx(4.0F)+(float)(swapButton.getHeight()+getResources().getDimensionPixelSize(R.dimen.vertical_margin)));

        }
        Logger.debug("o0", "updatePeekHeight peek ["+peek+"] routetext["+routeText.getHeight()+"] swap ["+swapButton.getHeight()+"]");
        // The threshold equals the value for zero-height views, so only a measured title or button
        // passes. Before layout the peek falls back to 4dp plus the double margin, and a
        // GlobalLayoutListener with selector 4 is added to the title's view tree observer.
        if (peek>  getResources().getDimensionPixelSize(R.dimen.vertical_margin)+DeviceInfo.dpToPx(4.0F)) {
            this.mainViewModel.getCardPeekHeight().setValue(Integer.valueOf(peek));

        } else {

            this.mainViewModel.getCardPeekHeight().setValue((int) (DeviceInfo.dpToPx(4.0F)+(float)getResources().getDimensionPixelSize(R.dimen.vertical_double_margin)));
            this.routeText.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this, 4));
        }
    }

    /**
     * Takes the sheet state as a float and compares it with the BottomSheetBehavior constants; the
     * window is reconfigured through DeviceInfo in every state, so the activity must be non-null.
     */
    public final void updateSheetLayout(float newState){
        // Layout change animations are removed when expanded and added when half-expanded or
        // collapsed. In any other state the current transition is kept.
        if (newState==BottomSheetBehavior.STATE_EXPANDED) {
            routePanel.setLayoutTransition(null);

            DeviceInfo.configureWindow(getActivity().getWindow());

        } else {
            if ((newState == BottomSheetBehavior.STATE_HALF_EXPANDED) || (newState == BottomSheetBehavior.STATE_COLLAPSED)){

                routePanel.setLayoutTransition(new LayoutTransition());
            }

            DeviceInfo.configureWindow(getActivity().getWindow());
        }
    }

    /**
     * While the sheet is being dragged nothing changes. Otherwise an offset of 0.95 hides the
     * shimmer, and an offset such as 0.5 shows it again and scrolls the schematic list back to row
     * 0. The sheet state value is unboxed and must be set.
     */
    public final void updateShimmerVisibility(float slideOffset){
        // hide the loading shimmer while the sheet is almost fully expanded
        if (slideOffset > 0.9F && ((Integer)mainViewModel.getSheetState().getValue()) != BottomSheetBehavior.STATE_DRAGGING) {
            shimmerContainer.setVisibility(View.GONE);
        } else if ( ((Integer)mainViewModel.getSheetState().getValue()) != BottomSheetBehavior.STATE_DRAGGING) {
            shimmerContainer.setVisibility(View.VISIBLE);
            schematicList.scrollToPosition(DEFAULT_FLAG);
        }
    }
}
