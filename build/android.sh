#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R and the resources apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
unpack() { # AAR, classes folder
    local dir=$t/aar/unpacked/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$2" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}
for aar in $t/aar/main/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/aar/test/*.aar; do
    [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done
appcompat=$t/aar/unpacked/com.android.support.appcompat-v7-25.3.1
gen=$t/generated-sources/aapt
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $appcompat/res \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F $t/resources.ap_ \
    --extra-packages android.support.v7.appcompat
# The first commit keeps its own Manifest.java.
rm -f "$gen"/com/galtania/drivealertnow/Manifest.java
config=$t/test-classes/com/android/tools
mkdir -p $config
cat > $config/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.galtania.drivealertnow
PROPS
