#!/usr/bin/env bash
# Unpacks each AAR in target/aar: its classes.jar into target/classes (this module's jar), its res/
# into target/aar-res/NAME/res for aapt, and the package of each AAR with resources into
# target/aar-res/packages, for aapt's --extra-packages.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-res unpacked && mkdir -p classes aar-res unpacked
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "unpacked/$name"
    if [ -f "unpacked/$name/classes.jar" ]; then
        unzip -q -o "unpacked/$name/classes.jar" -d classes
    fi
    if [ -n "$(ls -A "unpacked/$name/res" 2>/dev/null)" ]; then
        mkdir -p "aar-res/$name"
        cp -r "unpacked/$name/res" "aar-res/$name/"
        # aapt (v1) refuses <id name="..."/>; <item type="id" .../> says the same.
        find "aar-res/$name/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        sed -n 's/.*package="\([^"]*\)".*/\1/p' "unpacked/$name/AndroidManifest.xml" >> aar-res/packages
    fi
done
