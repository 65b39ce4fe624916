package com.melvovio.isubway.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.AppHolder;
import uk.co.mxdata.bostonsubway.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startShowsMainScreen() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertSame(activity, AppHolder.instance.facade);
        assertNotNull(activity.findViewById(R.id.map_container));
        assertNotNull(activity.bottomSheet);
        for (int id : new int[] {R.id.refresh_button, R.id.hide_menu_button, R.id.about_button, R.id.shortcuts_button}) {
            assertNotNull(activity.findViewById(id));
        }
    }
}
