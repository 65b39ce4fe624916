package app.citymap;

/**
 * The name the bundle store and the camera tasks log under: the same log as {@link SvgLog}.
 */
public abstract class AppLog extends SvgLog
{
}
