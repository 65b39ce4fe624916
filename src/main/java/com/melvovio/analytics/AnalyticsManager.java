/*
 * Wraps Firebase Analytics behind a lazily created shared instance and gates every event and user
 * property on two flags: optedIn, kept in private preferences, and paused, held only in memory.
 * initFirebase must run before anything is sent: it rereads the stored opt-in, gets the Firebase
 * instance, turns collection on or off to match, and marks the manager initialised. The opt-in and
 * opt-out calls store the choice and then rerun initFirebase so collection follows it. Each send
 * method sends only when initialised and allowed, then writes a debug log line if the static debug
 * flag is set, even if nothing was sent.
 */
package com.melvovio.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsManager {
   /**
    * Static, so shared across instances; enableDebug sets it and no method here clears it.
    */
   public static boolean debugEnabled = false;

   public boolean paused;

   public boolean optedIn;
   public boolean firebaseInitialised;

   public static AnalyticsManager instance = null;

   public FirebaseAnalytics firebaseAnalytics;
   public AnalyticsManager() {
      paused = false;
      // Counts as opted in until initFirebase or isAnalyticsOptedIn loads the stored value.
      optedIn = true;
      firebaseInitialised = false;
   }

   /**
    * Example: opted in but paused gives false, so every send method drops its data until
    * resumeAnalytics is called.
    */
   public final boolean canSendAnalytics() {
      return optedIn && !paused;
   }

   public void enableDebug() {
      debugEnabled = true;
   }

   public static AnalyticsManager getInstance() {
      if (instance == null)
         instance = new AnalyticsManager();

      return instance;
   }

   /**
    * A missing key counts as opted in. With a null context the in-memory flag is kept as it is,
    * and Firebase is set up only if an earlier call found its instance.
    */
   public void initFirebase(Context context)
   {
      if(context != null)
         optedIn = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE)
                          .getBoolean("UserOptedIn", true);

      if(context != null)
         firebaseAnalytics = FirebaseAnalytics.getInstance(context);
      // With a null context and no instance from an earlier call, this returns before
      // firebaseInitialised is set, so every send method stays silent.
      if(firebaseAnalytics == null)
         return;

      // Collection is also switched off if the manager is merely paused at this moment, and it
      // stays off until initFirebase runs again.
      if(canSendAnalytics()) {
         Log.d(AnalyticsManager.class.getName(), "initFirebase canSendAnalytics? true");
         firebaseAnalytics.setAnalyticsCollectionEnabled(true);
      }
      else {
         Log.d(AnalyticsManager.class.getName(), "initFirebase canSendAnalytics? false");
         firebaseAnalytics.setAnalyticsCollectionEnabled(false);
      }
      // Set whether collection was enabled or not; it records only that a Firebase instance is in
      // place.
      firebaseInitialised = true;
   }

   public void optUserOut(Context context)
   {
      if(context != null)
      {
         SharedPreferences.Editor editor = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE).edit();
         editor.putBoolean("UserOptedIn", false);
         // apply updates the in-memory preferences at once and writes to disk later, so the reread
         // in initFirebase already sees false.
         editor.apply();
         optedIn = false;
      }
      // With a null context nothing is stored and the flag is kept, but collection is still
      // reapplied to any instance found earlier.
      initFirebase(context);
   }

   public void optUserIn(Context context)
   {
      if(context != null)
      {
         SharedPreferences.Editor editor = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE).edit();
         editor.putBoolean("UserOptedIn", true);
         editor.apply();
         optedIn = true;
      }
      initFirebase(context);
   }

   public boolean isFirebaseInitialised()
   {
      return firebaseInitialised;
   }

   public boolean isAnalyticsOptedIn(Context context)
   {
      // Also overwrites the in-memory flag with the stored value; with a null context the cached
      // flag is returned.
      if(context != null)
         optedIn = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE)
                          .getBoolean("UserOptedIn",true);

      return optedIn;
   }

   @Deprecated
   public boolean isInitialised() {
       return isFirebaseInitialised();
   }

   public void pauseAnalytics()
   {
      // Only the gate on later send calls changes; Firebase collection stays as initFirebase last
      // set it.
      paused = true;
   }

   public void resumeAnalytics()
   {
      paused = false;
   }

   // firebase
   public void logFirebaseScreenName(Fragment fragment, String screenName)
   {
      if(firebaseInitialised && canSendAnalytics())
      {
         if(firebaseAnalytics != null && fragment != null)
         {
            Bundle bundle = new Bundle();
            // The screen class is the runtime class of the fragment, so a subclass reports its own
            // name.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, fragment.getClass().getName());
            firebaseAnalytics.logEvent("screen_view", bundle);
         }
      }
      // Logged even when nothing was sent; a null fragment prints as null.
      if(debugEnabled)
         Log.d(AnalyticsManager.class.getName(), "Analytics: Screen Name["+screenName+"] class[" + (fragment != null ? fragment.getClass().getName() : null) + "]");
   }

   public void logFirebaseScreenName(Activity activity, String screenName)
   {
      if(firebaseInitialised && canSendAnalytics())
      {
         if(firebaseAnalytics != null && activity != null)
         {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getName());
            firebaseAnalytics.logEvent("screen_view", bundle);
         }
      }
      if(debugEnabled)
         Log.d(AnalyticsManager.class.getName(), "Analytics: Screen Name["+screenName+"] class[" + (activity != null ? activity.getClass().getName() : null) + "]");
   }

   public void logEvent(String eventName)
   {
      // These overloads forward unchanged; only the name-only form cleans the event name.
      logEventToFirebase(eventName);
   }

   public void logEvent(String eventName, Bundle param)
   {
      logEventToFirebase(eventName, param);
   }

   public void logEvent(String eventName, String paramName, String paramValue)
   {
      logEventToFirebase(eventName, paramName, paramValue);
   }

   public void updateUserProperty(String param, String value)
   {
      updateFirebaseUserProperty(param, value);
   }

   public void updateFirebaseUserProperty(String param, String value)
   {
      if(firebaseInitialised && canSendAnalytics())
      {
         if(firebaseAnalytics != null) {
            firebaseAnalytics.setUserProperty(param, value);
            // This line logs on every property set that goes through, whatever debugEnabled is.
            Log.d("Analytics","firebaseAnalytics.setUserProperty("+param+","+value+")");
         }
      }
      if(debugEnabled)
         Log.d(AnalyticsManager.class.getName(), "Analytics: User Property["+param+"] value["+value+"]");
   }

   public void logEventToFirebase(String eventName, Bundle param)
   {
      if(firebaseInitialised && canSendAnalytics())
      {
         // Relies on firebaseInitialised, which initFirebase sets only after obtaining a non-null
         // instance.
         firebaseAnalytics.logEvent(eventName, param);
      }
      // param must be non-null whenever debug logging is on, since toString is called on it.
      if(debugEnabled)
         Log.d(AnalyticsManager.class.getName(), "Analytics: Event["+eventName+"] Param[" + param.toString() + "]");
   }

   public void logEventToFirebase(String eventName, String paramName, String paramValue)
   {
      if(firebaseInitialised && canSendAnalytics())
      {
         Bundle bundle = new Bundle();
         bundle.putString(paramName, paramValue);
         firebaseAnalytics.logEvent(eventName, bundle);
      }
      if(debugEnabled)
         Log.d(AnalyticsManager.class.getName(), "Analytics: Event["+eventName+"] Param[" + paramName + "," + paramValue + "]");
   }

   public void logEventToFirebase(String eventName, String paramName, boolean paramValue)
   {
      if(firebaseInitialised && canSendAnalytics())
      {
         Bundle bundle = new Bundle();
         bundle.putBoolean(paramName, paramValue);
         firebaseAnalytics.logEvent(eventName, bundle);
      }
      if(debugEnabled)
         Log.d(AnalyticsManager.class.getName(), "Analytics: Event["+eventName+"] Param[" + paramName + "," + paramValue + "]");
   }

   public void logEventToFirebase(String eventName)
   {
      if(firebaseInitialised && canSendAnalytics())
      {
         if(firebaseAnalytics != null && eventName != null)
         {
            // Keep only letters, digits and underscores, at most 40 characters
            String firebaseEventName = eventName.replace(" ","_");
            // Example: "Ad Manager-Background!" becomes "Ad_Manager-Background!" after the space
            // step, then "Ad_ManagerBackground" here; a name made only of stripped characters ends
            // up empty and is still logged.
            firebaseEventName = firebaseEventName.replaceAll("[^a-zA-Z0-9_]","");
            if(firebaseEventName.length() > 40)
               firebaseEventName = firebaseEventName.substring(0,40);
            Bundle bundle = new Bundle();
            // Sent with an empty bundle, so the event carries no parameters.
            firebaseAnalytics.logEvent(firebaseEventName, bundle);
         }
      }
      if(debugEnabled)
         Log.d(AnalyticsManager.class.getName(), "Analytics: Event[" + eventName + "]");
   }
}
