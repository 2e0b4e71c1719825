#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): puts the classes of the AARs that
# copy-dependencies fetched onto the class paths, then runs aapt over the app's and
# the libraries' resources, giving the R classes and target/resources.ap_.
set -euo pipefail
base=$1; target=$2
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # unpack <folder of .aar files> <class output folder>
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$aar/x/$(basename "$f" .aar)
    if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && unzip -qo "$f"); fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then (cd "$2" && unzip -qo "$j" || [ $? = 11 ]); fi
    done
  done
}
unpack "$aar/main" "$target/classes"
unpack "$aar/test" "$target/test-classes"

res=(); pkgs=com.cmcm.cmgame
for f in "$aar"/main/*.aar; do
  d=$aar/x/$(basename "$f" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  --custom-package com.evrovan.androidtool --extra-packages "$pkgs" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
