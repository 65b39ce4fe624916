package app.citymap;

import java.net.URI;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Static helpers for parsing and comparing bundle file names.
 *
 * <ul>
 *   <li><b>Full bundle</b>:   {@code [city]-v4.[minor].zip} — e.g. {@code boston-v4.35.zip}</li>
 *   <li><b>Patch bundle</b>:  {@code [city]-v4.[minor].[patch].zip} — e.g. {@code boston-v4.35.2.zip}</li>
 * </ul>
 */
public abstract class BundleVersionUtils
{
    /** Matches a full bundle filename: {name}-v4.{minor}.zip */
    public static final Pattern BUNDLE_PATTERN       = Pattern.compile("[a-z]+-v[4]\\.[0-9]+\\.zip");
    /** Matches a patched bundle filename: {name}-v4.{minor}.{patch}.zip */
    public static final Pattern PATCH_BUNDLE_PATTERN = Pattern.compile("[a-z]+-v[4]\\.[0-9]+\\.[0-9]+\\.zip");
    /** Orders bundle file names newest first, as isNewerVersion compares them. */
    public static final Comparator<String> NEWEST_FIRST = (a, b) -> isNewerVersion(a, b) ? -1 : isNewerVersion(b, a) ? 1 : 0;

    /**
     * Checks whether the new bundle name denotes a newer version than the installed one.
     *
     * @param newVersion       bundle file name of the new version (e.g. "boston-v4.35.zip").
     * @param installedVersion bundle file name of the installed version, or {@code null} when none is installed.
     * @return {@code true} when the new version should replace the installed one.
     */
    public static boolean isNewerVersion(String newVersion, String installedVersion)
    {
        // No installed version -> new version is definitely newer
        if (installedVersion == null) return true;

        // Same name as the installed version -> not newer
        if (newVersion != null && newVersion.equals(installedVersion))
        {
            // Identical names are never newer. This is checked before validity, so two equal
            // invalid names also give false.
            return false;
        }

        // A null new name never replaces the installed one.
        if (newVersion == null)
        {
            return false;
        }
        // A new name that is not a valid bundle name is never newer
        if (!isValidBundleName(newVersion))
        {
            return false;
        }

        // A valid new name always replaces an installed name that is not valid
        if (isValidBundleName(newVersion) && !isValidBundleName(installedVersion))
        {
            return true;
        }

        // Takes the text before the first dot and splits it on "-v". "boston-v4.35.zip" gives
        // ["boston", "4"], so index 1 is the major version.
        String[] installedVersionSplit = installedVersion.split("\\.")[0].split("-v");
        String[] newVersionSplit = newVersion.split("\\.")[0].split("-v");

        // check Major version
        int installedVersionMajor = Integer.parseInt(installedVersionSplit[1]);
        int newVersionMajor = Integer.parseInt(newVersionSplit[1]);

        if (newVersionMajor > installedVersionMajor)
        {
            // new version has a newer major version
            return true;
        } else if (newVersionMajor < installedVersionMajor)
        {
            // new version has an older major version, not newer
            return false;
        }

        // now major numbers are the same, check minor versions
        int installedVersionMinor = Integer.parseInt(installedVersion.split("\\.")[1]);
        // The second dot-separated part is the minor version: "boston-v4.35.zip" gives 35.
        int newVersionMinor = Integer.parseInt(newVersion.split("\\.")[1]);
        if (newVersionMinor > installedVersionMinor)
        {
            // new version has a newer minor version
            return true;
        } else if (newVersionMinor < installedVersionMinor)
        {
            // new version has an older minor version, not newer
            return false;
        }

        // now check patch versions
        if (!isVersionWithPatch(newVersion) && !isVersionWithPatch(installedVersion))
        {
            // both versions have no patch version, not newer
            return false;
        } else
        {
            // means either new or installed version has a patch version
            if (isVersionWithPatch(newVersion) && !isVersionWithPatch(installedVersion))
            {
                // new version has a patch version, installed doesn't have a patch version
                return true;
            } else if (isVersionWithPatch(newVersion) && isVersionWithPatch(installedVersion))
            {
                // both versions have patch versions, check which one is newer
                int installedVersionPatch = Integer.parseInt(installedVersion.split("\\.")[2]);
                // The third part is the patch: "boston-v4.35.2.zip" gives 2.
                int newVersionPatch = Integer.parseInt(newVersion.split("\\.")[2]);
                if (newVersionPatch > installedVersionPatch)
                {
                    // new version has a newer patch version
                    return true;
                }
            }

        }
        // Reached when only the installed name has a patch, so v4.35 does not replace v4.35.2.
        // Also reached when the new patch is equal or lower.
        return false;
    }


    /**
     * Returns the last path segment, e.g. path "/bundles/boston-v4.35.zip" gives
     * "boston-v4.35.zip". A path of only "/" splits to an empty array and yields null.
     */
    public static String getRemoteFilenameFromUrl(String url)
    {
        try
        {
            String path = new URI(url).getPath();
            String[] segments = path.split("/");
            if (segments.length > 0)
            {
                SvgLog.logDebug(BundleVersionUtils.class.getSimpleName(), "getRemoteFilenameFromUrl " + "name[" + segments[segments.length - 1] + "]");
                return segments[segments.length - 1];
            }
            SvgLog.logError(BundleVersionUtils.class.getSimpleName(), "getRemoteFilenameFromUrl " + "NULL");
            return null;
        } catch (Throwable t)
        {
            // Any failure, a malformed URL included, is rethrown as is without a throws clause.
            throw sneakyThrow(t);
        }
    }

    /**
     * True only for valid names with four dot parts, the patch form, e.g. "boston-v4.35.2.zip".
     */
    public static boolean isVersionWithPatch(String version)
    {
        if (!isValidBundleName(version))
        {
            return false;
        }
        String[] versionSplit = version.split("\\.");
        if (versionSplit.length == 4)
        {
            return versionSplit[2].matches("\\d+");
        }
        return false;
    }

    /**
     * Null, or a name matching neither pattern, is invalid. The city part may hold only lowercase
     * a-z, and the major version must be 4.
     */
    public static boolean isValidBundleName(String filename)
    {
        if (filename == null)
        {
            return false;
        }
        // Check pattern match first
        if (!BUNDLE_PATTERN.matcher(filename).matches() && !PATCH_BUNDLE_PATTERN.matcher(filename).matches())
        {
            return false;
        }

        try
        {
            // Additional validation: name part, numeric minor version and at least one more part
            String[] parts = filename.split("\\.");
            return parts.length > 2 && parts[1].matches("\\d+");
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /** Rethrows the given throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased, so the original throwable is thrown. The declared return
        // type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

}
