#!/bin/sh
# Run by Maven at generate-sources: unpacks the AARs that it copied to target/aar, puts their
# classes into target/classes, makes R.java for the app and every library package with Debian's
# aapt, compiles them, and writes the resources apk and the config that Robolectric loads.
set -e
cd target
res="-S ../src/main/res" pkgs=""
for aar in aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
  done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
rm -rf gen; mkdir gen
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $res --extra-packages "${pkgs#:}" -J gen -F resources.ap_
javac --release 17 -nowarn -d classes $(find gen -name R.java)
mkdir -p test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.melnevio.miniradio\n' \
  "$(cd ../src/main && pwd)/AndroidManifest.xml" "$(cd ../src/main && pwd)/assets" "$PWD/resources.ap_" \
  > test-classes/com/android/tools/test_config.properties
