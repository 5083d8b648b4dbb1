#!/usr/bin/env bash
# Unpacks the AAR libraries (classes to the class paths, res to aapt), compiles the resources with
# Debian's aapt into R classes and the resource apk that Robolectric reads.
# Usage: android-prepare.sh <target dir> <app package> <framework-res.apk>
set -euo pipefail
T=$1; PKG=$2; FRAMEWORK=$3
BASE=$(cd "$(dirname "$0")/.." && pwd)
TOOLS="$BASE/build-tools"
AAR_DIR="$T/aar"; GEN="$T/generated-sources/r"; CLASSES="$T/classes"; TEST_CLASSES="$T/test-classes"
mkdir -p "$AAR_DIR" "$GEN" "$CLASSES" "$TEST_CLASSES"
ASM=$(cat "$T/asm-classpath.txt")

split() { tr ':' '\n' < "$1" | grep -v '^$' || true; }
mapfile -t RUNTIME < <(split "$T/aar-runtime.txt")
mapfile -t ALL < <(split "$T/aar-test.txt")

# Unpack each AAR once; classes.jar and libs/*.jar go to the main or the test class path.
unpack() {
  local aar=$1 dest=$2 name dir
  name=$(basename "$aar" .aar); dir="$AAR_DIR/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    # SmartRefreshLayout still names android.support classes: map them to AndroidX.
    case "$aar" in */io/github/scwang90/*) java -cp "$ASM" "$TOOLS/Prepare.java" remap "$dir/classes.jar" ;; esac
    # Forms that the old aapt rejects in newer libraries' resources.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr )format="[^"]*" (name="android:[^"]*")#\1\2#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g'
      find "$dir/res" -path '*layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$dest" && unzip -q -o "$jar")
  done
  return 0
}
RES_ARGS=(); declare -A IN_RUNTIME
for aar in "${RUNTIME[@]}"; do
  IN_RUNTIME[$aar]=1
  unpack "$aar" "$CLASSES"
  d="$AAR_DIR/$(basename "$aar" .aar)"
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
done
for aar in "${ALL[@]}"; do
  [ -n "${IN_RUNTIME[$aar]:-}" ] || unpack "$aar" "$TEST_CLASSES"
done

# aapt: app resources first, then each library's, in Maven's order.
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
mkdir -p "$T/r-symbols"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$GEN" --output-text-symbols "$T/r-symbols" -F "$T/resources.ap_"

# One R class per library package, with the app's final values.
LIBS=()
for aar in "${RUNTIME[@]}"; do
  d="$AAR_DIR/$(basename "$aar" .aar)"
  [ -s "$d/R.txt" ] && LIBS+=("$d")
done
java -cp "$ASM" "$TOOLS/Prepare.java" rclasses "$T/r-symbols/R.txt" "$GEN" "$PKG" "${LIBS[@]}"
