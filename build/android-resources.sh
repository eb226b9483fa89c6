#!/usr/bin/env bash
# Part of the Maven build (antrun, generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied to target/aars and target/test-aars, puts their classes on the
# class path (target/classes, target/test-classes), and runs Debian's aapt once over the app's res
# and the libraries' res to make R (compiled to target/r-classes) and the resource package that
# Robolectric loads (target/android/resources.ap_), and builds the native key store. Usage:
# build/android-resources.sh FRAMEWORK_RES_APK JAVA_HOME
set -euo pipefail
framework="$1"
java_home="$2"
t=target
mkdir -p src/main/res "$t/aar" "$t/aar-classes" "$t/test-aar-classes" "$t/android" "$t/classes" "$t/test-classes"

unpack() { # unpack AARs of folder $1 into $t/aar, their classes into $2
  local from="$1" classes="$2" aar name dir
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$t/aar/$name"
    [ -f "$dir/.done" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt 1 rejects three forms these libraries use: <id name=.../> in values, format= on
      # android: attribute references, and @id/ used before its @+id/.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr[^>]*name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
    done
    touch "$dir/.done"
  done
}
unpack "$t/aars" "$t/aar-classes"
unpack "$t/test-aars" "$t/test-aar-classes"

# A stand-in under stubs/sdk/java replaces the library class of the same name.
[ -d stubs/sdk/java ] && find stubs/sdk/java -name '*.java' | while read -r f; do
  c=${f#stubs/sdk/java/}; c=${c%.java}
  rm -f "$t/aar-classes/$c.class" "$t/aar-classes/$c"\$*.class
done || true
cp -r "$t/aar-classes/." "$t/classes/"
cp -r "$t/test-aar-classes/." "$t/test-classes/"

# Resource folders and packages of the libraries that have resources.
resargs=(); packages=()
for aar in "$t"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$t/aar/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && resargs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && packages+=("$p")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.quavodor | paste -sd: -)
printf '%s\n' "${resargs[@]}" > "$t/android/res-args"
echo "$extra" > "$t/android/extra-packages"

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$t/android/r-new"; mkdir -p "$t/android/r-new"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  "${assets[@]}" -I "$framework" -J "$t/android/r-new" --extra-packages "$extra" \
  -F "$t/android/resources.ap_"
# R is compiled here, only when it changed, so that javac does not recompile its 130 MB each build.
if ! diff -rq "$t/android/r-new" "$t/android/r" >/dev/null 2>&1; then
  rm -rf "$t/android/r" "$t/r-classes"; mv "$t/android/r-new" "$t/android/r"; mkdir -p "$t/r-classes"
  # javac inlines R's constants: the app's classes are compiled again against the new R.
  rm -rf "$t/classes/com/quavodor" "$t/test-classes/com/quavodor" "$t/maven-status"
  find "$t/android/r" -name R.java > "$t/android/r-files"
  javac -nowarn -encoding UTF-8 -source 8 -target 8 -d "$t/r-classes" @"$t/android/r-files" 2>&1 | grep -v '^warning' || true
fi
cp -r "$t/r-classes/." "$t/classes/"

# The offline mode's native key store (src/main/cpp), built for this machine so the tests can load it
# through java.library.path.
if [ ! -f "$t/native/libnative-lib.so" ] || [ src/main/cpp/native-lib.c -nt "$t/native/libnative-lib.so" ]; then
  mkdir -p "$t/native"
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$t/native/libnative-lib.so" src/main/cpp/native-lib.c
fi

# Robolectric finds the app's manifest and resources through this file on the test class path.
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/android/resources.ap_
android_custom_package=com.quavodor
PROPS
