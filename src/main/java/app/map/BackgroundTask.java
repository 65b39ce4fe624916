package app.map;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONException;
import org.json.JSONObject;

import upload.DatabaseHelper;
import upload.EventScheduler;
import upload.TransportWorker;
import storage.SqliteStore;
import storage.SyncBackend;
import synchronization.SchedulerConfig;
import events.TransitEvent;
import time.Clock;

/**
 * Two unrelated jobs share this runnable. Kinds 0 and 1 draw a route leg on a MapFragment. Any
 * other kind uploads or reschedules a TransitEvent for a TransportWorker. Fields are cast per
 * kind, so a mismatched owner or payload throws ClassCastException.
 */
public final class BackgroundTask implements Runnable {

    public final int kind;
    public final Object owner;
    public final Object payload;
    public final int index;
    public final Object extra;

    public BackgroundTask(Object owner, Object payload, int index, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.index = index;
        this.extra = extra;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object extra = this.extra;
        int index = this.index;
        Object payload = this.payload;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                JSONObject leg = (JSONObject) payload;
                int legIndex = index;
                LatLngBounds.Builder builder = (LatLngBounds.Builder) extra;
                int padding = MapFragment.BOTTOM_MIDDLE_CORNER_DEFAULT_BORDER_PADDING;
                try {
                    ((MapFragment) owner).drawLeg(leg, legIndex, builder, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                JSONObject leg1 = (JSONObject) payload;
                int legIndex1 = index;
                LatLngBounds.Builder builder1 = (LatLngBounds.Builder) extra;
                int padding1 = MapFragment.BOTTOM_MIDDLE_CORNER_DEFAULT_BORDER_PADDING;
                // Unlike kind 0, which catches only JSONException, any exception while drawing is
                // logged here.
                try {
                    ((MapFragment) owner).drawLeg(leg1, legIndex1, builder1, true);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            default:
                TransportWorker transportWorker = (TransportWorker) owner;
                TransitEvent event = (TransitEvent) payload;
                Runnable callback = (Runnable) extra;
                DatabaseHelper databaseHelper = transportWorker.databaseHelper;
                SchedulerConfig schedulerConfig = transportWorker.schedulerConfig;
                try {
                    SyncBackend syncBackend = transportWorker.syncBackend;
                    androidx.core.view.inputmethod.a_2 resetTask = new androidx.core.view.inputmethod.a_2(syncBackend, 11);
                    ((SqliteStore) schedulerConfig).execute(resetTask);
                    // When a network is connected, the event is uploaded at once. Otherwise it is
                    // rescheduled with index + 1 inside a database transaction.
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) transportWorker.context.getSystemService("connectivity")).getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        transportWorker.uploadEvent(event, index);
                    } else {
                        SqliteStore store = (SqliteStore) schedulerConfig;
                        SQLiteDatabase database = store.getDatabase();
                        androidx.constraintlayout.core.state.b lockedHandler = new androidx.constraintlayout.core.state.b(28);
                        Clock clock = (Clock) store.clock;
                        long startTime = clock.now();
                        // retry while the database is locked, until the store's timeout has passed
                        while (true) {
                            try {
                                // The loop leaves on success, or once the timeout has passed. For
                                // example, with start 1000 and lockTimeout 3000, retries every 50
                                // ms stop when the clock reaches 4000.
                                database.beginTransaction();
                                break;
                            } catch (SQLiteDatabaseLockedException e) {
                                long currentTime = clock.now();
                                int lockTimeout = store.config.lockTimeout;
                                if (currentTime >= lockTimeout + startTime) {
                                    // After the timeout, the lock exception goes to the handler
                                    // instead of propagating.
                                    lockedHandler.apply(e);
                                    break;
                                }
                                SystemClock.sleep(50L);
                            }
                        }
                        try {
                            ((EventScheduler) databaseHelper).schedule(event, index + 1, false);
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    }
                } catch (SynchronizationException e) {
                    ((EventScheduler) databaseHelper).schedule(event, index + 1, false);
                } finally {
                    // The callback runs on every path, including failures, so the caller is always
                    // notified once.
                    callback.run();
                }
                break;
        }
    }
}
