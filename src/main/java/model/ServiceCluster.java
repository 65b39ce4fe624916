package model;

import org.json.JSONArray;

/**
 * An entry of networkGroupings.json: a cluster, its mode and the services that call there.
 */
public final class ServiceCluster
{
    public String code;
    public String mode;
    public JSONArray services;
}
