#!/usr/bin/env bash
# Build step run by the pom (antrun, generate-sources): unpacks the AARs that Maven resolved into
# class folders, makes R and the resource package with Debian's aapt, and writes Robolectric's
# resource config. Arguments: the project folder and its target folder.
set -euo pipefail
base=$1
target=$2
aars=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk

# aapt2 forms that aapt 1 rejects, rewritten with the same meaning
fix_resources() {
    local res=$1/res
    [ -d "$res" ] || return 0
    find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
}

# unpacks each AAR of a list (Maven's order) and its jars into one class folder
unpack() {
    local classes=$2
    rm -rf "$classes"
    mkdir -p "$classes"
    for aar in $(tr ':' ' ' < "$1"); do
        local dir=$aars/unpacked/$(basename "$aar" .aar)
        if [ ! -f "$dir/.done" ]; then
            rm -rf "$dir"
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            fix_resources "$dir"
            touch "$dir/.done"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 'module-info.class'
        done
        echo "$dir" >> "$classes.list"
    done
}

rm -f "$aars/main-classes.list" "$aars/test-classes.list"
unpack "$aars/main.txt" "$aars/main-classes"
unpack "$aars/test.txt" "$aars/test-classes"

# resources: the app's first, then the AARs' in Maven's order
res_args=(-S "$base/src/main/res")
packages=()
while read -r dir; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done < "$aars/main-classes.list"

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" --custom-package org.calvelor.anyforecast --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=org.calvelor.anyforecast
PROPS
