package subscription;

/**
 * One page of the paywall's feature carousel: its image (0 for a text page), title and text
 * resources, and the name analytics reports for it.
 */
public final class SubscriptionItem {
    public final String name;
    public final int drawable;
    public final int title;
    public final int text;

    public SubscriptionItem(String name, int drawable, int title, int text) {
        this.name = name;
        this.drawable = drawable;
        this.title = title;
        this.text = text;
    }
}
