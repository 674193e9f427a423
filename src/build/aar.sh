#!/usr/bin/env bash
# Build step that pom.xml runs before compiling: Maven puts no AAR on a class path, so the classes
# of the AARs it copied to target/aar go into target/classes (main) and target/test-classes (test),
# and Debian's aapt links the app's resources with the main AARs' into R.java files and into
# target/resources.ap_, the resources file that Robolectric loads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/../.."
t=$PWD/target
res=()
pkgs=()
unpack() {
    for aar in "$t/aar/$1"/*.aar; do
        dir=$t/aar/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir"
        mkdir -p "$dir" "$2"
        unzip -q "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$2"
        fi
        if [ "$1" = main ] && [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}
unpack main "$t/classes"
unpack test "$t/test-classes"
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
