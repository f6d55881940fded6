#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources): android-prep.sh BASEDIR BUILD_DIR
# 1. unpack the AARs that maven-dependency-plugin copied to BUILD_DIR/aar/{main,test}
# 2. classes.jar + libs/*.jar of each -> BUILD_DIR/classes (main AARs) or BUILD_DIR/test-classes (test AARs)
# 3. aapt: R.java for the app and every AAR's package, plus the binary resource apk
# 4. com/android/tools/test_config.properties on the test class path, so Robolectric uses that apk
set -euo pipefail
BASE=$1 T=$2
FW=/usr/share/android-framework-res/framework-res.apk
res=() pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && (cd "$out" && jar xf "$j")
    done
    if [ $scope = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      pkgs+=($(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$d/AndroidManifest.xml"))
    fi
  done
done
mkdir -p "$T/generated-sources/r" "$T/assets"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$T/assets/"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${res[@]}" \
  -A "$T/assets" -I "$FW" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.formation.access
PROPS
