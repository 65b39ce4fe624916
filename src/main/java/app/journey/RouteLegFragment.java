/*
 * Builds the page for one route leg. It takes the leg at the "position" argument from the
 * activity-scoped StepViewModel and fills in an arrow image and a styled description. Start and
 * transit legs get two sentences: where to start or change, then which line to take or where to
 * walk. The line name is covered by a line icon, and the from and to names are bold. Final legs
 * get a single arrival sentence with the station name in bold.
 */
package app.journey;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.melvovio.isubway.view.LineView;

import java.util.ArrayList;
import java.util.Locale;

import app.route.MainViewModel;
import app.route.RouteViewModel;
import device.DeviceInfo;
import subscription.Logger;
import routing.Service;
import uk.co.mxdata.bostonsubway.R;

public class RouteLegFragment extends Fragment {
    public static final int defaultPosition = 0;
    public ImageView legImage;
    public TextView legTextHint;
    public StepViewModel stepViewModel;
    public RouteViewModel routeViewModel;
    /**
     * Index into stepViewModel.legs, read from the fragment arguments each time the view is
     * created.
     */
    public int position;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_route_leg, container, false);
        Logger.log("d","onCreateView");
        MainViewModel mainViewModel = new ViewModelProvider(this.getActivity()).get(MainViewModel.class);
        // Activity scope gives every fragment in the host activity the same ViewModel instances,
        // so all leg pages read one shared legs list.
        routeViewModel = new ViewModelProvider(this.getActivity()).get(RouteViewModel.class);
        stepViewModel = new ViewModelProvider(this.getActivity()).get(StepViewModel.class);
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 when "position" is absent, which shows the first leg.
        position = bundle.getInt("position");
        legImage = root.findViewById(R.id.route_leg_image);
        legTextHint = root.findViewById(R.id.route_leg_text_hint);
        // With no legs stored, the image and text stay as inflated from the layout.
        if (stepViewModel!=null && stepViewModel.legs!=null) {
            ArrayList<Leg> legList = stepViewModel.legs;
            // position must lie within legList, because ArrayList.get throws
            // IndexOutOfBoundsException otherwise.
            Leg leg = legList.get(position);
            // The arrow drawables point one way. A 180-degree turn makes them follow the reading
            // direction in right-to-left locales.
            if(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())== View.LAYOUT_DIRECTION_RTL){// Adjust leg arrow rotation in RTL
                legImage.setRotation(180);
            }

            // Only StartLeg, TransitLeg and FinalLeg are handled. Any other leg type leaves the
            // views as inflated.
            if (leg instanceof StartLeg) {
                StartLeg startLeg = ((StartLeg)leg);
                // Built from the leg's service value, it supplies the line name, the walk test and
                // the spoken description used below.
                Service service = new Service(startLeg.service);
                legImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_start_horiz_tint, null));
                String start = getString(R.string.route_step_start, startLeg.getLocalizedFrom());
                String legDescription;
                // take is always built, but the visible text uses it only when the leg is not a
                // walk.
                String take = getString(R.string.route_step_step_take,service.name,startLeg.getLocalizedTo());
                String take_walk;
                // A leg counts as walking if its mode is "WALK" or its service is a walk. Walking
                // text omits the line name, and the same test skips the line icon below.
                if(("WALK".equals(startLeg.mode)) || service.isWalk()){
                    take_walk=getString(R.string.route_step_step_walk,startLeg.getLocalizedTo());
                }else{
                    take_walk=take;
                }
                legDescription = start + "\n\n" + take_walk;
                SpannableStringBuilder builder = new SpannableStringBuilder(legDescription);
                //if the line name is set, add the line icon where it is mentioned in the leg description
                if (!(service.name == null || service.name.length() <= 0)) {
                    if (legDescription.contains(service.name) && !service.isWalk() && ! "WALK".equals(startLeg.mode)) {
                        // The line icon bitmap is made at 10 dp converted to device pixels. Its
                        // bounds are then set to the bitmap's own size so the ImageSpan can
                        // measure it.
                        Drawable drawable = new BitmapDrawable(getResources(), LineView.createLineBitmap(getActivity(), routeViewModel, service, (int)DeviceInfo.dpToPx(10)));
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                        int tlDrawableIndex = legDescription.indexOf(service.name);
                        // The span covers the first occurrence of the line name. If the from name
                        // contains that text earlier, for example line "Red" and stop "Redford",
                        // the icon lands inside the stop name.
                        builder.setSpan(span, legDescription.indexOf(service.name), tlDrawableIndex + service.name.length(), 
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // Line spacing is raised to 1.1 only when an icon span is added.
                        legTextHint.setLineSpacing(0, 1.1f);
                    }
                }
                StyleSpan boldSpan;
                int toNameOffset;
                boldSpan = new StyleSpan(Typeface.BOLD);
                // Bold spans also go on first occurrences. If the to name already appears earlier
                // in the text, the earlier place is bolded instead.
                int fromNameOffset = legDescription.indexOf(startLeg.getLocalizedFrom());
                builder.setSpan(boldSpan, fromNameOffset, fromNameOffset + startLeg.getLocalizedFrom().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                boldSpan = new StyleSpan(Typeface.BOLD);
                toNameOffset = legDescription.indexOf(startLeg.getLocalizedTo());
                builder.setSpan(boldSpan, toNameOffset, toNameOffset + startLeg.getLocalizedTo().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                legTextHint.setText(builder);
                // The content description swaps the line name for service.getDescription() and
                // always uses the take sentence, even for walking legs. A screen reader therefore
                // hears a spoken line description where the text shows an icon.
                legDescription=start + "\n\n" + (getString(R.string.route_step_step_take,service.getDescription(),startLeg.getLocalizedTo()));
                legTextHint.setContentDescription(legDescription);
            } else if (leg instanceof TransitLeg) {
                TransitLeg transitLeg = ((TransitLeg)leg);
                Service service = new Service(transitLeg.service);
                // Built the same way as the start leg, but opening with a change sentence and
                // using the change icon.
                String change = getString(R.string.route_step_change, transitLeg.getLocalizedFrom());
                String legDescription;
                String take = getString(R.string.route_step_step_take,service.name,transitLeg.getLocalizedTo());
                String take_walk;
                if(("WALK".equals(transitLeg.mode)) || service.isWalk() ){
                    take_walk=getString(R.string.route_step_step_walk,transitLeg.getLocalizedTo());
                }else{
                    take_walk=take;
                }
                legDescription = change + "\n\n" + take_walk;
                SpannableStringBuilder builder = new SpannableStringBuilder(legDescription);
                legImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_change_tint, null));
                //if the line name is set, add the line icon where it is mentioned in the leg description
                if (!(service.name == null || service.name.length() <= 0)) {

                    if (legDescription.contains(service.name) && !service.isWalk() && ! "WALK".equals(transitLeg.mode)) {
                        Drawable drawable =  new BitmapDrawable(getResources(), LineView.createLineBitmap(getActivity(), routeViewModel, service, (int)DeviceInfo.dpToPx(10)));
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                        int tlDrawableIndex = legDescription.indexOf(service.name);
                        builder.setSpan(span, legDescription.indexOf(service.name), tlDrawableIndex + service.name.length(), 
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        legTextHint.setLineSpacing(0, 1.1f);
                    }
                }
                StyleSpan boldSpan;
                int fromNameOffset;
                boldSpan = new StyleSpan(Typeface.BOLD);
                fromNameOffset = legDescription.indexOf(transitLeg.getLocalizedFrom());
                builder.setSpan(boldSpan, fromNameOffset, fromNameOffset + transitLeg.getLocalizedFrom().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                boldSpan = new StyleSpan(Typeface.BOLD);
                // fromNameOffset is reused here to hold the position of the to name.
                fromNameOffset = legDescription.indexOf(transitLeg.getLocalizedTo());
                builder.setSpan(boldSpan, fromNameOffset, fromNameOffset + transitLeg.getLocalizedTo().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                legTextHint.setText(builder);
                legDescription=change + "\n\n" + (getString(R.string.route_step_step_take,service.getDescription(),transitLeg.getLocalizedTo()));
                legTextHint.setContentDescription(legDescription);
            } else if (leg instanceof FinalLeg) {
                FinalLeg finalLeg = ((FinalLeg)leg);
                legImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_end_horiz_tint, null));
                // Final legs get no line icon and no separate content description, so
                // accessibility reads this visible text.
                String legDescription = getString(R.string.route_step_arrive, finalLeg.getLocalizedFrom());
                SpannableStringBuilder builder = new SpannableStringBuilder(legDescription);
                StyleSpan boldSpan;
                int stationNameOffset = 0;
                stationNameOffset = legDescription.indexOf(finalLeg.getLocalizedFrom());
                boldSpan = new StyleSpan(Typeface.BOLD);
                builder.setSpan(boldSpan, stationNameOffset, stationNameOffset + finalLeg.getLocalizedFrom().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                legTextHint.setText(builder);
            }
        }
        return root;
    }
}
