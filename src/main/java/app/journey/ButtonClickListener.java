/*
 * Click handler for one journey leg. On click, it passes that leg to the owner adapter's listener
 * through showLeg. The action, leg and owner are fixed when the handler is built.
 */
package app.journey;

import android.view.View;

import model.JourneyLeg;

/**
 * Every action value shows the given leg with FALSE.
 */
public final class ButtonClickListener implements View.OnClickListener{
    public final int action;
    public final JourneyLeg leg;
    public final RouteSchematicAdapter owner;

    public ButtonClickListener(int action, JourneyLeg leg, RouteSchematicAdapter owner){
        this.action = action;
        this.owner = owner;
        this.leg = leg;
    }

    @Override
    public void onClick(View view){
        switch(action){
        case 0:{
            // owner.listener is read when the click happens, so the listener currently set on the
            // adapter is the one called.
            owner.listener.showLeg(leg,Boolean.FALSE);
        } break;
        default:
            owner.listener.showLeg(leg,Boolean.FALSE);
            break;
        }
    }

}
