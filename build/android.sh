#!/bin/bash
# Android build steps Maven has no plugin for here (run by maven-antrun-plugin in generate-sources):
# the AARs' classes onto the class path, aidl, aapt (R for the app, com.elrotro.media and each AAR's package,
# and target/resources.ap_), and the test_config.properties Robolectric reads.
set -euo pipefail
T=$(realpath -m "${1:-target}")
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/generated-sources/aidl

res_args=()
packages=com.elrotro.media
for file in $T/aars/*.aar; do
  name=$(basename "$file" .aar)
  # an older copy under the plain artifact name, left from before the names got their groupId
  compgen -G "$T/aars/*.$name.aar" >/dev/null && continue
  aar=$T/aars/$name/
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"

  dest=$T/classes
  case "$name" in monitor-*|*.monitor-*) dest=$T/test-classes ;; esac
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
  done
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    res_args+=(-S "$aar"res)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)
    packages="$packages:$pkg"
  fi
done

if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | while read -r f; do
    grep -q '^\s*parcelable ' "$f" && continue
    aidl -Isrc/main/aidl -o$T/generated-sources/aidl "$f"
  done
fi

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I $FW --auto-add-overlay --extra-packages "$packages" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.elrotro.appstore.pb
PROPS
