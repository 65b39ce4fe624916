/*
 * Builds the journey card's schematic as a RecyclerView list from a RouteResult. setRouteResult
 * flattens the route's legs into rows of {type, leg index, stop index} in items. getItemViewType
 * and onCreateViewHolder use the row type to pick a layout and holder. onBindViewHolder goes back
 * to the row's leg JSON to fill times, labels, line colour and click listeners. Because rows are
 * built from routeResult, setRouteResult must run before the list binds, and mapData supplies
 * station labels and service lookups.
 */
package app.journey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import model.JourneyLeg;
import com.melvovio.isubway.routing.SchematicView;
import com.melvovio.isubway.view.LineView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import device.DeviceInfo;
import model.RouteResult;
import model.TransitData;
import routing.MapData;
import routing.Service;
import uk.co.mxdata.bostonsubway.R;

/**
 * The journey card's schematic: a set-off row, then per leg its boarding station, line and
 * stops (or one walking row), and the arrival. Each station appears once.
 */
public final class RouteSchematicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The type values 0 to 7 also index LAYOUTS, so adding or reordering a type means changing
     * that array in step.
     */
    public static final int DEPARTURE = 0;
    public static final int LEG_START = 1;
    public static final int LINE = 2;
    public static final int STOP = 3;
    public static final int LEG_END = 4;
    public static final int WALK = 5;
    public static final int ORIGIN = 6;
    public static final int ARRIVE = 7;
    /**
     * Indexed by view type; ORIGIN inflates schematic_leg rather than a layout of its own name.
     */
    private static final int[] LAYOUTS = {R.layout.schematic_departure, R.layout.schematic_leg_start,
            R.layout.schematic_line, R.layout.schematic_stop, R.layout.schematic_leg_end,
            R.layout.schematic_walk, R.layout.schematic_leg, R.layout.schematic_arrive};

    /** One {type, leg index, stop index} per row. */
    public ArrayList<int[]> items;
    public RouteSelectionCallbacks listener;
    public RouteResult routeResult;
    /**
     * May be null; serviceOf then builds a service from the bare service code alone.
     */
    public MapData mapData;
    public TransitData transitData;

    /** Lays out the rows of a route; the old rows leave and the new ones come in animated. */
    public void setRouteResult(RouteResult routeResult) {
        this.routeResult = routeResult;
        // items is read before it is cleared, so it must already hold a list when this is first
        // called.
        int oldCount = items.size();
        items.clear();
        // The old rows are announced as removed before any new row is added, so the whole
        // schematic animates out and then back in, rather than as a diff.
        notifyItemRangeRemoved(0, oldCount);
        JSONArray legs = routeResult.getLegs();
        items.add(new int[]{DEPARTURE, 0, 0});
        // Example: a ride with two stops followed by a walk gives DEPARTURE, ORIGIN(0), LINE(0),
        // STOP(0,0), STOP(0,1), LEG_END(0), WALK(1), ARRIVE(1), which is eight rows.
        for (int leg = 0; leg < legs.length(); leg++) {
            if (routeResult.getLeg(leg).isWalking()) {
                items.add(new int[]{WALK, leg, 0});
                continue;
            }
            // Only a ride that is the first leg gets the ORIGIN row; if the route opens with a
            // walk, every later ride starts with LEG_START.
            items.add(new int[]{leg == 0 ? ORIGIN : LEG_START, leg, 0});
            items.add(new int[]{LINE, leg, 0});
            JSONArray stops = stopsOf(legs.optJSONObject(leg));
            for (int stop = 0; stop < stops.length(); stop++) {
                items.add(new int[]{STOP, leg, stop});
            }
            // the end of a ride shows on its own only when a walk follows
            if (leg < legs.length() - 1 && routeResult.getLeg(leg + 1).isWalking()) {
                items.add(new int[]{LEG_END, leg, 0});
            }
        }
        // The arrival row points at the last leg so that binding can take that leg's destination
        // label.
        items.add(new int[]{ARRIVE, legs.length() - 1, 0});
        notifyItemRangeInserted(0, items.size());
    }

    @Override
    public int getItemViewType(int position) {
        // A position outside the list gives -1 instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position)[0] : -1;
    }

    /** The leg (of routeResult) the row at itemIndex belongs to. */
    public int getLegIndex(int itemIndex) {
        // The DEPARTURE row reports leg 0, and the ARRIVE row reports the last leg.
        return items.get(itemIndex)[1];
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type indexes LAYOUTS directly, so it must be one of the constants above.
        View view = LayoutInflater.from(parent.getContext()).inflate(LAYOUTS[viewType], parent, false);
        switch (viewType) {
            case DEPARTURE:
                return new DepartureViewHolder(view);
            case LEG_START:
                return new LegStartViewHolder(view);
            case LINE:
                return new LineViewHolder(view);
            case STOP:
                return new RouteStopViewHolder(view);
            case LEG_END:
                return new LegEndViewHolder(view);
            case WALK:
                return new WalkLegViewHolder(view);
            case ORIGIN:
                return new SchematicLegViewHolder(view);
            // ARRIVE lands here, along with any type not listed above.
            default:
                return new ArriveViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] item = items.get(position);
        int leg = item[1];
        Context context = holder.itemView.getContext();
        // Every row, including DEPARTURE and ARRIVE, resolves its leg first, so the leg index
        // stored in each row must be valid for routeResult.
        JourneyLeg journeyLeg = routeResult.getLeg(leg);
        JSONObject legJson = (JSONObject) journeyLeg.data;
        int color = SchematicView.colorOf(serviceOf(legJson));
        // The duration is in milliseconds, and integer division gives whole minutes, so 150000
        // becomes 2. The same number picks the plural form and fills the text.
        String minutes = context.getResources().getQuantityString(R.plurals.time_mins,
                legJson.optInt("duration") / 60000, legJson.optInt("duration") / 60000);
        switch (item[0]) {
            case DEPARTURE: {
                DepartureViewHolder row = (DepartureViewHolder) holder;
                String departure = routeResult.getDepartureLabel(context);
                // An empty departure label is shown with the "now" text instead.
                row.setOff.setText(context.getString(R.string.schematic_set_off,
                        departure.length() > 0 ? departure : context.getString(R.string.now)));
                row.itemView.setOnClickListener(new ButtonClickListener(0, journeyLeg, this));
                break;
            }
            case ORIGIN: {
                SchematicLegViewHolder row = (SchematicLegViewHolder) holder;
                row.nameView.setText(journeyLeg.getFromLabel(mapData));
                row.setOffView.setText(timeOf(context, legJson.optJSONObject("start")));
                row.legTimeView.setText(minutes);
                row.itemView.setOnClickListener(new DateStepClickListener(this, position, 0));
                break;
            }
            case LEG_START: {
                LegStartViewHolder row = (LegStartViewHolder) holder;
                row.stationName.setText(journeyLeg.getFromLabel(mapData));
                row.startTime.setText(timeOf(context, legJson.optJSONObject("start")));
                // The row takes the leg's service colour, from the same serviceOf lookup that the
                // line row uses.
                row.schematic.color = color;
                row.itemView.setOnClickListener(new DateStepClickListener(this, position, 0));
                break;
            }
            case LINE: {
                LineViewHolder row = (LineViewHolder) holder;
                Service service = serviceOf(legJson);
                // the badge needs only the service
                row.lineIcon.setImageBitmap(LineView.createLineBitmap(null, null, service,
                        (int) DeviceInfo.dpToPx(10)));
                row.lineName.setText(service.name);
                row.lineDestination.setText(context.getString(R.string.schematic_line_towards, journeyLeg.getToLabel(mapData)));
                row.lineDuration.setText(minutes);
                row.schematic.color = color;
                // The line row draws the schematic's line only, without a station mark.
                row.schematic.station = false;
                row.itemView.setOnClickListener(new DateStepClickListener(this, position, 2));
                break;
            }
            case STOP: {
                RouteStopViewHolder row = (RouteStopViewHolder) holder;
                // The stop index is kept on the holder so that it travels with the row.
                row.index = item[2];
                // stopsOf is read again here with the same preference as in setRouteResult, so the
                // stored stop index points at the same entry.
                row.labelView.setText(JourneyLeg.label(mapData, stopsOf(legJson).optJSONObject(item[2])));
                row.itemView.setOnClickListener(new StepClickListener(position, journeyLeg, this));
                break;
            }
            case LEG_END: {
                LegEndViewHolder row = (LegEndViewHolder) holder;
                row.stationName.setText(journeyLeg.getToLabel(mapData));
                row.endTime.setText(timeOf(context, legJson.optJSONObject("end")));
                row.schematic.color = color;
                // the row leads on to the walk that follows
                row.itemView.setOnClickListener(new DateStepClickListener(this, position, 1));
                break;
            }
            case WALK: {
                WalkLegViewHolder row = (WalkLegViewHolder) holder;
                row.walkToView.setText(context.getString(R.string.schematic_walk_to, journeyLeg.getToLabel(mapData)));
                row.walkForView.setText(context.getString(R.string.schematic_walk_for, minutes));
                // The map link and the row as a whole get separate listeners, with codes 5 and 6.
                row.showOnMapView.setOnClickListener(new DateStepClickListener(this, position, 5));
                row.itemView.setOnClickListener(new DateStepClickListener(this, position, 6));
                break;
            }
            default: {
                ArriveViewHolder row = (ArriveViewHolder) holder;
                row.stationName.setText(journeyLeg.getToLabel(mapData));
                row.legTime.setText(routeResult.getArrivalLabel(context));
                row.itemView.setOnClickListener(new DateStepClickListener(this, position, 6));
                break;
            }
        }
    }

    /** The stops passed on a leg, linked ones first. */
    private static JSONArray stopsOf(JSONObject leg) {
        // The "intermediate_stops_plus" list is preferred, and "intermediate_stops" is used when
        // it is absent.
        JSONArray stops = leg.optJSONArray("intermediate_stops_plus");
        if (stops == null) {
            stops = leg.optJSONArray("intermediate_stops");
        }
        // When neither list exists, an empty array is returned, so the leg gets no STOP rows and
        // binding never indexes a missing list.
        return stops != null ? stops : new JSONArray();
    }

    private Service serviceOf(JSONObject leg) {
        // A service object embedded in the leg wins over any lookup by code.
        if (leg.has("service")) {
            return new Service(leg.optJSONObject("service"));
        }
        // the network's entry, named as riders know the line
        return mapData != null ? new Service(mapData.getService(leg.optString("service_code")).json) : new Service(leg.optString("service_code"));
    }

    /** A stop's time in the device's format; "" for routes planned without times. */
    private static String timeOf(Context context, JSONObject stop) {
        if (stop == null) {
            return "";
        }
        try {
            // "time_timezone" is preferred over "time" when present, and both are parsed with
            // RouteResult's shared format.
            Date date = RouteResult.dateFormat.parse(stop.has("time_timezone") ? stop.optString("time_timezone") : stop.optString("time"));
            return android.text.format.DateFormat.getTimeFormat(context).format(date);
        } catch (Exception e) {
            return "";
        }
    }
}
