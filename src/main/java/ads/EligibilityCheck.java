/*
 * The yes-or-no test BlendedPolicy.allows asks before anything else.
 */
package ads;

public interface EligibilityCheck {
    boolean isEligible();
}
