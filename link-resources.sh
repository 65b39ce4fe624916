#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes) and links the app's
# resources with theirs through Debian's aapt, writing R classes and resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
target=${1:-target}
mkdir -p "$target/unpacked" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null
        done
        # aapt reads <item type="id" name=.../> but not the newer <id name=.../>
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec \
                sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        fi
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
# The map bundles are kept as text under src/main/bundle/<name>/ and zipped into the assets.
rm -rf "$target/assets"
mkdir -p "$target/assets"
# The stand-in bundle host serves each bundle, a newer version made from the same files, and
# (in a folder of its own) a broken one of the version after that.
rm -rf "$target/bundles" "$target/bundles-broken"
mkdir -p "$target/bundles" "$target/bundles-broken"
for bundle in src/main/bundle/*/; do
    [ -d "$bundle" ] || continue
    name=$(basename "$bundle")
    version=${name##*-v}
    newer="${version%.*}.$((${version##*.} + 1))"
    broken="${version%.*}.$((${version##*.} + 2))"
    jar --create --no-manifest --file "$target/assets/$name.zip" -C "$bundle" .
    cp "$target/assets/$name.zip" "$target/bundles/"
    rm -rf "$target/newer" "$target/broken"
    cp -r "$bundle" "$target/newer"
    sed -i "s/\"version\": \"$version\"/\"version\": \"$newer\"/" "$target/newer/package.json"
    sed -i "s/data-version=\"$version\"/data-version=\"$newer\"/" "$target/newer/map.svg"
    jar --create --no-manifest --file "$target/bundles/${name%-v*}-v$newer.zip" -C "$target/newer" .
    mkdir -p "$target/broken"
    sed "s/\"version\": \"$version\"/\"version\": \"$broken\"/" "$bundle/package.json" > "$target/broken/package.json"
    jar --create --no-manifest --file "$target/bundles-broken/${name%-v*}-v$broken.zip" -C "$target/broken" .
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$target/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/classes/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/classes/resources.ap_
android_merged_manifest=src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=uk.co.mxdata.bostonsubway
EOF
