#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes go to target/classes), links the app's
# resources with Debian's aapt into target/resources.ap_ and R classes, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}"); X=$T/aar-exploded; GEN=$T/generated-sources/r
mkdir -p "$X" "$T/classes" "$T/classes-aar" "$GEN" "$T/test-classes/com/android/tools"
res_args=(); pkgs=(io.tpa.tpalib)
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$X/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && for d in classes classes-aar; do unzip -qo "$dir/classes.jar" -d "$T/$d"; done
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.terberg.trackunitgo
CONF
# The R classes are compiled here, so that Kotlin and javac both read them as classes.
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$GEN" -name R.java)
