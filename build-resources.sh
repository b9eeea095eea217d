#!/bin/sh
# Unpacks the support library's AARs into target/classes, then makes R and the resource apk
# that Robolectric reads, from the app's resources merged with the AARs'.
set -e
T=$PWD/target
rm -rf "$T/aar-res" "$T/r" && mkdir -p "$T/aar-res" "$T/r" "$T/classes/com/android/tools"
RES=""
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar 'libs/*.jar' 'res/*' -d "$T/aar-res/$name" 2>/dev/null || true
    for jar in "$T/aar-res/$name"/classes.jar "$T/aar-res/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    [ -d "$T/aar-res/$name/res" ] && RES="$RES -S $T/aar-res/$name/res"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat \
    -J "$T/r" -F "$T/resources.ap_"
javac -d "$T/classes" $(find "$T/r" -name R.java)
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.privalix.height.altitudetools
PROPS
