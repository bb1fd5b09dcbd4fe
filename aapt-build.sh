#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AAR files:
#   target/aar-files/main/*.aar  compile-scope AARs (androidx...)    target/aar-files/all/*.aar  all AARs incl. test ones
# 1. unzip each main AAR; its classes.jar is unzipped into target/classes (=> compile + test class path)
# 2. aapt: app res + every AAR res/ -> R.java for the app and each AAR package (from R.txt/manifest) + target/<apk>
# 3. test-only AARs (e.g. androidx.test:monitor): classes into target/aar-test-classes (surefire additionalClasspathElement)
set -euo pipefail
base=$1; out=$2; apk=$3
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
gen=$out/generated-sources/aapt
rm -rf "$gen" "$out/aar" "$out/aar-test-classes"
mkdir -p "$gen" "$out/classes" "$out/aar-test-classes"
res=(-S "$base/src/main/res"); pkgs=()
for f in "$out"/aar-files/main/*.aar; do
  d=$out/aar/$(basename "$f" .aar); mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -f "$d/classes.jar" ] && (cd "$out/classes" && jar xf "$d/classes.jar" && rm -f META-INF/MANIFEST.MF)
done
for f in "$out"/aar-files/all/*.aar; do
  [ -e "$out/aar-files/main/$(basename "$f")" ] && continue
  (cd "$out/aar-test-classes" && jar xf "$f" classes.jar && jar xf classes.jar && rm -f classes.jar META-INF/MANIFEST.MF)
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
  -I "$fw" -J "$gen" -F "$out/$apk" ${extra:+--extra-packages "$extra"}
echo "aapt: $((${#res[@]} / 2)) res dirs; R classes for $extra; wrote $out/$apk"
