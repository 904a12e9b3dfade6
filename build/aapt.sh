#!/bin/bash
# The Android build's resource step, done without Gradle. Maven copies the AAR libraries to
# target/aar; this unpacks them, puts their classes (and the jars they carry) in target/classes,
# and runs Debian's aapt over the app's and the libraries' resources. aapt writes the R classes of
# the app and of each library to target/generated-sources/r and the resources file that
# Robolectric loads, which test_config.properties points it at.
set -euo pipefail
cd "$(dirname "$0")/.."
target="$PWD/target"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

resources=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir="${aar%.aar}"
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then
        unzip -q -o "$jar" -d "$target/classes"
      fi
    done
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ]; then
    resources+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's Manifest class, which aapt writes for the permission the manifest declares, is in the
# sources already.
rm -f "$target/generated-sources/r/co/dorlevo/android/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=co.dorlevo.android
PROPERTIES
