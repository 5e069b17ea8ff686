#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the androidx AARs, makes the R classes and the resource
# package with Debian's aapt, and writes Robolectric's test_config.properties.
# Usage: prepare-android.sh APP_PACKAGE FRAMEWORK_RES_APK BUILD_DIR   (from the project root)
set -euo pipefail
pkg=$1
framework=$2
t=${3:-target}
rm -rf $t/aars $t/overlay $t/generated-sources/r $t/resources.ap_
mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r $t/overlay/res/values

unpack() { # list-file classes-dir
  tr ':' '\n' < "$1" | while read -r aar; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ -d $t/aars/$name ] && continue
    unzip -q -o "$aar" -d $t/aars/$name
    for j in $t/aars/$name/classes.jar $t/aars/$name/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
    if [ -d $t/aars/$name/res ]; then
      grep -rl '<id name=' $t/aars/$name/res 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' || true
    fi
  done
}
unpack $t/aars.txt $t/classes
comm -13 <(tr ':' '\n' < $t/aars.txt | sort) <(tr ':' '\n' < $t/test-aars.txt | sort) | tr '\n' ':' > $t/test-only-aars.txt
unpack $t/test-only-aars.txt $t/test-classes

# android: attrs that android-all 15 has and framework-res 29 lacks, at their real ids.
javap -constants -cp "$(cat $t/android-all.txt)" 'android.R$attr' \
  | sed -nE 's/.*public static final int ([A-Za-z0-9_]+) = ([0-9]+);/\1 \2/p' | sort > $t/overlay/all.txt
aapt dump resources "$framework" | sed -nE 's/.*spec resource 0x[0-9a-f]+ android:attr\/([A-Za-z0-9_]+):.*/\1/p' \
  | sort -u > $t/overlay/have.txt
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  join -v1 $t/overlay/all.txt $t/overlay/have.txt | while read -r n id; do
    printf '<attr name="%s" format="reference|color|dimension|float|integer|boolean|string|fraction|enum|flags"/>\n' "$n"
  done
  echo '</resources>'
} > $t/overlay/res/values/attrs.xml
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  join -v1 $t/overlay/all.txt $t/overlay/have.txt | while read -r n id; do
    printf '<public type="attr" name="%s" id="0x%08x"/>\n' "$n" "$id"
  done
  echo '</resources>'
} > $t/overlay/res/values/public.xml
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $t/overlay/AndroidManifest.xml
aapt package -f -x -M $t/overlay/AndroidManifest.xml -S $t/overlay/res -F $t/overlay/overlay.apk

# One aapt run over the app's res and every AAR's res (app first).
args=() pkgs=()
for d in $t/aars/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | tr '\n' ':' | sed 's/:$//')
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I "$framework" -I $t/overlay/overlay.apk --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_ 2>&1 | grep -v -e 'Package not found for resource #0101062c' -e 'is beyond type entryCount' -e '^ResourceType W' -e 'Package not found for resource' >&2 || true
[ -f $t/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
EOF
