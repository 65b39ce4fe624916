package app.citymap;

/** Receives translations.json of the installed bundle. */
public interface RouteDataListener
{
    void loadTranslations(String translationData);
}
