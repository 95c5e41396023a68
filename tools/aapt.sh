#!/bin/bash
# Build step called by Maven (generate-sources): unpacks each AAR's classes.jar into
# target/classes, then has aapt compile src/main/res with the AARs' res into R classes for the
# app and every library package, and into the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res
pkgs=""
resargs=""
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$name" in
      monitor-*) mkdir -p $T/test-classes && unzip -q -o "$dir/classes.jar" -d $T/test-classes -x 'META-INF/*' ;;
      *) [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' \
           && { unzip -q -o "$dir/classes.jar" 'META-INF/services/*' -d $T/classes 2>/dev/null || true; } ;;
    esac
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  [ -d "$dir/res" ] && resargs="$resargs -S $dir/res"
done
assets=src/main/assets
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $resargs \
  --extra-packages "${pkgs#:}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A $assets -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$assets
android_custom_package=co.selrinex.android
PROPS
