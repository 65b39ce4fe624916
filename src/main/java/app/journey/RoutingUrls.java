package app.journey;

import android.content.Context;

import config.AppConfig;

/**
 * The journey planner's URL templates, on the server that config.AppConfig.serverUrl names.
 * OnlineRouteLoader fills the placeholders and appends "&ocid=" / "&dcid=".
 */
public final class RoutingUrls
{
    public static String getJourneyUrl(Context context)
    {
        return AppConfig.serverUrl + "/journey?from={fromLatLng}&to={toLatLng}&mode={mode}";
    }

    /** With a picked time: type is "stime" (leave at) or "etime" (arrive by), date is d/M/yyyy. */
    public static String getTimedJourneyUrl(Context context)
    {
        return getJourneyUrl(context) + "&type={type}&time={time}&date={date}";
    }
}
