package app.journey;

import android.view.View;

import model.JourneyLeg;

public final class StepClickListener implements View.OnClickListener{
    public final int index;
    public final JourneyLeg leg;
    public final RouteSchematicAdapter owner;

    public StepClickListener(int index, JourneyLeg leg,RouteSchematicAdapter owner){
        this.owner = owner;
        this.index = index;
        this.leg = leg;
    }

    @Override
    public void onClick(View view){
        // The next stop is shown with FALSE only when the following item's view type is not 3,
        // this leg is not the current one (compared by reference), and the current position is
        // not 1. In every other case the current stop is shown with TRUE.
        if(owner.getItemViewType(index+1) != 3){
            if (!(leg == owner.routeResult.getLeg(owner.routeResult.getCurrentPosition()) || (owner.routeResult.getCurrentPosition() == 1))){
                // show the next stop
                owner.listener.showLeg(owner.routeResult.getLeg(owner.getLegIndex(index+1)),Boolean.FALSE);
                return;
            }
        }
        // show the current stop
        owner.listener.showLeg(owner.routeResult.getLeg(owner.getLegIndex(index)),Boolean.TRUE);
    }

}
