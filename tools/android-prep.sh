#!/bin/sh
export LC_ALL=C
# Android steps that Maven cannot do by itself. Run by exec-maven-plugin in the
# generate-sources phase, after maven-dependency-plugin has copied every AAR of the
# build into target/aar/main (compile+runtime scope) and target/aar/all (+ test scope).
#  1. installs Debian's aapt + android-framework-res (+ unzip) when missing
#  2. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs)
#     or target/test-classes (test-only AARs), so they are on Maven's class paths
#  3. compiles the app's and all AARs' resources with aapt (v1) into target/resources.ap_
#     and makes R.java for app.fenleto.tv and for every library package that has an R.txt
#     (androidx.core.R, androidx.compose.ui.R, ...: same ids as the apk), compiled with
#     javac into target/classes
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources)
set -eu
cd "$(dirname "$0")/.."
BASE=$(pwd)
T=$BASE/target
FW=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=app.fenleto.tv

# 1. tools ----------------------------------------------------------------------
missing=""
command -v aapt >/dev/null 2>&1 || missing="$missing aapt"
[ -f "$FW" ] || missing="$missing android-framework-res"
command -v unzip >/dev/null 2>&1 || missing="$missing unzip"
if [ -n "$missing" ]; then
  echo "android-prep: installing$missing"
  SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -q
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q $missing
fi

# 2. AAR classes ----------------------------------------------------------------
X=$T/aar/x
rm -rf "$X" "$T/aar/res" "$T/generated-sources/r"
mkdir -p "$X" "$T/aar/res" "$T/classes/META-INF" "$T/test-classes/META-INF" "$T/assets" "$T/generated-sources/r"
RES_ARGS=""
PKGS=""
for aar in "$T"/aar/all/*.aar; do
  n=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$X/$n"
  if [ -f "$T/aar/main/$n.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
  for j in "$X/$n/classes.jar" "$X/$n"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$dest"
    # Kotlin finds top-level functions through META-INF/*.kotlin_module: keep every
    # library's copy under a unique name so that no later jar overwrites it.
    for m in $(unzip -Z1 "$j" 'META-INF/*.kotlin_module' 2>/dev/null); do
      mv "$dest/$m" "$dest/META-INF/aar-$n-${m##*/}"
    done
  done
  if [ -d "$X/$n/assets" ]; then cp -r "$X/$n/assets/." "$T/assets/"; fi
  if [ -d "$X/$n/res" ]; then
    cp -r "$X/$n/res" "$T/aar/res/$n"
    RES_ARGS="$RES_ARGS -S $T/aar/res/$n"
  fi
  # libraries with resources need their own R class (androidx.core.R, androidx.compose.ui.R ...)
  if [ -s "$X/$n/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$X/$n/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && PKGS="$PKGS:$p"
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"

# 3. resources ------------------------------------------------------------------
# aapt v1 (Android 10) does not know the <id name="x"/> shorthand that AARs use
find "$T/aar/res" -path '*/values*' -name '*.xml' \
  -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
# ... nor android: attributes newer than API 29 (e.g. android:lStar in androidx.core):
# drop them from the AAR resources (their android_* styleable fields disappear too)
aapt dump resources "$FW" 2>/dev/null \
  | sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([A-Za-z0-9_]*\).*#\1#p' | sort -u > "$T/aar/framework-attrs.txt"
grep -rhoE 'android:[A-Za-z0-9_]+' "$T/aar/res" | sed 's/^android://' | sort -u \
  | comm -23 - "$T/aar/framework-attrs.txt" > "$T/aar/candidates.txt" || true
for a in $(cat "$T/aar/candidates.txt"); do
  # only names used as attributes (not @android:style/... references)
  if grep -rqE "<attr name=\"android:$a\"|android:$a=\"|<item name=\"android:$a\"" "$T/aar/res"; then
    echo "android-prep: dropping android:$a (unknown to the API 29 framework-res)"
    grep -rlE "android:$a" "$T/aar/res" | xargs sed -i \
      -e "s#<attr name=\"android:$a\"[^>]*/>##g" \
      -e "s#[[:space:]]android:$a=\"[^\"]*\"##g" \
      -e "s#<item name=\"android:$a\">[^<]*</item>##g"
  fi
done

ASSETS=""; [ -n "$(ls -A "$T/assets")" ] && ASSETS="-A $T/assets"
aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS $ASSETS \
  -I "$FW" -F "$T/resources.ap_" -J "$T/generated-sources/r" \
  --custom-package "$APP_PACKAGE" --extra-packages "${PKGS#:}"

JAVAC=javac
[ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/javac" ] && JAVAC=$JAVA_HOME/bin/javac
find "$T/generated-sources/r" -name R.java > "$T/aar/r-sources.txt"
"$JAVAC" -nowarn -encoding UTF-8 --release 17 -d "$T/classes" @"$T/aar/r-sources.txt"

# 4. Robolectric (4.18.1 reads only these three keys; assets travel inside the apk) --
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
echo "android-prep: $(ls "$T"/aar/all/*.aar | wc -l) AARs ($(ls "$T"/aar/main/*.aar | wc -l) main), $(wc -l < "$T/aar/r-sources.txt") R classes, $(unzip -Z1 "$T/resources.ap_" | wc -l) files in resources.ap_"
