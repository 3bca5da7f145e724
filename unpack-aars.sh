#!/bin/bash
# Maven puts no AAR on a class path: unpack each AAR's classes into target/classes and make R for the
# app and each library with Debian's aapt, plus the resource package and config that Robolectric loads.
set -e
cls=target/classes; res=(); pkgs=()
mkdir -p $cls/com/android/tools target/r target/aars
for aar in $(tr ':' ' ' < target/aars.txt); do
  d=target/aars/$(basename $aar .aar)
  rm -rf $d; unzip -qo $aar -d $d
  for jar in $d/classes.jar $d/libs/*.jar; do [ -f $jar ] && unzip -qo $jar -d $cls; done
  if [ -d $d/res ]; then
    find $d/res -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S $d/res)
  fi
  [ -f $d/R.txt ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J target/r --extra-packages $(IFS=:; echo "${pkgs[*]}") -F target/app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.elvirio\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/target/app.ap_ > $cls/com/android/tools/test_config.properties
