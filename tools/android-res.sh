#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied
# the AARs to <build>/aar-files/{main,test}/. It
#   1. unzips each AAR to <build>/aars/<name>/, and its classes.jar (+ libs/*.jar) into
#      <build>/classes (main AARs) or <build>/test-classes (test-only AARs, e.g. androidx.test:monitor),
#      so javac and Surefire see the classes without any class-path plugin;
#   2. rewrites the AAR resources into something aapt (v1) accepts (tools/aar-res-fix.pl);
#   3. links app res + all AAR res with aapt against framework-res.apk (API 29), writing
#      R.java for the app package and for every library package whose code uses its R class
#      (<build>/generated-sources/aapt) and the binary resource APK <build>/app.ap_ (with assets)
#      that Robolectric loads through com/android/tools/test_config.properties.
# Usage: tools/android-res.sh <project basedir> <build dir>
set -euo pipefail
B=$(cd "${1:-.}" && pwd)
T=${2:-$B/target}
TOOLS=$(cd "$(dirname "$0")" && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$T/aars
GEN=$T/generated-sources/aapt
STAMP=$T/aapt.stamp

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

# Up to date? (no input newer than the stamp; -newer on dirs also catches deleted files)
if [ -f "$STAMP" ] && [ -d "$GEN" ] && [ -z "$(find "$T/aar-files" "$B/src/main/res" "$B/src/main/assets" \
      "$B/src/main/AndroidManifest.xml" "$TOOLS" -newer "$STAMP" 2>/dev/null | head -n1)" ]; then
  echo "android-res: up to date"
  exit 0
fi

rm -rf "$AARS" "$GEN" "$STAMP"
mkdir -p "$AARS" "$GEN" "$T/classes" "$T/test-classes"

S_ARGS=()      # -S <aar>/res for every AAR that has resources
PKGS=()        # library packages (from each AAR's AndroidManifest.xml)
RREFS=$T/aapt-rrefs.txt; : > "$RREFS"   # packages whose R class the AAR code references
for scope in main test; do
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  for f in "$T/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=$AARS/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -d "$dest"
      unzip -p "$j" | { grep -aoE '[a-z][a-z0-9_]*(/[A-Za-z0-9_]+)*/R\$' || true; } | sort -u >> "$RREFS"
    done
    if [ "$scope" = main ]; then
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "$d/res"); fi
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
      if [ -n "$p" ]; then PKGS+=("$p"); fi
    fi
  done
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# --- make AGP/aapt2-era AAR resources digestible by aapt (v1) ---
# API 30+ resource dirs (-v30 .. -v99) use android:lStar, @android:color/system_* etc., which
# the API 29 framework-res.apk lacks: drop them (Robolectric then picks the lower-API variants).
find "$AARS" -path '*/res/*' -type d -regex '.*-v[3-9][0-9]$' -prune -exec rm -rf {} +
# aapt2 <macro>s: collect all definitions, then tools/aar-res-fix.pl expands @macro/x and applies
# the other rewrites (see that file).
MACROS=$T/aapt-macros.tsv
find "$AARS" -path '*/res/values*' -name '*.xml' \
  -exec perl -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' {} + > "$MACROS"
MACROS=$MACROS find "$AARS" -path '*/res/*' -name '*.xml' -exec perl -i -p "$TOOLS/aar-res-fix.pl" {} +
# aapt1 wants an id to exist before a layout uses it as @id/x (aapt2 does not): declare them all.
IDS=$T/aapt-ids/values
mkdir -p "$IDS"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  find "$AARS" "$B/src/main/res" -path '*/res/*' -name '*.xml' -exec grep -ho '@+\?id/[A-Za-z0-9_.]*' {} + \
    | sed 's/^@+\?id\///' | sort -u | sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'; } > "$IDS/aapt-ids.xml"
S_ARGS+=(-S "$T/aapt-ids")

# R classes only for library packages whose code references them (all would work, but each
# R.java is ~2 MB and javac time grows with their number).
EXTRA=$(comm -12 <(printf '%s\n' "${PKGS[@]}" | sort -u) <(sed 's#/R\$$##; s#/#.#g' "$RREFS" | sort -u) | paste -sd: -)
ASSETS=()
if [ -d "$B/src/main/assets" ]; then ASSETS=(-A "$B/src/main/assets"); fi

# -S order = precedence (app first); --auto-add-overlay adds what only the later dirs define.
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${S_ARGS[@]}" \
  "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$T/app.ap_"

# androidx.core reads R.styleable.ColorStateListItem_android_lStar on SDK >= 31; aar-res-fix.pl
# dropped that API 31 attr, so alias the field to the app:lStar index (core's own fallback).
find "$GEN" -name R.java -exec perl -i -pe \
  's{^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*(\w+);}{$&\n$1public static $2int ColorStateListItem_android_lStar=$3;}' {} +

touch "$STAMP"
echo "android-res: linked $(( ${#S_ARGS[@]} / 2 )) res dirs; R classes for the app package + ${EXTRA//:/ }"
