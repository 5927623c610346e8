#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (main AARs in target/classes, test-only ones in target/test-classes) and links the
# app's resources with theirs through Debian's aapt, generating R for the app and each library.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res_args=()
packages=()
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  [ -d "$T/aar/$name" ] && continue
  dest=$T/classes
  case "$aar" in $T/aars/test/*) dest=$T/test-classes ;; esac
  mkdir -p "$T/aar/$name"
  unzip -qo "$aar" -d "$T/aar/$name"
  for jar in "$T/aar/$name"/classes.jar "$T/aar/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  if [ "$dest" = "$T/classes" ] && [ -d "$T/aar/$name/res" ] && [ -n "$(ls -A "$T/aar/$name/res")" ]; then
    res_args+=(-S "$T/aar/$name/res")
    packages+=("$(grep -o 'package="[^"]*"' "$T/aar/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
