/*
 * Checks BundleVersionUtils on bundle names shaped like city-vMAJOR.MINOR[.PATCH].zip: which names
 * are valid, and when one name's version is newer than another's.
 */
package app.citymap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleVersionUtilsTest {

    @Test
    public void namesAndVersions() {
        assertTrue(BundleVersionUtils.isValidBundleName("boston-v4.0.zip"));
        assertTrue(BundleVersionUtils.isValidBundleName("boston-v4.35.2.zip"));
        // Only major version 4 passes here, and New-York-v4.1.zip fails even with a v4 version.
        assertFalse(BundleVersionUtils.isValidBundleName("boston-v5.1.zip"));
        assertFalse(BundleVersionUtils.isValidBundleName("New-York-v4.1.zip"));

        // Version parts compare as numbers, not text: 10 beats 9, an extra part makes 4.9.1 newer
        // than 4.9, and equal versions are not newer.
        assertTrue(BundleVersionUtils.isNewerVersion("boston-v4.10.zip", "boston-v4.9.zip"));
        assertTrue(BundleVersionUtils.isNewerVersion("boston-v4.9.1.zip", "boston-v4.9.zip"));
        assertFalse(BundleVersionUtils.isNewerVersion("boston-v4.9.zip", "boston-v4.9.1.zip"));
        assertFalse(BundleVersionUtils.isNewerVersion("boston-v4.9.zip", "boston-v4.9.zip"));
        // Against a null current bundle a valid name counts as newer, but a v5 name is not newer
        // even than v4.0.
        assertTrue(BundleVersionUtils.isNewerVersion("boston-v4.0.zip", null));
        assertFalse(BundleVersionUtils.isNewerVersion("boston-v5.0.zip", "boston-v4.0.zip"));
        // A city name holding a "v" still finds its version.
        assertTrue(BundleVersionUtils.isNewerVersion("vancouver-v4.3.zip", "vancouver-v4.2.zip"));
        assertFalse(BundleVersionUtils.isNewerVersion("vancouver-v4.2.zip", "vancouver-v4.3.zip"));
    }
}
