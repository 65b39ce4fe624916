/*
 * Holds shortcut state as lazily created LiveData: the map of custom shortcuts, kept in
 * ShortcutStore, and the Home and Work entries, each stored as a JSON string in the
 * "ShortcutFavouritePref" preferences. Each getter creates its LiveData on first call, seeds a
 * default or the stored value, and returns that same instance afterwards. Updates change the
 * LiveData before writing, and Home and Work use setValue, so those calls belong on the main
 * thread, while the shortcuts map is delivered with postValue.
 */
package app.shortcuts;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import subscription.Logger;
import util.ShortcutStore;

/**
 * ViewModel for managing shortcuts state
 */
public final class ShortcutViewModel extends ViewModel {
	public long lastTimestamp = 0;
	public MutableLiveData<Map<String, ShortcutEntry>> shortcutsMap;
	public MutableLiveData<ShortcutEntry> homeShortcut;
	public MutableLiveData<ShortcutEntry> workShortcut;
	public MutableLiveData<ShortcutType> searchTypeState;
	public MutableLiveData<Boolean> loadingState;

	public final void addShortcut(Context context, ShortcutEntry shortcutEntry) {
		// The store, not the LiveData, is the starting point. An entry with an existing id
		// replaces it, so ids stay unique.
		Map<String, ShortcutEntry> current = ShortcutStore.loadShortcuts(context);
		current.put(shortcutEntry.id, shortcutEntry);
		// postValue delivers later on the main thread, while the save below happens at once.
		getShortcutsMap(context).postValue(current);
		ShortcutStore.saveShortcuts(context, current);
	}

	public final MutableLiveData<ShortcutEntry> getHomeShortcut(Context context) {
		// The field is assigned before loading because loadHomeShortcut does nothing while it is
		// null.
		if (homeShortcut == null) {
			homeShortcut = new MutableLiveData<>();
			loadHomeShortcut(context);
		}

		return homeShortcut;
	}

	public final MutableLiveData<ShortcutType> getSearchType() {
		if (this.searchTypeState == null) {
			MutableLiveData<ShortcutType> mutableLiveData = new MutableLiveData<>();
			this.searchTypeState = mutableLiveData;
			mutableLiveData.setValue(ShortcutType.NONE);
		}

        return this.searchTypeState;
	}

	public final MutableLiveData<Map<String, ShortcutEntry>> getShortcutsMap(Context context) {
		if (this.shortcutsMap == null) {
			MutableLiveData<Map<String, ShortcutEntry>> mutableLiveData = new MutableLiveData<>();
			this.shortcutsMap = mutableLiveData;
			// Seeded with an empty map and then posted the stored one, so an observer may first
			// see an empty map. The nested getShortcutsMap call finds the field already set and
			// returns it without recursing further.
			mutableLiveData.setValue(new HashMap<>());
			Map<String, ShortcutEntry> shortcutMap = ShortcutStore.loadShortcuts(context);
			getShortcutsMap(context).postValue(shortcutMap);
		}
		return this.shortcutsMap;
	}

    public final MutableLiveData<ShortcutEntry> getWorkShortcut(Context context) {
		if (workShortcut == null) {
			workShortcut = new MutableLiveData<>();
			loadWorkShortcut(context);
		}
		return workShortcut;
	}
    public final MutableLiveData<Boolean> getLoadingState() {
		if (this.loadingState == null) {
        	MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();
			this.loadingState = mutableLiveData;
			mutableLiveData.setValue(false);
		}

		return this.loadingState;
	}

	public final void loadHomeShortcut(Context context) {
		// A no-op until getHomeShortcut has created the LiveData.
		if (homeShortcut != null) {
			Intrinsics.checkNotNullParameter(context, "context");

			SharedPreferences sharedPref = context.getSharedPreferences("ShortcutFavouritePref", Context.MODE_PRIVATE);
			ShortcutEntry entry = null;

			try {
				String stored = sharedPref.getString("ShortcutFavouriteHomePref", "");
				// An empty default means nothing is stored, and the entry stays null.
				if (stored != null && stored.length() != 0) {
					JSONObject json = new JSONObject(stored);
					String id = json.getString("id");
					String name = json.getString("name");
					String stationId = json.getString("stationid");
					// A missing id, name, stationid or timestamp key throws JSONException before
					// the entry is built, so unreadable data also yields null.
					long milliSeconds = json.getLong("timestamp");
					entry = new ShortcutEntry(id, name, stationId);
					entry.timestamp = milliSeconds;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

            // Always set, so observers get null when nothing usable is stored.
            homeShortcut.setValue(entry);
		}
	}

    public final void loadWorkShortcut(Context context) {
		// Mirrors loadHomeShortcut with the work key.
		if (workShortcut != null) {
			Intrinsics.checkNotNullParameter(context, "context");

			SharedPreferences sharedPref = context.getSharedPreferences("ShortcutFavouritePref", Context.MODE_PRIVATE);
			ShortcutEntry entry = null;

			try {
				String stored = sharedPref.getString("ShortcutFavouriteWorkPref", "");
				if (stored != null && stored.length() != 0) {
					JSONObject json = new JSONObject(stored);
					String id = json.getString("id");
					String name = json.getString("name");
					String stationId = json.getString("stationid");
					long milliSeconds = json.getLong("timestamp");
					entry = new ShortcutEntry(id, name, stationId);
					entry.timestamp = milliSeconds;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

            workShortcut.setValue(entry);
		}
	}

	public final void updateHomeShortcut(Context context, ShortcutEntry shortcut) {
		Logger.debug("i0", "updateShortcutFavouriteHome to " + shortcut);
		// Memory is updated before storage; if JSON conversion throws, the LiveData holds the new
		// entry while the preferences keep the old one.
		getHomeShortcut(context).setValue(shortcut);
		Intrinsics.checkNotNullParameter(context, "context");

		SharedPreferences sharedPref = context.getSharedPreferences("ShortcutFavouritePref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		try{
			JSONObject json = ShortcutStore.toJson(shortcut);
			editor.putString("ShortcutFavouriteHomePref", json.toString());
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public final void updateWorkShortcut(Context context, ShortcutEntry shortcut) {
		Logger.debug("i0", "updateShortcutFavouriteWork to " + shortcut);
		// Same order as the home update: LiveData first, then the "ShortcutFavouriteWorkPref"
		// write.
		getWorkShortcut(context).setValue(shortcut);
		Intrinsics.checkNotNullParameter(context, "context");

		SharedPreferences sharedPref = context.getSharedPreferences("ShortcutFavouritePref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		try{
			JSONObject json = ShortcutStore.toJson(shortcut);
			editor.putString("ShortcutFavouriteWorkPref", json.toString());
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
