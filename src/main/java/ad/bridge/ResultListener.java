package ad.bridge;

public interface ResultListener
{
    /**
     * Takes the result as a plain Object, so implementations must cast it.
     */
    void onResult(Object result);
}
