package welcome;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Kind holder. BillingManager.logWelcomeCompleted reads type: 8 sets the Paid_State user
 * property, any other kind logs Welcome_Completed. As the tab strategy of the step pager
 * (kind 11) it leaves the dot tabs as they are.
 */
public final class WelcomeEvent implements TabLayoutMediator.TabConfigurationStrategy {
    public final int type;

    public WelcomeEvent(int kind) {
        this.type = kind;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
    }
}
