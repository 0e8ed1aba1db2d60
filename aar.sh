#!/bin/bash
# unpack AARs: classes into target/classes, res through aapt
set -e
cd "$(dirname "$0")"
rm -rf target/aar target/gen && mkdir -p target/aar target/classes target/gen
for f in target/aars/*.aar; do n=$(basename $f .aar); mkdir -p target/aar/$n; (cd target/aar/$n && unzip -qo ../../../$f); [ -f target/aar/$n/classes.jar ] && (cd target/classes && unzip -qo ../aar/$n/classes.jar -x 'META-INF/*' 2>/dev/null || true); done
for f in $(grep -rl '<id ' target/aar/*/res/values*/ 2>/dev/null); do sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' $f; done
pk=$(for d in target/aar/*; do sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1; done | sort -u | paste -sd:)
S=""; for d in target/aar/*; do [ -d $d/res ] && S="$S -S $d/res"; done
aapt package -f -m --auto-add-overlay --extra-packages $pk:com.obvarex.android.libcommonsv7 -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/resources.ap_ 2>&1 | grep -v 'nothing matches overlay' || true
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.privilia.android.myglocations
P
