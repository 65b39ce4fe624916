package state;

import migration.MigrationManager;

/**
 * Reaches the app's one MigrationManager, created on first use.
 */
public final class MigrationState {

    public static MigrationManager getMigrationManager() {
        return (MigrationManager) MigrationManager.lazyValue.getValue();
    }
}
