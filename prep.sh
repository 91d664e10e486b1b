#!/usr/bin/env bash
# Unpack every AAR (listed by dependency:build-classpath in target/aars.txt), put its
# classes.jar + libs/*.jar contents into target/classes, run aapt over app + AAR res dirs,
# and write Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$(pwd)/target; A=$T/aar; C=$T/test-classes/com/android/tools
rm -rf "$A" && mkdir -p "$A" "$T/classes" "$T/generated-sources/r" "$C"
res=() pkgs=()
IFS=: read -ra aars < "$T/aars.txt" || true   # file has no trailing newline
for f in "${aars[@]}"; do
  # group's last segment + file name: android.arch.core:runtime vs android.arch.lifecycle:runtime
  d=$A/$(basename "$(dirname "$(dirname "$(dirname "$f")")")")-$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$(pwd)/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$C/test_config.properties"
