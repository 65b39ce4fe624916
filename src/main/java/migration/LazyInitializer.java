package migration;

import android.content.Context;

import com.melvovio.isubway.app.AppFacade;

import core.AppHolder;
import kotlin.jvm.functions.Function0;

/**
 * Creates the MigrationManager on first use: its status is then looked up from billing (1), and
 * its debug phase is the one saved in the "Migration" preferences (PHASE_0 when none).
 */
public final class LazyInitializer implements Function0<MigrationManager> {
    public static final LazyInitializer INSTANCE = new LazyInitializer();

    @Override
    public MigrationManager invoke() {
        MigrationManager manager = new MigrationManager();
        manager.status = 1;
        AppFacade facade = (AppFacade) AppHolder.instance.facade;
        int debugPhase = facade != null ? facade.getSharedPreferences("Migration", Context.MODE_PRIVATE).getInt("debug", 0) : 0;
        manager.debugPhase = MigrationPhase.values()[debugPhase];
        return manager;
    }
}
