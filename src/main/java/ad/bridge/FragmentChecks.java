package ad.bridge;

import app.route.MainViewModel;

public final class FragmentChecks {

    /** Whether the bottom sheet shows the given tab ("map", "route", "stepthrough", "search"). */
    public static boolean isActive(MainViewModel viewModel, String tab) {
        return tab.equals(viewModel.getMapTab().getValue());
    }
}
