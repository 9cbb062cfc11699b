#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes), then links src/main/res with their
# res into the R classes (the app's package and the other packages that the code imports R from)
# and the resource apk that Robolectric reads.
set -e
t=$1; cd "$(dirname "$0")"
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools $t/classes $t/flat
for f in $t/aar-files/*.aar; do
  d=$t/aar/$(basename $f .aar); [ -d $d ] && continue
  mkdir -p $d; (cd $d && jar xf $f) && (cd $t/classes && jar xf $d/classes.jar)
done
flats=(); pk=(app app.cast app.common.cast base.app.core)
for d in $t/aar/*/; do
  [ -d $d/res ] || continue
  n=$(basename $d); aapt2 compile --dir $d/res -o $t/flat/$n.zip; flats+=(-R $t/flat/$n.zip)
  pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt2 compile --dir src/main/res -o $t/flat/main.zip
aapt2 link --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --java $t/generated-sources/r -A src/main/assets \
  --extra-packages $(IFS=:; echo "${pk[*]}") -o $t/resources.ap_ "${flats[@]}" -R $t/flat/main.zip
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.quavorio.musiclife
P
