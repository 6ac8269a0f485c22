#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class paths, and links the resources with Debian's aapt (v1) into R classes and
# the .ap_ that Robolectric reads. Usage: tools/android-build.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
libs=$target/aar/main
mkdir -p "$libs" "$target/aar/test" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# unpack one directory per AAR; $3 = where its classes go
unpack() {
  local aar=$1 dest=$2 classes=$3
  [ -d "$dest" ] && return 0
  unzip -q -o "$aar" -d "$dest"
  for jar in "$dest"/classes.jar "$dest"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
  done
  if [ -d "$dest/res" ]; then
    # aapt2-only syntax that aapt v1 rejects, rewritten in the unpacked copy
    find "$dest/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
      's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr (?:format="[^"]*" )?name="(android:[^"]*)"(?: format="[^"]*")?/<attr name="$1"/g' {} +
    find "$dest/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
  fi
}

for aar in "$target"/aar/main-files/*.aar; do
  unpack "$aar" "$libs/$(basename "$aar" .aar)" "$target/classes"
done
# test-only AARs (androidx.test monitor, brought by Robolectric): their classes go on the test class path
for aar in "$target"/aar/test-files/*.aar; do
  [ -f "$target/aar/main-files/$(basename "$aar")" ] && continue
  unpack "$aar" "$target/aar/test/$(basename "$aar" .aar)" "$target/test-classes"
done

# one -S per library res/, and an R for each library package that has resources
res_args=()
packages=tk.zalmelix.volley
for dir in "$libs"/*/; do
  [ -d "$dir/res" ] || continue
  res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.cardview.R is a source file of the project (src/main/java/androidx/cardview/R.java)
  [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && packages="$packages:$pkg"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
