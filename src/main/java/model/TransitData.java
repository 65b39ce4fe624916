package model;

/**
 * Transit settings handed to the journey card's schematic; one shared default.
 */
public final class TransitData
{
    private static final TransitData DEFAULT = new TransitData();

    public static TransitData getDefault()
    {
        return DEFAULT;
    }
}
