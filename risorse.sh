#!/usr/bin/env bash
# Passo della build (fase generate-sources): estrae le classi di ogni AAR copiata in target/aar
# dentro target/classes, genera R con aapt dalle risorse dell'app e delle AAR, e scrive
# test_config.properties, con cui Robolectric trova l'apk delle risorse.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pacchetti=""
for aar in $T/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pacchetti+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"):
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pacchetti%:}" \
    -J $T/generated-sources/r -F $T/risorse.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<FINE
android_resource_apk=$PWD/$T/risorse.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=it.teltator.teltator
FINE
