#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied every
# AAR to target/aar/<scope>/<groupId>.<artifactId>-<version>.aar.
#  1. unpacks each AAR next to itself and puts its classes.jar (and libs/*.jar) on the class
#     path by unzipping it into target/classes (test-scope AARs, e.g. androidx.test:monitor,
#     into target/test-classes);
#  2. runs aapt: R.java for the app and for every AAR package, and a resource apk with the
#     compiled resources, the binary manifest and the assets;
#  3. writes com/android/tools/test_config.properties, through which Robolectric finds that apk.
set -eu
T=$1   # ${project.build.directory}; the working directory is ${project.basedir}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "android-prep.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2
  exit 1
fi
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# 1. AAR classes onto the class path
for aar in "$T"/aar/*/*.aar; do
  dir=${aar%.aar}/
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case "$dir" in
    "$T"/aar/test/*) out="$T/test-classes" ;;
    *) out="$T/classes" ;;
  esac
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
done

# 2. resources: app res first (first -S wins), then each main AAR's res; one R per package
res_args=""
pkgs=""
for dir in "$T"/aar/compile/*/ "$T"/aar/runtime/*/; do
  [ -f "${dir}AndroidManifest.xml" ] || continue
  if [ -d "${dir}res" ]; then res_args="$res_args -S ${dir}res"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n 1)
  pkgs="$pkgs${pkgs:+:}$pkg"
done
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $res_args -A src/main/assets \
  --extra-packages "$pkgs" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# 3. Robolectric's build-system API (read by org.robolectric.internal.DefaultManifestFactory)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.garrevik.app.horse.wallpapers
PROPS
