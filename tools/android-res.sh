#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): puts the classes of the AARs that the
# dependency plugin copied onto the class paths, packages the app's and the libraries' resources
# with Debian's aapt (v1) for Robolectric, and compiles the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
gen=$t/generated-sources/r
mkdir -p $t/classes $t/test-classes/com/android/tools

res=() packages=()
for kind in main test; do
    classes=$t/classes
    [ $kind = test ] && classes=$t/test-classes
    for aar in $t/aar/$kind/*.aar; do
        dir=$t/aar-unpacked/$kind/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
            done
            # aapt v1 reads neither <id name="x"/> nor the API 31 attribute android:lStar.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
                -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} + 2>/dev/null || true
        fi
        if [ $kind = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

rm -rf $gen && mkdir -p $gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J $gen -F $t/resources.ap_ \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app keeps its own R.java, whose ids public.xml pins.
rm -f $gen/com/pelvovan/app/R.java
javac -nowarn -d $t/classes $(find $gen -name R.java)

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
EOF
