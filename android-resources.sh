#!/usr/bin/env bash
# Run by pom.xml at generate-sources with the project's AAR files as arguments.
# Unpacks each AAR (its classes into target/classes, its resources into
# target/aar/<name>), then compiles src/main/res with theirs using Debian's aapt:
# R classes into target/generated-sources/r, the resource table into target/resources.ap_.
set -e
out=target
rm -rf $out/aar
mkdir -p $out/aar $out/classes $out/generated-sources/r
res=()
packages=()
for aar in "$@"; do
    dir=$out/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $out/classes
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # forms that aapt 10 does not read
        find "$dir/res" -name '*.xml' -exec sed -i \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/"@id\//"@+id\//g' {} +
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -J $out/generated-sources/r \
    -F $out/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
