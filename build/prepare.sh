#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the classes of every AAR that Maven
# resolved onto the class paths, makes R with Debian's aapt over the app's and the AARs'
# resources, and builds the native imageprocessor library with g++ on Debian's OpenCV.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aars $t/generated-sources/r
mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r $t/native
unpack() { # list-file classes-dir
  local n=0
  for aar in $(tr ':' ' ' < "$1"); do
    n=$((n+1)); d=$t/aars/$(basename "$1" .txt)-$n
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
    [ -d "$d/res" ] && echo "$d" >> $t/aars/res-dirs.txt
  done
  rm -rf "$2/META-INF"
}
: > $t/aars/res-dirs.txt
unpack $t/aars-main.txt $t/classes
unpack $t/aars-test.txt $t/test-classes
sargs=(-S src/main/res); pkgs=()
while read -r d; do
  sargs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done < $t/aars/res-dirs.txt
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${sargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
g++ -shared -fPIC -O2 -o $t/native/libimageprocessor.so src/main/cpp/imageprocessor.cpp \
  -I"$jdk/include" -I"$jdk/include/linux" \
  $(pkg-config --cflags --libs opencv4)
