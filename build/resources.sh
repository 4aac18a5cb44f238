#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path, makes R.java and the
# resource apk with Debian's aapt, Robolectric's test_config.properties, and the key pair of the
# backend's stand-in (stubs/server). Run from the project's root by maven-antrun-plugin.
set -euo pipefail
root=$(pwd)
target=$root/target
gen=$target/generated
framework=/usr/share/android-framework-res/framework-res.apk

# 1. AARs: classes.jar (and libs/*.jar) unpacked into target/classes, res/ kept for aapt.
mkdir -p "$target/classes" "$target/aar-x"
extra=(com.mellarix.pickphotoview)
res_dirs=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$target/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$target/classes" && unzip -qo "$jar" -x 'META-INF/*' 2>/dev/null || true)
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    res_dirs+=(-S "$dir/res")
    extra+=("$pkg")
  fi
done

# 2. R.java and the resource apk, with the assets of src/main/assets and of the jars that bring
#    some (the map library's, copied to target/asset-jars).
mkdir -p "$gen/r" "$target/assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets/"
for jar in "$target"/asset-jars/*.jar; do
  [ -e "$jar" ] && (cd "$target" && unzip -qo "$jar" 'assets/*' 2>/dev/null || true)
done
extra_arg=()
if [ ${#extra[@]} -gt 0 ]; then
  extra_arg=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
fi
aapt package -f -m --auto-add-overlay "${extra_arg[@]}" \
  -J "$gen/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -A "$target/assets" -I "$framework" -F "$target/resources.ap_"
# The project keeps its own org.renvomex.wenote.Manifest (permission names).
rm -f "$gen/r/org/renvomex/wenote/Manifest.java"

# 3. Robolectric finds the manifest and resources through this file.
mkdir -p "$gen/test-config/com/android/tools"
cat > "$gen/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=org.renvomex.wenote
EOF

# 4. The backend stand-in's key pair for the app's host names, and a trust store with it.
mkdir -p "$gen/server"
if [ ! -f "$gen/server/truststore.jks" ]; then
  names=$(awk '$1 ~ /^127\./ { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/server/hosts)
  keytool -genkeypair -keystore "$gen/server/keystore.jks" -storepass changeit -keypass changeit \
    -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=wenote backend stand-in" \
    -ext "SAN=$names,ip:127.0.0.1" -noprompt >/dev/null 2>&1
  keytool -exportcert -keystore "$gen/server/keystore.jks" -storepass changeit -alias server \
    -file "$gen/server/server.crt" >/dev/null 2>&1
  keytool -importcert -keystore "$gen/server/truststore.jks" -storepass changeit -alias server \
    -file "$gen/server/server.crt" -noprompt >/dev/null 2>&1
fi
