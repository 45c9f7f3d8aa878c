#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): puts the classes of every AAR that Maven
# copied into target/aar into target/aar-classes (the compilers' and tests' class path), then has Debian's aapt make
# R.java (for the app, its libraries and the extra R packages the code names) and the
# resource apk that Robolectric loads, and writes Robolectric's test_config.properties.
set -euo pipefail
[ -n "${SKIP_RES:-}" ] && exit 0
base=${1:-.}
cd "$base"
target=target
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/aar-classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(-S src/main/res)
packages=(mx.valrofen.moviliarias ir.mahdi.mzip)
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  [ "$file" -nt "$aar" ] && rm -rf "$aar" && unzip -qo "$file" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$aar" || true
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d "$target/aar-classes"
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/aar-classes"; done
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ -d "$aar/res" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")

# Assets: the project's own, plus the fonts the code loads by name (BuildConfig.fontBold and
# fontLight, and montserrat-light.ttf of the prototype sheet), copied from Debian's fonts-dejavu-core.
rm -rf "$target/assets" && mkdir -p "$target/assets/fonts"
cp -r src/main/assets/. "$target/assets/" 2>/dev/null || true
cp /usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf "$target/assets/fonts/Raleway-Bold.ttf"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$target/assets/fonts/raleway_regular.ttf"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$target/assets/montserrat-light.ttf"
# and the quote's (Cotizacion2) fonts
for f in montserrat-boldok.ttf Noteworthy-Lt.ttf Montserrat-Regular.ttf Montserrat-Bold.ttf; do
  cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$target/assets/$f"
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A "$target/assets" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$target/assets
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=mx.valrofen
PROPS
