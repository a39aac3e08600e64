#!/bin/sh
# Puts the classes of the AARs in target/aar on the class path and links all resources into R and
# target/app.apk, which Robolectric loads.
set -e
cd target
res= pkgs=
for a in aar/*.aar; do
	d=${a%.aar}
	rm -rf "$d"; unzip -qo "$a" -d "$d"
	[ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
	[ ! -d "$d/res" ] || res="$res -S $d/res"
	pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -A ../src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" -J generated-sources/r -F app.apk
echo "android_resource_apk=$PWD/app.apk" > test-classes/com/android/tools/test_config.properties
