#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class paths and links the app's res/ with theirs
# into the R classes and the resource apk that Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(); pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$a")
    out=$T/classes
    case $(basename "$d") in monitor-*|espresso-*) out=$T/test-classes;; esac
    [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 does not know <id name="x"/>
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I "$T"/aapt/android-all-14-*.jar \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
