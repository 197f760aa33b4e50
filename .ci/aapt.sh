#!/usr/bin/env bash
# Desempacota os AARs copiados em target/aar: classes.jar vai para target/classes e res/ para o aapt,
# que gera R (do app e de cada AAR com recursos) e target/resources.ap_ para o Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
alvo=target
mkdir -p $alvo/classes $alvo/test-classes/com/android/tools $alvo/generated-sources/r $alvo/aar-x
res=() pacotes=()
for aar in $alvo/aar/*.aar; do
  dir=$alvo/aar-x/$(basename "$aar" .aar)
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $alvo/classes
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pacotes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extras=$(IFS=:; echo "${pacotes[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extras" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $alvo/generated-sources/r -F $alvo/resources.ap_
cat > $alvo/test-classes/com/android/tools/test_config.properties <<FIM
android_resource_apk=$PWD/$alvo/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.galvizo.instalador
FIM
