#!/usr/bin/env bash
# Build step run by the pom (generate-sources): puts the classes of each AAR in target/aar onto the class path
# (target/classes) and generates R with Debian's aapt for the app, for com.renrolin.javaengine and for each AAR package.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar-res" "$target/generated-sources/r"
packages=com.renrolin.javaengine
res_args=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$target/aar-res/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$OLDPWD/$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true)
    if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && unzip -qo "$OLDPWD/$dir/classes.jar" -x 'META-INF/*'); fi
    # this aapt refuses <id name="x"/> in values XML
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$packages" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
