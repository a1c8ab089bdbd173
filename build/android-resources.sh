#!/usr/bin/env bash
# Android part of the build, run by Maven (generate-sources): unpacks the AARs that
# dependency:copy-dependencies put under target/aar, runs Debian's aapt over the app's and the
# AARs' resources (R classes and target/resources.ap_), and writes the class-path file through
# which Robolectric finds the manifest, the resources and the assets.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/aar/unpacked" "$target/generated-sources/r" \
    "$target/aar/classes-main" "$target/aar/classes-test"

unpack() { # aar, folder its classes go to
    local name dir
    name=$(basename "$1" .aar)
    dir="$target/aar/unpacked/$name"
    if [ ! -e "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
        touch "$dir/.done"
    fi
}

res_args=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/aar/classes-main"
    dir="$target/aar/unpacked/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/aar/all/*.aar; do
    [ -e "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/aar/classes-test"
done

cp -R "$target/aar/classes-main/." "$target/classes/"

extra=$(printf '%s:' "${packages[@]}")com.dorviria.fw
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.telvolio.kbreqrp
EOF
