package app.journey;

import android.view.View;

import model.JourneyLeg;

/**
 * Every action value shows the given station's advertisement with FALSE. owner.listener must be a
 * RouteSelectionFragment, or the cast throws ClassCastException.
 */
public final class ButtonClickListener implements View.OnClickListener{
    public final int action;
    public final JourneyLeg station;
    public final RouteSchematicAdapter owner;

    public ButtonClickListener(int action, JourneyLeg station, RouteSchematicAdapter owner){
        this.action = action;
        this.owner = owner;
        this.station = station;
    }

    @Override
    public void onClick(View view){
        int action=this.action;
        JourneyLeg station=this.station;
        RouteSchematicAdapter owner=this.owner;
        switch(action){
        case 0:{
            ((RouteSelectionFragment)owner.listener).showAdvertisement(station,Boolean.FALSE);
        } break;
        default:
            ((RouteSelectionFragment)owner.listener).showAdvertisement(station,Boolean.FALSE);
            break;
        }
    }

}
