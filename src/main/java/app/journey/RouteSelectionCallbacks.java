package app.journey;

import model.JourneyLeg;

/**
 * What the schematic list's rows call back into: focus the tapped leg or station.
 */
public interface RouteSelectionCallbacks {
    void showLeg(JourneyLeg leg, Boolean silent);
}
