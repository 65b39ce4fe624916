/*
 * Click handler for a step row in the route schematic. Each click converts the row's adapter index
 * to a leg index through the owner's getLegIndex. It then fetches that leg, or the one after it,
 * from the owner's routeResult and hands it to the listener's showLeg.
 */
package app.journey;

import android.view.View;

/**
 * The action picks the leg relative to getLegIndex(index). Actions 1, 3 and 4 take the
 * following leg (+1), and the others take the leg at that position. Only action 5 passes
 * TRUE.
 */
public final class DateStepClickListener implements View.OnClickListener{
    /**
     * index is an adapter position, not a leg index. It is converted on every click, so the leg
     * comes from routeResult as it is at that moment.
     */
    public final int index,action;
    public final RouteSchematicAdapter owner;

    public DateStepClickListener(RouteSchematicAdapter owner, int index, int action){
        this.action = action;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View view){
        switch(action){
        case 0:{
            owner.listener.showLeg(owner.routeResult.getLeg(owner.getLegIndex(index)),Boolean.FALSE);
        } break;
        case 1:{
            // Example: if getLegIndex(index) returns 2, this action asks routeResult for leg 3.
            owner.listener.showLeg(owner.routeResult.getLeg(owner.getLegIndex(index)+1),Boolean.FALSE);
        } break;
        case 2:{
            owner.listener.showLeg(owner.routeResult.getLeg(owner.getLegIndex(index)),Boolean.FALSE);
        } break;
        case 3:{
            owner.listener.showLeg(owner.routeResult.getLeg(owner.getLegIndex(index)+1),Boolean.FALSE);
        } break;
        case 4:{
            owner.listener.showLeg(owner.routeResult.getLeg(owner.getLegIndex(index)+1),Boolean.FALSE);
        } break;
        case 5:{
            // getLegIndex(index) returning 2 here shows leg 2, with the flag set.
            owner.listener.showLeg(owner.routeResult.getLeg(owner.getLegIndex(index)),Boolean.TRUE);
        } break;
        case 6:{
            owner.listener.showLeg(owner.routeResult.getLeg(owner.getLegIndex(index)),Boolean.FALSE);
        } break;
        default:
            owner.listener.showLeg(owner.routeResult.getLeg(owner.getLegIndex(index)),Boolean.FALSE);
            break;
        }
    }

}
