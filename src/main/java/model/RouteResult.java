package model;

import android.content.Context;


import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A planned journey: json is {"journey": {"leg_list", "duration_mins", "duration",
 * "duration_travelling"}, "fromcluster", "tocluster", "from_poi_id", "to_poi_id", "online"}.
 * Legs of online journeys carry times ("time_timezone" or "time") at their start and end.
 */
public final class RouteResult
{
    /** The planner's leg times, e.g. "2024-05-02T14:05:00-04:00". */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
    public static final SimpleDateFormat TIME_24H_FORMAT = new SimpleDateFormat("H:m", Locale.US);
    public static final SimpleDateFormat TIME_12H_FORMAT = new SimpleDateFormat("h:mm a", Locale.getDefault());

    public final JSONObject json;

    /** One wrapper per leg, made once, so a leg compares equal to itself by reference. */
    private ArrayList<JourneyLeg> journeyLegs;

    public RouteResult(JSONObject json)
    {
        this.json = json;
    }

    /** Null when the result holds no journey. */
    public JSONArray getLegs()
    {
        JSONObject journey = json.optJSONObject("journey");
        return journey != null ? journey.optJSONArray("leg_list") : null;
    }

    public int getLegCount()
    {
        JSONArray legs = getLegs();
        return legs != null ? legs.length() : 0;
    }

    /** A journey was found. */
    public boolean isAvailable()
    {
        return getLegCount() > 0;
    }

    public int getDurationMinutes()
    {
        JSONObject journey = json.optJSONObject("journey");
        return journey != null ? journey.optInt("duration_mins") : 0;
    }

    /** The departure time in the device's format, or "" without times. */
    public String getDepartureLabel(Context context)
    {
        Date date = legTime(0, "start");
        return date != null ? android.text.format.DateFormat.getTimeFormat(context).format(date) : "";
    }

    public String getArrivalLabel(Context context)
    {
        Date date = legTime(getLegCount() - 1, "end");
        return date != null ? android.text.format.DateFormat.getTimeFormat(context).format(date) : "";
    }

    /** Whole minutes until departure; 0 once it has left or without times. */
    public int getMinutes()
    {
        Date date = legTime(0, "start");
        if (date == null)
        {
            return 0;
        }
        return (int) Math.max(0, (date.getTime() - System.currentTimeMillis()) / 60000L);
    }

    public JourneyLeg getLeg(int legIdx)
    {
        if (journeyLegs == null)
        {
            journeyLegs = new ArrayList<>();
            for (int i = 0; i < getLegCount(); i++)
            {
                journeyLegs.add(new JourneyLeg(getLegs().optJSONObject(i), 1));
            }
        }
        return journeyLegs.get(legIdx);
    }

    /** The leg under way now: the first that has not ended; 0 without times. */
    public int getCurrentPosition()
    {
        long now = System.currentTimeMillis();
        for (int i = 0; i < getLegCount(); i++)
        {
            Date end = legTime(i, "end");
            if (end != null && end.getTime() > now)
            {
                return i;
            }
        }
        return 0;
    }

    private Date legTime(int legIdx, String stop)
    {
        JSONObject leg = legIdx >= 0 && legIdx < getLegCount() ? getLegs().optJSONObject(legIdx) : null;
        JSONObject point = leg != null ? leg.optJSONObject(stop) : null;
        if (point == null)
        {
            return null;
        }
        String time = point.has("time_timezone") ? point.optString("time_timezone") : point.optString("time");
        try
        {
            return dateFormat.parse(time);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
