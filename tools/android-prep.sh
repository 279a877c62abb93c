#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run by exec-maven-plugin in generate-sources):
#  1. unpack the AAR files that maven-dependency-plugin:copy-dependencies put in <build>/aar/{main,test}-files
#     (one folder per AAR), and extract their classes.jar + libs/*.jar into target/classes resp.
#     target/test-classes, which Maven always has on the compile / test class paths;
#  2. run Debian's aapt (v1) on src/main/res + the AARs' res: R.java for the app and every library
#     package (small subclasses of the app R), and the binary resource APK resources.ap_ for Robolectric;
#  3. write Robolectric's com/android/tools/test_config.properties;
#  0. first, copy src/main/java to <build>/app-src (the pom's source directory), less the files that
#     kept-out.txt names (first-commit files not yet in the build; one path per line, # comments).
# Usage: android-prep.sh <project basedir> <build dir> [android-all jar]
#  With the android-all jar, a stub "android" package (framework-extra.apk) holding the public framework
#  resources newer than framework-res.apk (API 29), with their real ids, is linked in too (-I), so that
#  AARs using e.g. android:attr/lStar (API 31) link.
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
OUT=${2:-$BASE/target}
ANDROID_ALL=${3:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
AAR=$OUT/aar
GEN=$OUT/generated-sources/r
WORK=$OUT/android
APK=$WORK/resources.ap_
CFG_DIR=$OUT/generated-test-resources/android/com/android/tools

command -v aapt >/dev/null || { echo "android-prep.sh: aapt not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-prep.sh: $FRAMEWORK missing (apt-get install -y android-framework-res)" >&2; exit 1; }

unz() { # unz <zip> <dest>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

shopt -s nullglob
# ---- 0. sources in the build
SRC=$OUT/app-src
rm -rf "$SRC"; mkdir -p "$SRC"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' -e 's|^src/main/java/|/|' "$BASE/kept-out.txt" > "$OUT/kept-out.list"
rsync -a --exclude-from="$OUT/kept-out.list" "$BASE/src/main/java/" "$SRC/"

# ---- 1. AARs
for kind in main test; do
  classes=$OUT/classes; [ $kind = test ] && classes=$OUT/test-classes
  rm -rf "$AAR/$kind"; mkdir -p "$AAR/$kind" "$classes"
  for f in "$AAR/$kind-files"/*.aar; do
    d=$AAR/$kind/$(basename "$f" .aar)
    unz "$f" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unz "$j" "$classes"
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
done

# ---- 2. aapt (after making the AARs' values XML acceptable to aapt v1)
java "$BASE/tools/AarResFix.java" "$AAR"/main/*/res
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
rm -rf "$GEN" "$WORK"; mkdir -p "$GEN" "$WORK/assets" "$CFG_DIR"
res_args=(-S "$APP_RES")
pkgs=()
for d in "$AAR"/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$app_pkg" ]; then pkgs+=("$p"); fi
  fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$WORK/assets/"; fi
done
if [ -d "$APP_ASSETS" ]; then cp -r "$APP_ASSETS/." "$WORK/assets/"; fi

includes=(-I "$FRAMEWORK")
if [ -n "$ANDROID_ALL" ]; then
  stub=$WORK/framework-extra
  mkdir -p "$stub"
  aapt dump resources "$FRAMEWORK" 2>/dev/null \
    | sed -n 's/.*resource 0x[0-9a-f]* android:\([a-z]*\/[^:]*\):.*/\1/p' | sort -u > "$stub/known.txt"
  java "$BASE/tools/FrameworkStub.java" "$ANDROID_ALL" "$stub/known.txt" "$stub/res"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$stub/AndroidManifest.xml"
  aapt package -f -x -M "$stub/AndroidManifest.xml" -S "$stub/res" -F "$stub/framework-extra.apk"
  includes+=(-I "$stub/framework-extra.apk")
fi

# aapt v1 warns about the two "android" packages (framework-res + stub) having different entry
# counts; the lookups still succeed, so those lines are dropped.
quiet() { "$@" 2> >(grep -v -E 'ResTable_typeSpec entry count inconsistent|is beyond type entryCount|Entry identifier 0x[0-9a-f]+ is larger than entry count|Package not found for resource #01010647' >&2); }
cmd=(aapt package -f -m --auto-add-overlay
  -M "$MANIFEST" "${includes[@]}" "${res_args[@]}" -A "$WORK/assets"
  -J "$GEN" --output-text-symbols "$WORK" -F "$APK")
printf '%q ' "${cmd[@]}" > "$WORK/aapt-command.txt"; echo >> "$WORK/aapt-command.txt"
quiet "${cmd[@]}"

# R classes of the library packages: instead of aapt --extra-packages (a full 2+ MB R.java per
# package, ~90 MB of source here), each library R nested class extends the app's one (made
# non-final); the JVM resolves a library's getstatic R$attr.x through the superclass.
app_r=$GEN/${app_pkg//.//}/R.java
sed -i 's/public static final class \([a-z_]*\) {/public static class \1 {/' "$app_r"
kinds=$(sed -n 's/^ *public static class \([a-z_]*\) {/\1/p' "$app_r")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  f=$GEN/${p//.//}/R.java
  mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"; echo "  private R() {}"
    for k in $kinds; do echo "  public static final class $k extends $app_pkg.R.$k {}"; done
    echo "}"; } > "$f"
done

# ---- 3. Robolectric (binary resources mode) reads this from the test class path
cat > "$CFG_DIR/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_merged_assets=$WORK/assets
android_custom_package=$app_pkg
PROPS
