#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (and target/aar-test), puts their classes on
# the class path (target/classes, target/test-classes) and runs aapt over the app's and the AARs'
# resources: R.java for app.download and every AAR's package, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
if ! command -v aapt > /dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update && apt-get install -y aapt android-framework-res
fi
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar-unpacked"

unpack() { # $1 aar folder, $2 classes folder
    local aar name dir jar
    for aar in "$1"/*.aar; do
        name=$(basename "$aar" .aar)
        dir="$T/aar-unpacked/$name"
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "../../../$aar")
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then
                (cd "$2" && jar xf "$OLDPWD/$jar")
            fi
        done
        rm -rf "$2/META-INF"
    done
}
unpack "$T/aar" "$T/classes"
if compgen -G "$T/aar-test/*.aar" > /dev/null; then
    unpack "$T/aar-test" "$T/test-classes"
fi

res_args=()
packages="com.lapism.searchview"
for aar in "$T"/aar/*.aar; do
    dir="$T/aar-unpacked/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
done

assets=()
if [ -d src/main/assets ]; then
    assets=(-A src/main/assets)
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J "$T/generated-sources/r" -F "$T/resources.ap_"
