# Builds R (app and AAR packages) and the resource APK that Robolectric loads; run by Maven at generate-sources.
set -e
cd "$(dirname "$0")"
T=target; S="-S src/main/res"; P=""
for d in $T/aar/*; do
  [ -d $d/res ] || continue
  [ -f $d/res/values/values.xml ] && sed -i "s#<id name=\"\([^\"]*\)\"/>#<item type=\"id\" name=\"\1\"/>#g" $d/res/values/values.xml
  S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/res.ap_ -A src/main/assets --extra-packages ${P#:}
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=eu.fennonex.hvbapptan\nandroid_merged_assets=%s\n' "$PWD/$T/res.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" > $T/test-classes/com/android/tools/test_config.properties
