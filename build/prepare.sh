#!/usr/bin/env bash
# Unpacks the AARs onto the class path and makes R with Debian's aapt (Maven puts no AAR on a class path).
# Called by the pom in generate-sources; args: the project's basedir, the framework-res.apk given to aapt -I.
set -euo pipefail
base=$1 framework=$2
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar" "$t/generated-sources/r"
res_args=() packages=()
for aar in "$t"/aars/all/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; fi
  out=$t/test-classes
  if [ -f "$t/aars/main/$name.aar" ]; then
    out=$t/classes
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    if [ -f "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$out"; fi
  done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.jalrafen.coffee_automatization
PROPS
