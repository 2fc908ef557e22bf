#!/usr/bin/env bash
# Called by Maven (generate-sources). Compiles the app's and the AARs' resources with Debian's
# aapt into target/resources.ap_, writes the R classes to target/generated-sources/r, unpacks
# the AARs' classes into target/classes and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$t/classes" "$t/test-classes/com/android/tools"

# target/aars holds the AARs in the repository layout (maven-dependency-plugin); two share a
# file name, so each is unpacked into a numbered folder, again only when the pom has changed
if [ ! -f "$t/aar/unpacked" ] || [ pom.xml -nt "$t/aar/unpacked" ]; then
    rm -rf "$t/aar"
    n=0
    for file in $(find "$t/aars" -name '*.aar' | sort); do
        n=$((n + 1))
        aar=$t/aar/$n
        mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
        for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$t/classes" && jar xf "$jar" && rm -rf META-INF)
        done
        # three things aapt v1 can't read in AAR resources
        [ -d "$aar/res" ] && find "$aar/res" -name '*.xml' -exec sed -i \
            -e 's/<id \([^>]*\)\/>/<item type="id" \1\/>/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/"@id\//"@+id\//g' {} +
    done
    touch "$t/aar/unpacked"
fi

res=(-S src/main/res)
assets=(-A src/main/assets)
packages=()
for aar in $(ls -d "$t"/aar/*/ | sort -V); do
    [ -d "$aar/assets" ] && assets+=(-A "$aar/assets")
    [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
    [ -f "$aar/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done

# the app's id is de.fenvivel.zoigltermine, its R classes stay in the Java package de.fenvivel.schafkopf
# aapt again only when a resource, an asset, the manifest or the AARs are newer than its output
if [ ! -f "$t/resources.ap_" ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$t/aar/unpacked" -newer "$t/resources.ap_" | head -1)" ]; then
    rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
        "${res[@]}" "${assets[@]}" --custom-package de.fenvivel.schafkopf --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -J "$t/generated-sources/r" -F "$t/resources.ap_"
fi

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=de.fenvivel.schafkopf
EOF
