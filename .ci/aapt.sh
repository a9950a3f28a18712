#!/bin/bash
# Build step (run by pom.xml in generate-sources): unpacks the AARs' classes into target/classes
# and makes R and the resource table with Debian's aapt. Arguments: app dir, framework-res.apk, target.
set -e
APP=$1; FRAMEWORK=$2; T=$3
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/assets"
extra=(); pkgs=()
for a in "$T"/aar/*.aar; do
  [ -e "$a" ] || continue
  d="$a.d"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    # this aapt knows <item type="id">, not the newer <id> tag; Debian's framework lacks android:lStar
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    extra+=(-S "$d/res"); pkgs+=("$pkg")
  fi
done
EXTRA_PKGS=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  ${EXTRA_PKGS:+--extra-packages "$EXTRA_PKGS"} \
  -M "$APP/AndroidManifest.xml" -S "$APP/res" "${extra[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
