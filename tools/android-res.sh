#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied every AAR dependency to target/aar/main (compile/runtime scope) and
# target/aar/test (test scope only).
#  1. puts every AAR's classes.jar (and libs/*.jar) contents into target/classes, which
#     javac (main and test) and every test/exec class path already include. Test-only AARs
#     (androidx.test:monitor, which Robolectric needs) go there too: in target/test-classes
#     surefire would scan them as test candidates;
#  2. runs aapt once over src/main/res + every AAR's res: writes R.java (final ids) for
#     the app package, for mobi.oblerex.android and for each library package that has an
#     R.txt, into target/generated-sources/r, and the resource APK Robolectric loads.
set -euo pipefail
base=$(cd "${1:?basedir}" && pwd)
target=${2:?build directory}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null 2>&1 || ! command -v unzip >/dev/null 2>&1 || [ ! -f "$FRAMEWORK" ]; then
  echo "android-res: installing Debian's aapt, android-framework-res and unzip" >&2
  export DEBIAN_FRONTEND=noninteractive
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  $SUDO apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

gen=$target/generated-sources/r
out=$target/android
rm -rf "$out"
mkdir -p "$gen" "$out/r" "$target/classes"

res_args=(-S "$base/src/main/res")
pkgs=(mobi.oblerex.android)
cls=$target/classes
for scope in main test; do
  for aar in "$target/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$cls"
    done
    [ "$scope" = main ] || continue
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" "${assets[@]}" \
  -J "$out/r" --extra-packages "$extra" \
  -F "$out/resources.ap_"
# refresh generated-sources/r only where R.java changed, so javac's stale check can skip work
(cd "$out/r" && find . -name R.java) | while IFS= read -r f; do
  cmp -s "$out/r/$f" "$gen/$f" || { mkdir -p "$(dirname "$gen/$f")"; cp "$out/r/$f" "$gen/$f"; }
done
echo "android-res: R for com.yn.oblerex:$extra; $(( ${#res_args[@]} / 2 )) res folders; APK $out/resources.ap_"
