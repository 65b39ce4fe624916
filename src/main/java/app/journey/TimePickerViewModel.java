/*
 * Holds the time-picker state shared within an activity as lazily created LiveData: the mode, the
 * picked time of day and date, and display values and texts. Each getter creates its LiveData on
 * first call with a default of LEAVE, NOW, the current date, null or an empty string. Callers
 * should go through the getters, since the fields stay null until then. Static helpers turn a date
 * into a today, tomorrow or weekday label, and instance helpers format the displayed time or move
 * it up to now.
 */
package app.journey;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Calendar;
import java.util.Date;

import subscription.Logger;
import model.RouteResult;
import uk.co.mxdata.bostonsubway.R;

public final class TimePickerViewModel extends ViewModel {
    // Our models
    public MutableLiveData<TimeMode> timeMode;
    /**
     * Hour from 0 to 23 and the minute as picked. It holds null until a time is set.
     */
    public MutableLiveData<IntPair> pickedTimeOfDay;
    public MutableLiveData<Date> pickedDate;
    public MutableLiveData<Date> displayDay;
    public MutableLiveData<TimeMode> timeModeNow;
    /**
     * Displayed hour and minute, kept apart from pickedTimeOfDay. resetPickedTime reads it and
     * needs it to be non-null.
     */
    public MutableLiveData<IntPair> timeDisplay;
    public MutableLiveData<String> leaveTimeText;
    public MutableLiveData<String> pickedTimeString;
    public MutableLiveData<String> arriveTimeText;
    public MutableLiveData<Boolean> timePicked;
    public TimePickerViewModel() {
    }
    public MutableLiveData<TimeMode> getTimeModeLiveValue() {
        if(timeMode==null) {
            timeMode = new MutableLiveData<>(TimeMode.LEAVE);
        }
        return this.timeMode;
    }
    public MutableLiveData<IntPair> getPickedTimeOfDay() {
        if(pickedTimeOfDay==null) {
            pickedTimeOfDay=new MutableLiveData<>(null);
        }
        return this.pickedTimeOfDay;
    }
    public MutableLiveData<Date> getPickedDateLive() {
        if(pickedDate==null) {
            // The default is the moment of creation, time of day included, not midnight.
            pickedDate=new MutableLiveData<>(Calendar.getInstance().getTime());
        }
        return this.pickedDate;
    }
    public MutableLiveData<TimeMode> getTimeModeNow() {
        if(timeModeNow==null) {
            timeModeNow=new MutableLiveData<>(TimeMode.NOW);
        }
        return this.timeModeNow;
    }
    public MutableLiveData<IntPair> getTimeDisplayLive() {
        if(timeDisplay==null) {
            timeDisplay=new MutableLiveData<>(null);
        }
        return this.timeDisplay;
    }
    public MutableLiveData<String> getLeaveTimeText() {
        if(leaveTimeText==null) {
            leaveTimeText=new MutableLiveData<>("");
        }
        return this.leaveTimeText;
    }

    public MutableLiveData<String> getPickedTimeString() {
        if(pickedTimeString==null) {
            pickedTimeString=new MutableLiveData<>("");
        }
        return this.pickedTimeString;
    }
    /** The day the picked time is on, once Update has been pressed; null before. */
    public MutableLiveData<Date> getDisplayDay() {
        if(displayDay==null) {
            displayDay=new MutableLiveData<>(null);
        }
        return this.displayDay;
    }
    public MutableLiveData<String> getArriveTimeText() {
        if(arriveTimeText==null) {
            arriveTimeText=new MutableLiveData<>("");
        }
        return this.arriveTimeText;
    }


    // Date stuff
    public String formatTimeToDisplay(Context context) {
        String timeToPost;
        IntPair pair = getTimeDisplayLive().getValue();
        Logger.log("f1","getTimeToDisplay pair["+pair+"]");
        if (pair != null) {
            // In 24-hour mode the pair is returned as joined, for example hour 14 and minute 30
            // give 14:30.
            timeToPost = pair.first + ":" + pair.second;
            Logger.debug("f1", "getTimeToDisplay 24hrtime[" + timeToPost + "]");
            // On 12-hour devices the string is parsed with the 24-hour format and formatted again
            // in 12-hour form. If parsing throws, the joined 24-hour string is returned.
            if (!DateFormat.is24HourFormat(context)) {
                try {
                    Date date = RouteResult.TIME_24H_FORMAT.parse(timeToPost);
                    timeToPost = RouteResult.TIME_12H_FORMAT.format(date);
                    Logger.log("f1","getTimeToDisplay 12hrtime["+timeToPost+"]");
                    return timeToPost;
                } catch (Exception e) {
                    e.printStackTrace();
                    return timeToPost;
                }
            }
            return timeToPost;
        }
        Logger.log("f1","getTimeToDisplay return empty");
        // An empty string, not null, means no display time here, whereas getTimeDisplayString
        // returns null for the same case.
        return "";
    }

    /**
     * date must not be null, because setTime would throw. The same day gives "today", the next
     * "tomorrow". Otherwise the result is the weekday name, plus a
     * two-digit day and abbreviated month unless today is true.
     */
    public static String formatDate(Context context, Date date, boolean today) {
        String newDate;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (daysFromToday(date) == 0) {
            newDate = context.getString(R.string.today);
        } else if (daysFromToday(date) == 1) {
            newDate = context.getString(R.string.tomorrow);
        } else {
            // Dates before yesterday and after tomorrow take this branch, and so does yesterday,
            // which shows its weekday rather than a relative word.
            CharSequence pattern;
            if (today) {
                pattern = "EEEE";
            } else {
                pattern = "EEEE dd MMM";
            }
            newDate = DateFormat.format(pattern, cal).toString();
        }
        return newDate;
    }
    /** Calendar days from today to date's day: 0 today, 1 tomorrow, -1 yesterday. */
    public static int daysFromToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        // Both calendars are cut to midnight, so only the calendar day counts. For example, 23:59
        // tonight gives 0 and 00:01 the next morning gives 1.
        for (Calendar midnight : new Calendar[]{day, today}) {
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
        }
        // rounded, as a day across a clock change is an hour short or long
        return Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / 86400000f);
    }

    public String getTimeDisplayString() {
        // Joins the pair the same way as formatTimeToDisplay, but always in 24-hour form, and
        // returns null when no time is set.
        return getTimeDisplayLive().getValue()!=null ? getTimeDisplayLive().getValue().first+":"+getTimeDisplayLive().getValue().second : null;
    }

    /**
     * Moves the displayed time up to now only if it lies earlier in the day: an earlier hour, or
     * the same hour with an earlier minute. Example at 14:20: 13:50 or 14:05 becomes 14:20 and the
     * now-mode value is set to NOW, while 14:20 or 15:00 is left alone.
     */
    public void resetPickedTime() {
        Logger.log("f1","resetPickedTime");
        int res_hour = -1;
        int res_mins = -1;
        Calendar calendar = Calendar.getInstance();

        // The display pair must hold a value here, because a null pair throws on .first.
        if(getTimeDisplayLive().getValue().first < calendar.get(Calendar.HOUR_OF_DAY)) {
            res_hour = calendar.get(Calendar.HOUR_OF_DAY);
            res_mins= calendar.get(Calendar.MINUTE);
        }
        if((getTimeDisplayLive().getValue().first == calendar.get(Calendar.HOUR_OF_DAY)) &&
                getTimeDisplayLive().getValue().second<calendar.get(Calendar.MINUTE)) {
            res_hour = calendar.get(Calendar.HOUR_OF_DAY);
            res_mins= calendar.get(Calendar.MINUTE);
        }
        // Both stay at -1 unless one of the checks above matched.
        if(res_hour!=-1&&res_mins!=-1) {
            getTimeDisplayLive().setValue(new IntPair(res_hour,res_mins));
            getTimeModeNow().setValue(TimeMode.NOW);
        }
    }
}
