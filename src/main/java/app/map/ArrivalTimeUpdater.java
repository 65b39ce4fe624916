/*
 * Coroutine body that refreshes an arrival-time label from a route result. It captures a view
 * model, a card, the result, the label and a context. When it runs, it does nothing unless the
 * station check passes and the card is visible. Otherwise it shows or hides the label by the
 * minute count and writes the formatted minutes into it.
 */
package app.map;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import ad.bridge.FragmentChecks;
import model.RouteResult;
import app.route.MainViewModel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import uk.co.mxdata.bostonsubway.R;

public final class ArrivalTimeUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MaterialCardView card;
    public final Context context;
    public final MainViewModel viewModel;
    public final TextView textView;
    public final RouteResult routeResult;

    public ArrivalTimeUpdater(MainViewModel viewModel, MaterialCardView card, RouteResult routeResult, TextView textView, Context context, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.card = card;
        this.routeResult = routeResult;
        this.textView = textView;
        this.context = context;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each run gets a fresh copy that carries the same five captured values and the new
        // continuation; the incoming value is ignored.
        return new ArrivalTimeUpdater(this.viewModel, this.card, this.routeResult, this.textView, this.context, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The scope argument is only cast, not used, and the body always runs with Unit as its
        // input.
        return ((ArrivalTimeUpdater) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the resumed result is a failure, before any view is touched.
        ResultKt.throwOnFailure(result);
        // Nothing changes unless FragmentChecks.isActive passes for "station" and the card is
        // visible.
        if (FragmentChecks.isActive(this.viewModel, "station") && this.card.getVisibility() == View.VISIBLE) {
            int minutes = this.routeResult.getMinutes();
            // The label is hidden when no minutes remain.
            if (minutes == 0) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }
            // The text is set in both branches, so a hidden label still receives the string
            // formatted with 0.
            textView.setText(this.context.getString(R.string.in_x_mins, minutes));
        }
        return Unit.INSTANCE;
    }
}
