#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks every AAR that copy-dependencies laid under
# target/aar/<group>/<artifact>/<version>, puts its classes where javac and the tests find them,
# and has Debian's aapt make R (for the app and every AAR's package) and the resource apk that
# Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
base=$PWD
out=target
mkdir -p "$out/classes/com/android/tools" "$out/generated-sources/r"

res=(-S src/main/res)
packages=()
for aar in $(find "$out/aar" -name '*.aar' | sort); do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$base/$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.briratix
EOF
