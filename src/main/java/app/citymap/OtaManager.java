/*
 * Manages map bundles: zip files are stored per city in the private "ota" folder, extracted into
 * the private "map" folder, and the map files are read back as strings. An install extracts a
 * bundle and checks that network.json, map.svg and common.js exist and that each holds at least
 * 100 characters. If they pass, the bundle is recorded as the last working version; if not, that
 * older version is extracted again and the new bundle is blacklisted and deleted. Versions live in
 * the "ota_prefs" SharedPreferences under last_working_version, active_city, available_version and
 * blacklist_version_<city>. Every member is static, so state lives only in those folders and
 * preferences.
 */
package app.citymap;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import config.AppConfig;
import lombok.SneakyThrows;

public final class OtaManager {

    /**
     * Filled lazily by getInstance. No other member reads it.
     */
    public static OtaManager instance;

    /**
     * The only names shouldUnzipFile lets through: an entry is kept when its name contains one of
     * these and has no slash.
     */
    public static final String[] requiredFileNames = {
        "common.js", "map.svg", "network.json", "icons.json",
        "translations.json", "pois.json", "networkGroupings.json", "package.json"
    };

    /**
     * The fully qualified class name, used as the tag for every log call here.
     */
    public static final String logTag = OtaManager.class.getName();

    /**
     * The version is recorded as available only after the copy succeeds. An IOException is logged
     * and passed on unchecked, so the caller reports the failure.
     */
    public static void saveUpdateFile(Context context, InputStream inputStream, String activeCity, String versionRef) {
        SvgLog.logDebug(logTag, "saveUpdateFile [" + versionRef + "]");
        try {
            // The bundle lands in ota/<activeCity>, or in the OTA root when activeCity is null or
            // empty.
            copyFileToStorage(context, inputStream, activeCity, versionRef);
            saveAvailableVersion(context, versionRef);
        } catch (IOException e) {
            SvgLog.logError(logTag, "Exception thrown saving file from remote server");
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
    }

    @SneakyThrows
    public static String loadClusterGroups(Context context) {
        File file = findFileInFolder(context.getDir("map", Context.MODE_PRIVATE), Pattern.compile("networkGroupings.json"));
        // Returns null when the map folder has no matching file. Otherwise the file's lines come
        // back joined, each followed by \n.
        if (file != null && file.exists()) {
            SvgLog.logDebug(logTag, "load clusterGroups [" + file.getAbsolutePath() + "] from storage");
            FileInputStream inputStream = new FileInputStream(file);
            String jsonString = readStreamToString(inputStream);
            inputStream.close();
            return jsonString;
        }
        return null;
    }

    @SneakyThrows
    public static String loadIcons(Context context) {
        // As with the other loaders, an absent file yields null rather than an exception.
        File file = findFileInFolder(context.getDir("map", Context.MODE_PRIVATE), Pattern.compile("icons.json"));
        if (file != null && file.exists()) {
            SvgLog.logDebug(logTag, "load icons [" + file.getAbsolutePath() + "] from storage");

            FileInputStream inputStream = new FileInputStream(file);
            String jsonString = readStreamToString(inputStream);
            inputStream.close();
            return jsonString;
        }
        return null;
    }

    /**
     * Unlike the other loaders, this one declares IOException, which installCity catches to report
     * unreadable files.
     */
    public static String loadCommonJs(Context context) throws IOException {
        File file = findFileInFolder(context.getDir("map", Context.MODE_PRIVATE), Pattern.compile("common.js"));
        if (file != null && file.exists()) {
            SvgLog.logDebug(logTag, "load js [" + file.getAbsolutePath() + "] from storage");
            FileInputStream inputStream = new FileInputStream(file);
            String jsonString = readStreamToString(inputStream);
            inputStream.close();
            return jsonString;
        }
        return null;
    }

    @SneakyThrows
    public static String loadMapSvg(Context context) {
        // The SVG is read as text lines, so the returned string ends in \n even if the file did
        // not.
        File file = findFileInFolder(context.getDir("map", Context.MODE_PRIVATE), Pattern.compile("map.svg"));
        if (file != null && file.exists()) {
            SvgLog.logDebug(logTag, "load map [" + file.getAbsolutePath() + "] from storage");

            FileInputStream inputStream = new FileInputStream(file);
            String jsonString = readStreamToString(inputStream);
            inputStream.close();
            return jsonString;
        }
        return null;
    }

    @SneakyThrows
    public static String loadNetwork(Context context) {
        File file = findFileInFolder(context.getDir("map", Context.MODE_PRIVATE), Pattern.compile("network.json"));
        if (file != null && file.exists()) {
            SvgLog.logDebug(logTag, "load network [" + file.getAbsolutePath() + "] from storage");

            FileInputStream inputStream = new FileInputStream(file);
            String jsonString = readStreamToString(inputStream);
            inputStream.close();
            return jsonString;
        }
        return null;
    }

    @SneakyThrows
    public static String loadPackageJson(Context context) {
        // package.json is one of the names shouldUnzipFile allows into the map folder, so it can
        // be found here after extraction.
        File file = findFileInFolder(context.getDir("map", Context.MODE_PRIVATE), Pattern.compile("package.json"));
        if (file != null && file.exists()) {
            SvgLog.logDebug(logTag, "load package [" + file.getAbsolutePath() + "] from storage");

            FileInputStream inputStream = new FileInputStream(file);
            String jsonString = readStreamToString(inputStream);
            inputStream.close();
            return jsonString;
        }
        return null;
    }

    @SneakyThrows
    public static String loadPois(Context context) {
        File file = findFileInFolder(context.getDir("map", Context.MODE_PRIVATE), Pattern.compile("pois.json"));
        if (file != null && file.exists()) {
            SvgLog.logDebug(logTag, "load pois [" + file.getAbsolutePath() + "] from storage");

            FileInputStream inputStream = new FileInputStream(file);
            String jsonString = readStreamToString(inputStream);
            inputStream.close();
            return jsonString;
        }
        return null;
    }

    @SneakyThrows
    public static String loadTranslations(Context context) {
        // Same lookup as the other loaders, with translations.json as the whole-name pattern.
        File file = findFileInFolder(context.getDir("map", Context.MODE_PRIVATE), Pattern.compile("translations.json"));
        if (file != null && file.exists()) {
            SvgLog.logDebug(logTag, "load translations [" + file.getAbsolutePath() + "] from storage");
            FileInputStream inputStream = new FileInputStream(file);
            String jsonString = readStreamToString(inputStream);
            inputStream.close();
            return jsonString;
        }
        return null;
    }

    /**
     * @noinspection BooleanMethodIsAlwaysInverted
     */
    public static boolean isAMapInstalled(Context context) {
        // All three checks must pass: a saved last working version, at least one entry in the OTA
        // root, and at least three entries in the map folder.
        String currentlyInstalledVersion = getLastWorkingVersion(context);

        // Check if an app map is already installed
        if (currentlyInstalledVersion == null) {
            SvgLog.logError(logTag, "isAMapInstalled no version info saved");
            return false;
        }

        // City subfolders count as entries of the OTA root, so a single city folder satisfies this
        // check.
        if (context.getDir("ota", Context.MODE_PRIVATE).listFiles().length == 0) {
            SvgLog.logError(logTag, "isAMapInstalled empty OTA folder");
            return false;
        }

        // Only the number of entries is checked, not their names. For example, map.svg, pois.json
        // and icons.json alone would pass.
        if (context.getDir("map", Context.MODE_PRIVATE).listFiles().length < 3) {
            SvgLog.logError(logTag, "isAMapInstalled insufficient files in Map Folder");
            return false;
        }

        SvgLog.logDebug(logTag, "isAMapInstalled returns true");
        return true;
    }

    /**
     * Extracts the given bundle into the map folder and validates it, falling back to the last working version on failure
     */
    public static void installCity(Context context, String city, String versionRef, OtaListener otaListener) {
        SvgLog.logDebug(logTag, "installCity");

        // Extraction errors are not returned here. They surface below as missing or short files.
        extractFromZipToFolder(context, city, versionRef);

        // Validate the migration has gone correctly
        SvgLog.logDebug(logTag, "validate expected files exist");
        Pattern network = Pattern.compile("network.json");
        Pattern svg = Pattern.compile("map.svg");
        Pattern js = Pattern.compile("common.js");

        // Each lookup rescans the map folder, and all three files must exist before any of them is
        // read.
        if (findFileInFolder(context.getDir("map", Context.MODE_PRIVATE), network) != null
                && findFileInFolder(context.getDir("map", Context.MODE_PRIVATE), svg) != null
                && findFileInFolder(context.getDir("map", Context.MODE_PRIVATE), js) != null) {
            SvgLog.logDebug(logTag, "migration has produced 3 files correctly, continue");


            try {
                String jsFileData = loadCommonJs(context);
                String svgFileData = loadMapSvg(context);
                String networkFileData = loadNetwork(context);

                // Lengths are counted in characters of the joined text, newlines included, so a
                // file read as 99 characters fails. Each string comes from a file found just
                // above.
                if (jsFileData.length() >= 100 && svgFileData.length() >= 100 && networkFileData.length() >= 100) {
                    SvgLog.logDebug(logTag, "migration found files to have sufficient length data in them");
                    SvgLog.logDebug(logTag, "migration is complete");

                    // Success records the bundle and its city as the last working version, and
                    // clears the pending available version before the listener is told.
                    saveCurrentlyActiveVersion(context, city, versionRef);
                    saveAvailableVersion(context, null);
                    SvgLog.logDebug(logTag, "notify migration complete");
                    otaListener.onDownloadComplete();
                } else {
                    SvgLog.logError(logTag, "migration failure found in file length check");
                    // The previous version is re-extracted and this bundle is blacklisted and
                    // deleted before the listener hears of the failure.
                    fallbackToLastWorking(context, city, versionRef);
                    SvgLog.logError(logTag, "notify migration failed");
                    otaListener.onDownloadFailed("Files Aren't Valid");
                }
            } catch (IOException e) {
                e.printStackTrace();
                SvgLog.logError(logTag, "migration didn't produce 3 openable files, fallback");
                fallbackToLastWorking(context, city, versionRef);
                SvgLog.logError(logTag, "notify migration failed");
                otaListener.onDownloadFailed("Files Unreadable");
            }
        } else {
            SvgLog.logError(logTag, "migration didn't find the 3 required files, fallback");
            fallbackToLastWorking(context, city, versionRef);
            SvgLog.logError(logTag, "notify migration failed");
            otaListener.onDownloadFailed("Files Don't Exist");
        }
    }


    /**
     * Removes older OTA bundles, then installs the given bundle
     */
    public static void installLatestCity(Context context, String city, String versionRef, OtaListener otaListener) {
        SvgLog.logDebug(logTag, "installLatestCity");

        // Housekeeping deletes all but the two newest bundles first, so versionRef must be one of
        // those two to still exist when installCity extracts it.
        performHousekeeping(context, city);
        installCity(context, city, versionRef, otaListener);
    }

    /**
     * @param context    the context used to resolve the app folders
     * @param city       The city we are migrating to
     * @param bundleName the name of the OTA bundle file to extract
     */
    public static void extractFromZipToFolder(Context context, String city, String bundleName) {
        // bundleName is the bundle file name inside the city's OTA folder. The map folder is
        // emptied before the bundle is checked for existence, so a missing bundle leaves the map
        // folder empty.
        SvgLog.logDebug(logTag, "extractFromZipToFolder extracting " + bundleName);


        final File mapFolder = context.getDir("map", Context.MODE_PRIVATE);
        final File otaDestination = getOtaFolder(context, city);

        SvgLog.logDebug(logTag, "extractFromZipToFolder from OTA folder [" + otaDestination.getPath() + "]");

        // Clear the map folder
        SvgLog.logDebug(logTag, "extractFromZipToFolder clear the current map directory");
        // Only direct children are deleted. delete() returns false on a non-empty subfolder, and
        // failures are only logged.
        String[] children = mapFolder.list();
        for (String child : children) {
            boolean success = new File(mapFolder, child).delete();
            SvgLog.logDebug(logTag, "deleted file " + child + " in " + mapFolder.getName() + ". success[" + success + "]");
        }

        SvgLog.logDebug(logTag, "extractFromZipToFolder ready to extract new map");

        File localBundle = new File(otaDestination, bundleName);
        if (localBundle.exists()) {
            SvgLog.logDebug(logTag, "extractFromZipToFolder validated that ota file [" + bundleName + "] exists");
            InputStream input;
            try {
                input = new FileInputStream(localBundle);


                // Closing zis at the end also closes the buffered stream and input beneath it.
                ZipInputStream zis = new ZipInputStream(new BufferedInputStream(input));
                ZipEntry entry;

                SvgLog.logDebug(logTag, "extractFromZipToFolder begin extraction");
                /* This chunk of code loops through the entries of the OTA zip and extracts them to the target map folder */
                while ((entry = zis.getNextEntry()) != null) {
                    String fileName = entry.getName();
                    SvgLog.logDebug(logTag, "extractFromZipToFolder next file to extract: " + fileName);

                    // to prevent files being extracted to a directory outside of the map folder
                    File newFile = new File(mapFolder, fileName);
                    String filePath = newFile.getCanonicalPath();
                    String dirPath = mapFolder.getCanonicalPath();

                    // Check if the file is in the mapFolder directory
                    if (!filePath.startsWith(dirPath)) {
                        // The zip file is trying to extract outside the target directory, so stop extracting
                        SvgLog.logError(logTag, "extractFromZipToFolder Security exception, zip not in correct folder: " + fileName);
                        // Returning here skips the remaining entries and the final listing. Files
                        // already written stay in the map folder.
                        return;
                    }

                    if (!shouldUnzipFile(entry, fileName)) {
                        zis.closeEntry();
                        SvgLog.logDebug(logTag, "extractFromZipToFolder skipped " + fileName);
                        continue;
                    }

                    SvgLog.logDebug(logTag, "extractFromZipToFolder extracting " + fileName);
                    // FileOutputStream replaces any file of the same name. The loop ends at the
                    // end of the current entry, because ZipInputStream.read returns -1 there.
                    FileOutputStream fos = new FileOutputStream(newFile);
                    byte[] buffer = new byte[1024];
                    int count;

                    while ((count = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }

                    SvgLog.logDebug(logTag, "extractFromZipToFolder written to " + newFile.getAbsolutePath());
                    fos.close();
                    zis.closeEntry();
                    SvgLog.logDebug(logTag, "extractFromZipToFolder extracted " + fileName);
                }

                SvgLog.logDebug(logTag, "extractFromZipToFolder all files extracted");
                zis.close();
            } catch (IOException e) {
                // An IOException during extraction is only printed. The folder keeps whatever was
                // written, and the method goes on to list it.
                e.printStackTrace();
            }

        } else {
            SvgLog.logError(logTag, "extractFromZipToFolder ota file did not exist");
        }

        SvgLog.logDebug(logTag, "extractFromZipToFolder complete");

        // Validate created files
        String[] files = mapFolder.list();

        SvgLog.logDebug(logTag, "extractFromZipToFolder folder now contains files:");
        for (String file : files) {
            SvgLog.logDebug(logTag, "extractFromZipToFolder file " + file);
        }

        SvgLog.logDebug(logTag, "extractFromZipToFolder end of extraction process");
    }

    /**
     * Keeps an entry only if it is a file, its path has no MACOSX, and its name contains a
     * required name with no slash. For example, common.js is kept, while city/common.js and
     * readme.txt are skipped. Because the test is containment, old_map.svg is also kept.
     */
    public static boolean shouldUnzipFile(ZipEntry entry, String fileName) {
        if (entry.isDirectory()) {
            SvgLog.logDebug(logTag, "shouldUnzipFile skipping " + fileName + " because it is a directory");
            return false;
        }

        if (fileName.contains("MACOSX")) {
            SvgLog.logError(logTag, "shouldUnzipFile skipping " + fileName + " because it is in a MACOSX folder");
            return false;
        }

        // The first required name found, in array order, decides the result.
        for (String requiredFileName : requiredFileNames) {
            if (fileName.contains(requiredFileName)) {
                if (fileName.contains("/")) {
                    SvgLog.logError(logTag, "shouldUnzipFile skipping " + fileName + " because it is within a subdirectory");
                    return false;
                } else {
                    return true;
                }
            }
        }

        SvgLog.logError(logTag, "shouldUnzipFile skipping " + fileName + " because it is not a file we need");
        return false;
    }

    /* COPY ASSETS TO OTA FOLDER AND EXTRACT INTO MAP FOLDER */
    public static synchronized void copyFromAssetsToFolder(Context context) {
        // When the AppConfig flag is off, everything is skipped, including the installed check.
        // The method is synchronized, so concurrent calls to it run one at a time.
        if (!AppConfig.copyAssetsEnabled) {
            return;
        }
        SvgLog.logDebug(logTag, "copyFromAssetsToFolder");
        if (!isAMapInstalled(context)) {
            SvgLog.logDebug(logTag, "no version info available, extracting existing bundle");
            String initialBundleVersion = findAssetBundle(context);
            SvgLog.logDebug(logTag, "asset bundle = " + initialBundleVersion);
            if (initialBundleVersion == null) {
                SvgLog.logError(logTag, "ASSET BUNDLE IS NULL. NO FILE AVAILABLE FOR OTA COPY");
                return;
            }

            SvgLog.logDebug(logTag, "copyFileToStorage from assets");
            try {
                InputStream assetsFile = context.getAssets().open(initialBundleVersion);
                // With a null city, the bundle goes to the OTA root. The same null is passed to
                // extraction and saved as active_city.
                copyFileToStorage(context, assetsFile, null, initialBundleVersion);
            } catch (Exception e) {
                SvgLog.logError(logTag, "Exception thrown copying from assets");
                e.printStackTrace();
                // Any failure, including an asset that cannot be opened, returns before
                // extraction, so no version is saved.
                return;
            }

            extractFromZipToFolder(context, null, initialBundleVersion);

            // The version is saved without the file checks that installCity makes.
            saveCurrentlyActiveVersion(context, null, initialBundleVersion);
        } else {
            SvgLog.logError(logTag, "bundle already extracted");
        }
    }

    /**
     * Only the root of the assets folder is searched. The first name accepted by isValidBundleName
     * wins, so listing order decides between several candidates. Returns null when none match.
     */
    public static String findAssetBundle(Context context) {
        SvgLog.logDebug(logTag, "findAssetBundle");
        String initialBundleVersion = null;
        try {
            String[] files = context.getAssets().list("");
            if (files != null && files.length > 0) {
                for (String assetName : files) {
                    // getName keeps only the last path part of the asset name.
                    File file = new File(assetName);
                    SvgLog.logDebug(logTag, "file found " + file.getName());
                    if (BundleVersionUtils.isValidBundleName(file.getName())) {
                        initialBundleVersion = file.getName();
                        SvgLog.logDebug(logTag, "file matches pattern");
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return initialBundleVersion;
    }

    /**
     * Returns the first entry, file or folder, whose whole name matches the pattern, in listFiles
     * order. Because callers compile literal names, each dot matches any single character. It
     * returns null and logs an error when the folder is missing, is not a directory, cannot be
     * listed, or has no match.
     */
    public static File findFileInFolder(File folder, Pattern pattern) {
        SvgLog.logDebug(logTag, "findFileInFolder [" + folder.getName() + "] pattern[" + pattern.pattern() + "]");
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();

            if (files != null) {
                for (File file : files) {
                    SvgLog.logDebug(logTag, "check file [" + file.getName() + "] is file [" + pattern.pattern() + "]? [" + pattern.matcher(file.getName()).matches() + "]");
                    if (pattern.matcher(file.getName()).matches()) {
                        SvgLog.logDebug(logTag, "Required file [" + pattern.pattern() + "] found");
                        return file;
                    }
                }
            }
        } else {
            SvgLog.logDebug(logTag, "received a folder that doesn't exist or is not a directory [" + folder.getName() + "]");
        }

        SvgLog.logError(logTag, "Required file [" + pattern.pattern() + "] not found");
        return null;
    }

    /**
     * The instance has no fields of its own, since every member of the class is static.
     */
    public static OtaManager getInstance() {
        if (instance == null)
            instance = new OtaManager();

        return instance;
    }

    /**
     * Returns null when the city folder does not exist or has no entries. Otherwise it returns the
     * name that sorts first as newest.
     */
    public static String getLatestVersionInFolder(Context context, String city) {
        String latestOtaFilename = null;
        String[] otaBundlesAvailable = getOtaBundlesAvailable(context, city);

        if (otaBundlesAvailable.length > 0) {
            SvgLog.logDebug(logTag, "getLatestVersionInFolder checking otas in folder with: [" + otaBundlesAvailable.length + "]files");
            List<String> bundleList = new ArrayList<>(Arrays.asList(otaBundlesAvailable));

            // The order is descending by bundle version, as BundleVersionUtils compares them. For
            // example, "boston-v4.10.zip" sorts above "boston-v4.9.zip".
            bundleList.sort(BundleVersionUtils.NEWEST_FIRST);

            latestOtaFilename = bundleList.get(0);
            SvgLog.logDebug(logTag, "getLatestVersionInFolder returning [" + latestOtaFilename + "] as latest");
        }

        return latestOtaFilename;
    }

    public static String[] getOtaBundlesAvailable(Context context, String city) {
        SvgLog.logDebug(logTag, "getListOfOtaBundlesAvailable");
        File otaFolder = getOtaFolder(context, city);
        SvgLog.logDebug(logTag, "getListOfOtaBundlesAvailable otaFolder = " + otaFolder.getPath());
        // Entries of any kind are returned, subfolders included. For a null city this is the OTA
        // root, which also holds the city folders.
        return otaFolder.exists() && otaFolder.isDirectory() ? otaFolder.list() : new String[0];
    }

    /**
     * Keeps a city's two newest bundles and deletes the rest. The results of the deletions are
     * ignored.
     */
    public static void performHousekeeping(Context context, String city) {
        SvgLog.logDebug(logTag, "performHousekeeping");
        File otaFolder = getOtaFolder(context, city);
        List<String> bundleList = new ArrayList<>();
        String[] files = otaFolder.list();

        SvgLog.logDebug(logTag, "performHousekeeping cleaning up OTA zip files: [" + files.length + "]files");
        Collections.addAll(bundleList, files);

        // Uses the same descending version order as getLatestVersionInFolder and keeps the first
        // two. For example, five files leave two and delete three.
        if (bundleList.size() > 2) {
            bundleList.sort(BundleVersionUtils.NEWEST_FIRST);

            for (int i = 2; i < bundleList.size(); i++) {
                SvgLog.logDebug(logTag, "performHousekeeping deleted file " + bundleList.get(i));
                new File(otaFolder, bundleList.get(i)).delete();
            }
        }

        SvgLog.logDebug(logTag, "performHousekeeping OTA housekeeping complete");
    }

    /**
     * An existing file is never overwritten, so a bundle name already present keeps its old
     * contents. inputStream is closed on both branches, and a copy that fails leaves no file.
     */
    public static void copyFileToStorage(Context context, InputStream inputStream, String city, String filename) throws IOException {
        SvgLog.logDebug(logTag, "copyFileToStorage from stream");
        File otaDestination = getOtaFolder(context, city);
        File destinationFile = new File(otaDestination, filename);

        if (!destinationFile.exists()) {
            try (OutputStream outputStream = new FileOutputStream(destinationFile)) {
                byte[] buffer = new byte[1024];
                int length;

                // read is called once before the loop and again at the end of each pass, so a
                // stream that returns -1 at once leaves an empty file.
                length = inputStream.read(buffer);

                while (length != -1) {
                    outputStream.write(buffer, 0, length);
                    length = inputStream.read(buffer);
                }
            } catch (IOException e) {
                // A partial file would later pass for the whole bundle, so it is removed.
                destinationFile.delete();
                inputStream.close();
                throw e;
            }
            SvgLog.logDebug(logTag, "copyFileToStorage written to OTA folder");
        } else {
            SvgLog.logError(logTag, "copyFileToStorage not written to OTA folder, already exists");
        }
        inputStream.close();
    }

    /**
     * @noinspection ResultOfMethodCallIgnored
     */
    public static File getOtaFolder(Context context, String city) {
        // A null or empty city means the OTA root itself. Otherwise a subfolder named after the
        // city, for example <ota root>/boston, is made on first use, and a failed mkdir is
        // ignored.
        if (city != null && city.length() > 0) {
            File rootOtaFolder = context.getDir("ota", Context.MODE_PRIVATE);
            File cityFolder = new File(rootOtaFolder.getPath() + File.separator + city);
            {
                if (!cityFolder.exists() && !cityFolder.isDirectory()) {
                    cityFolder.mkdir();
                }
            }
            return cityFolder;
        } else {
            return context.getDir("ota", Context.MODE_PRIVATE);
        }
    }

    /**
     * Reads with the platform default charset. Every line, the last included, is followed by \n,
     * and \r\n endings become \n, so "a\r\nb" yields "a\nb\n". Closing the reader also closes
     * inputStream, so the callers' later close calls find it already closed.
     */
    public static String readStreamToString(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line);
            stringBuilder.append("\n");
        }
        reader.close();

        return stringBuilder.toString();
    }

    /**
     * Re-extracts the last working bundle from the folder of the network name that AppConfig
     * returns, clears available_version, then blacklists the failed bundle in the given city's
     * folder. With no last working version saved, the map folder is left as the failed extraction
     * left it.
     */
    public static void fallbackToLastWorking(Context context, String city, String blacklistedVersionRef) {
        SvgLog.logDebug(logTag, "fallbackToLastWorking");
        // last_working_version is a single global key, saved with the city it belongs to, so it is
        // extracted from that city's OTA folder.
        String lastWorkingVersion = getLastWorkingVersion(context);
        // Faulty version, so blacklist it
        SvgLog.logError(logTag, "fallbackToLastWorking [" + lastWorkingVersion + "]");

        if (lastWorkingVersion != null) {
            extractFromZipToFolder(context, AppConfig.getNetworkName(context), lastWorkingVersion);
            // Clear the available update flag
            saveAvailableVersion(context, null);
        }

        blacklistVersion(context, city, blacklistedVersionRef);

        SvgLog.logDebug(logTag, "fallbackToLastWorking complete");
    }

    public static void blacklistVersion(Context context, String city, String version) {
        // add the faulty version to the blacklist
        SharedPreferences sharedPreferences = context.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only one blacklisted version is kept per city, and a new call replaces it. A null city
        // gives the key "blacklist_version_null", because string concatenation writes null as
        // text.
        editor.putString("blacklist_version_" + city, version);
        editor.apply();

        // clear the faulty bundle from the ota folder
        File otaFolder = getOtaFolder(context, city);
        File file = new File(otaFolder, version);
        SvgLog.logDebug(logTag, "fallbackToLastWorking ready to delete [" + file + "]");
        // The result of delete is ignored, so a file that is already gone only makes it return
        // false.
        file.delete();
    }

    public static String getBlacklistedVersion(Context context, String city) {
        SharedPreferences prefs = context.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
        // Returns null when nothing has been blacklisted for that city. The key is built the same
        // way blacklistVersion builds it.
        return prefs.getString("blacklist_version_" + city, null);
    }

    public static void saveCurrentlyActiveVersion(Context context, String city, String currentlyActiveVersion) {
        SvgLog.logDebug(logTag, "saveCurrentlyActiveVersion [" + currentlyActiveVersion + "]");
        SharedPreferences sharedPreferences = context.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // last_working_version is a single global key, while active_city records which city it
        // came from. apply updates the in-memory preferences at once, so getLastWorkingVersion
        // sees the new value immediately.
        editor.putString("last_working_version", currentlyActiveVersion);
        editor.putString("active_city", city);
        editor.apply();
    }

    public static void saveAvailableVersion(Context context, String availableVersion) {
        SvgLog.logDebug(logTag, "saveUpdateAvailableFlag [" + availableVersion + "]");
        SharedPreferences sharedPreferences = context.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Passing null removes the key, because SharedPreferences treats putString with null like
        // remove.
        editor.putString("available_version", availableVersion);
        editor.apply();
    }

    public static String getLastWorkingVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
        // Stays null until saveCurrentlyActiveVersion stores a version. isAMapInstalled treats
        // null as no map installed.
        return sharedPreferences.getString("last_working_version", null);
    }
}
