#!/usr/bin/env bash
# Build step of pom.xml (generate-sources): puts the Android libraries (AARs, copied to target/aars
# by the dependency plugin) on the class paths, then makes R and the binary resource apk with
# Debian's aapt, and points Robolectric at them through com/android/tools/test_config.properties.
set -euo pipefail
base=$1
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

# Maven puts no AAR on a class path: their classes join the main and test output folders.
unpack_classes() {
  local aar=$1 dest=$2 tmp
  tmp=$(mktemp -d)
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  rm -rf "$tmp"
}
mkdir -p "$target/classes" "$target/test-classes"
for aar in "$target"/aars/test/*.aar; do unpack_classes "$aar" "$target/test-classes"; done

# Each library's resources, in a form this aapt reads; each library with an R.txt gets its R class.
rm -rf "$target/aar-res"
res_args=() packages=()
for aar in "$target"/aars/main/*.aar; do
  unpack_classes "$aar" "$target/classes"
  name=$(basename "$aar" .aar)
  dir=$target/aar-res/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f)" ]; then
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#\s*android:lStar="[^"]*"##g' -e '/<item name="android:lStar"/d' -e '/<attr name="android:lStar"/d' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
# aapt -A would un-gzip asset names ending in .gz, so the assets go in as they are.
(cd "$base/src/main" && zip -q -0 -r "$target/resources.ap_" assets)

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.taldario.puzzle_ball_challenge
PROPS
