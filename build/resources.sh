#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths, makes R with aapt (one R, com.belvalin.res.R,
# with the same ids under the AARs' packages) and the resource table Robolectric reads.
set -euo pipefail
target=$1
res=()
pkgs=()
mkdir -p "$target/classes" "$target/aar/test-classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for scope in main test; do
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    [ $scope = test ] && [ -e "$target/aar/main/$(basename "$aar")" ] && continue
    dir="$target/aar/x/$(basename "$aar" .aar)"
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    out="$target/classes"; [ $scope = test ] && out="$target/aar/test-classes"
    [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "$dir/classes.jar")
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --custom-package com.belvalin.res --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.belvalin.res
PROPS
