#!/usr/bin/env bash
# Explodes the AARs that Maven copied into target/aar and target/aar-test, puts their classes on
# the class path, and makes intranet.R and target/resources.apk (resources, manifest, assets) with
# aapt. The manifest package gets a dot for Robolectric; R stays intranet.R.
set -euo pipefail
cd "$(dirname "$0")/.."

explode() {
    for aar in "$1"/*.aar; do
        folder="${aar%.aar}"
        rm -rf "$folder"
        mkdir -p "$folder" "$2"
        unzip -qo "$aar" -d "$folder"
        for jar in "$folder"/classes.jar "$folder"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}

explode target/aar target/classes
explode target/aar-test target/test-classes

libraries=()
packages=()
for folder in target/aar/*/; do
    if [ -d "$folder/res" ]; then libraries+=(-S "$folder/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$folder/AndroidManifest.xml" | head -n 1)")
done

mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res "${libraries[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" --rename-manifest-package intranet.app \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F target/resources.apk
