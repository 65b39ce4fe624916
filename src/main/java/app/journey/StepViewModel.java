/*
 * Holds the built step pages and the raw leg JSON they came from; legs stays null until a route is
 * built.
 */
package app.journey;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import org.json.JSONArray;

public final class StepViewModel extends ViewModel {
    public JSONArray legsJson;
    public ArrayList legs;
}
