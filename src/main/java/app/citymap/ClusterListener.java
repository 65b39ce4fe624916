package app.citymap;

/** Receives networkGroupings.json of the installed bundle. */
public interface ClusterListener
{
    void loadClusterGroups(String clusterData);
}
