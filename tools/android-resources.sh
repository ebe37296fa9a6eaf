#!/bin/bash
# Unpacks the androidx and Play services AARs that Maven copied under target/aars (Maven puts
# no AAR on a class path), puts their classes on the compile and test class paths, runs aapt
# over the app's and the libraries' resources to make R and the resources apk, and writes the
# test_config.properties through which Robolectric finds that apk.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r $T/test-config
mkdir -p $T/aar-x $T/generated-sources/r $T/test-config/com/android/tools $T/classes $T/test-classes

unpack() { # aar, class output folder
  local dir=$T/aar-x/$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$2"
  done
  return 0
}

resdirs=()
packages=()
for aar in $T/aars/main/*.aar; do
  unpack "$aar" $T/classes
  dir=$T/aar-x/$(basename "$aar" .aar)
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$dir/res" ]; then
    # aapt 10 does not know aapt2's <id name="x"/> in values files
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    resdirs+=(-S "$dir/res")
  fi
done
for aar in $T/aars/all/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${resdirs[@]}" -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_

cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zalvavik.whitelabel
PROPS
