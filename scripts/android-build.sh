#!/usr/bin/env bash
# Build step, run by Maven in generate-sources (argument: the target folder):
#  1. unpacks the AARs Maven copied to target/aars, their classes onto the class path;
#  2. links the app's res/ and the AARs' res/ with Debian's aapt into R classes and a resource apk
#     that Robolectric reads;
#  3. puts Glide 3 on the class path with its support Fragment types renamed to AndroidX;
#  4. makes the backend stand-in's certificate, trust store and hosts file for every
#     *.example host the app names.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
classes=$target/classes
mkdir -p "$classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # aar, class folder
    local dir=$target/aar/$(basename "$1" .aar) jar
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    rm -rf "$2/META-INF"
}

res_args=() packages=()
for aar in "$target"/aars/main/*.aar; do
    unpack "$aar" "$classes"
    dir=$target/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ]; then
        # aapt v1 reads a bare <id name="x"/> only as <item type="id" name="x"/>.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for aar in "$target"/aars/test/*.aar; do
    unpack "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=hd.ihd.live.wallpapers.topwallpapers
EOF

tools=$target/tools
java -cp "$tools/asm-9.7.jar:$tools/asm-commons-9.7.jar" "$base/scripts/RemapGlide.java" \
    "$tools/glide-3.7.0.jar" "$classes"

backend=$target/backend
rm -rf "$backend" && mkdir -p "$backend"
hosts=$(grep -rhoE 'https://[a-z0-9.-]+\.example/' "$base/src/main/java" | cut -d/ -f3 | sort -u)
san=$(printf 'dns:%s,' $hosts)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend \
    -ext "SAN=${san%,}" -storetype PKCS12 -keystore "$backend/keystore.p12" -storepass changeit \
    -keypass changeit 2>/dev/null
keytool -exportcert -alias backend -keystore "$backend/keystore.p12" -storepass changeit \
    -file "$backend/backend.cer" 2>/dev/null
keytool -importcert -noprompt -alias backend -file "$backend/backend.cer" -storetype PKCS12 \
    -keystore "$backend/truststore.p12" -storepass changeit 2>/dev/null
{ echo "127.0.0.1 localhost"; printf '127.0.0.1 %s\n' $hosts; } > "$backend/hosts"
