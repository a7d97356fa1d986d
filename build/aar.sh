#!/bin/sh
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs
# to target/aar/{main,test}. Usage: aar.sh BASEDIR TARGET [AAPT] [FRAMEWORK_RES_APK]
#  - unpacks every AAR; its classes.jar (and libs/*.jar) go into target/classes (main) or
#    target/test-classes (test-only AARs), so kotlinc, javac and surefire all see them;
#  - copies each AAR's res/ (with three fixes for aapt v1) and runs aapt once over app + AAR res:
#    R.java for the app package and every AAR package -> target/generated-sources/r,
#    compiled resources -> target/aar/resources.apk;
#  - writes com/android/tools/test_config.properties (read by Robolectric) into target/test-classes.
set -eu
B=$1; T=$2; AAPT=${3:-aapt}; FW=${4:-/usr/share/android-framework-res/framework-res.apk}
X=$T/aar/x; RES=$T/aar/res; GEN=$T/generated-sources/r
rm -rf "$X" "$RES" "$GEN"
mkdir -p "$X" "$RES" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

S=""; PKGS=""
for kind in main test; do
  [ "$kind" = main ] && OUT=$T/classes || OUT=$T/test-classes
  for aar in "$T/aar/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    n=$(basename "$aar" .aar); d=$X/$n
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$OUT"
    done
    [ "$kind" = main ] || continue
    if [ -d "$d/res" ]; then
      cp -r "$d/res" "$RES/$n"
      S="$S -S $RES/$n"
    fi
    if [ -s "$d/R.txt" ]; then   # the AAR's classes reference <its package>.R
      PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done

# aapt v1 (Debian's v10) does not know three things aapt2-built AARs contain:
#  <id name=".."/> in values, format= on android: attrs in declare-styleable, forward @id/ refs.
find "$RES" -path '*/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
find "$RES" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

ASSETS=""; [ -d "$B/src/main/assets" ] && ASSETS="-A $B/src/main/assets"
# shellcheck disable=SC2086
"$AAPT" package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $S $ASSETS \
  -I "$FW" -J "$GEN" --extra-packages "com.elmemex:com.elmemex.base:com.elmemex.ad:com.lorvetro.module:com.ixravo.module_decibel${PKGS}" -F "$T/aar/resources.apk"

PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
{
  echo "android_merged_manifest=$B/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$T/aar/resources.apk"
  echo "android_custom_package=$PKG"
} > "$T/test-classes/com/android/tools/test_config.properties"
