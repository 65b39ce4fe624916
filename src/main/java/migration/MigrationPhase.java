package migration;

// Phase enum
public enum MigrationPhase {

    /** Inactive phase*/
    PHASE_0,

    /**
     * Ordinals index remote config values and are saved and compared, so keep this order.
     */
    PHASE_1,

    PHASE_2,

    PHASE_3,

    PHASE_4,

    PHASE_5;

}
