#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs and the pulltorefresh apklib that
# target/libs holds, links the app's and the libraries' resources with aapt2 into
# target/resources.ap_ (ids fixed by the checked-in R.java), writes the libraries' R classes
# and the file that points Robolectric at the manifest and the linked resources.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
R=src/main/java/cdv/liangping/mobilestation/R.java
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/flat $T/classes $T/androidx-test $T/generated-sources/r $T/robolectric-config/com/android/tools

awk '/public static final class [a-z]+ \{/{t=$5} /public static final int [A-Za-z0-9_]+ = 0x7f/{gsub(";","");print "cdv.liangping.mobilestation:" t "/" $5 " = " $7}' $R \
  | grep -v ":styleable/" > $T/ids.txt

packages=()
libs=()
for f in $T/libs/*.aar $T/libs/*.apklib; do
  name=$(basename "$f"); name=${name%.*}; d=$T/aar/$name
  [[ ${name%%-*} == *.* ]] || continue   # a copy from before names carried the group id
  [ -d "$d" ] || unzip -q -o "$f" -d "$d"
  case "$name" in
    androidx.test.monitor-*) cp "$d/classes.jar" $T/androidx-test/monitor.jar; continue ;;
    androidx.test.espresso.espresso-idling-resource-*) cp "$d/classes.jar" $T/androidx-test/espresso-idling-resource.jar; continue ;;
    *pulltorefresh*) rm -rf $T/pulltorefresh; ln -s "$(realpath $d)" $T/pulltorefresh ;;
  esac
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unpacked" ]; then
    unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' && touch "$d/.unpacked"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o $T/flat/$name.zip
    libs+=($T/flat/$name.zip)
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  fi
done

rm -f $T/flat/app.zip
aapt2 compile --dir src/main/res -o $T/flat/app.zip
extra=$(IFS=:; echo "${packages[*]}")
rm -rf $T/generated-sources/r/*
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --stable-ids $T/ids.txt \
  --auto-add-overlay -o $T/resources.ap_ --java $T/generated-sources/r --extra-packages "$extra" \
  "${libs[@]}" -R $T/flat/app.zip
rm -f $T/generated-sources/r/cdv/liangping/mobilestation/R.java

mkdir -p src/main/assets
cat > $T/robolectric-config/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath $T)/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=cdv.liangping.mobilestation
EOF
