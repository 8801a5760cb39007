#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies that Maven copied into target/aar, puts their classes on the class path
# (target/classes), then makes R for the app and every library package, and target/resources.ap_, with Debian's aapt.
# Usage: prepare.sh <basedir> <build directory> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; framework=$3
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(); packages=()
for archive in "$target"/aar/*.aar "$target"/aar/*.apklib; do
  [ -e "$archive" ] || continue
  dir=${archive%.*}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$archive")
    [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
# the app keeps its own Manifest.java (the permission names), which aapt would write again
rm -f "$target/generated-sources/r/com/dalnotix/miaoyi/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dalnotix.miaoyi
PROPS
