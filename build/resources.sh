#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and runs Debian's aapt to make R and the
# resources apk that Robolectric reads (see pom.xml). Argument: the Maven build directory.
set -euo pipefail
target=$1
aars=$target/aars
res_args=(-S src/main/res -S stubs/res)
packages=br.liveo.navigationliveo
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$aars/unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      fi
    fi
  done
done
out=$target/generated-sources/r
mkdir -p "$out"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out" --extra-packages "$packages" -F "$target/shymdriver.ap_"
# The first commit holds its own kz/talrolor/shymdriver/Manifest.java.
rm -f "$out/kz/talrolor/shymdriver/Manifest.java"
