#!/bin/bash
# Build step (run by Maven at generate-sources): unpacks the AARs that copy-dependencies left in
# target/aar and target/aar-test, puts their classes where javac and the tests find them, and
# links the app's resources with theirs into target/resources.apk, the one resource APK that
# Robolectric reads (src/test/resources/com/android/tools/test_config.properties). The given
# R.java keeps its ids (--stable-ids); R classes are generated for the library packages only.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/flat $T/generated-sources/r
mkdir -p $T/aar-x $T/flat $T/generated-sources/r $T/classes $T/test-classes $T/lstar/res/values

overlays=()
packages=
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    unzip -qo "$aar" -d "$dir"
    out=$T/classes
    case $aar in $T/aar-test/*) out=$T/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o $T/flat/$name.zip
        overlays+=(-R $T/flat/$name.zip)
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done

# Debian's framework-res is API 29; androidx.core uses android:attr/lStar (API 31), which a
# one-attribute "android" package supplies beside it.
cat > $T/lstar/res/values/lstar.xml <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
aapt2 compile --dir $T/lstar/res -o $T/flat/lstar.zip
aapt2 link -x -o $T/lstar.apk --manifest $T/lstar/AndroidManifest.xml $T/flat/lstar.zip

# The ids of the given R.java, as "package:type/name = 0x..." lines (style names use dots).
awk '/static final class/ { type = $5 }
     /public static int/ { name = $4; id = $6; sub(/;/, "", id)
         if (type == "style") gsub(/_/, ".", name)
         printf "com.dortera.keepscore:%s/%s = 0x%08x\n", type, name, id }' \
    src/main/java/com/dortera/keepscore/R.java > $T/stable-ids.txt

aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -o $T/resources.apk --manifest src/main/AndroidManifest.xml \
    -I $FRAMEWORK -I $T/lstar.apk --auto-add-overlay "${overlays[@]}" -R $T/flat/app.zip \
    -A src/main/assets --stable-ids $T/stable-ids.txt --non-final-ids \
    --java $T/generated-sources/r --extra-packages "${packages#:}"
rm -rf $T/generated-sources/r/com/dortera
