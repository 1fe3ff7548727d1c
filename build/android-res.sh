#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class paths (main AARs into target/classes, androidx.test ones into target/test-classes), and runs
# Debian's aapt over the app's res and the AARs' res. It writes R.java for the app and for every
# AAR package, the resource package Robolectric loads, and Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar" "$t/generated-sources/r" "$t/tmp"

res_args=()
packages=()
while IFS= read -r aar; do
  rel=${aar#"$t/aars/"}
  name=$(echo "${rel%.aar}" | tr '/' '_')
  dir=$t/aar/$name
  dest=$t/classes
  case "$rel" in androidx/test/*) dest=$t/test-classes ;; esac
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qq -o "$jar" -x "META-INF/*" -d "$dest" 2>/dev/null || [ $? -eq 11 ]; }
    done
    # shamanland fab declares design's floatingActionButtonStyle attr again, in another format
    case "$rel" in com/shamanland/*)
      sed -i '/<attr name="floatingActionButtonStyle" format="reference" \/>/d' "$dir/res/values/values.xml" ;;
    esac
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    case "$rel" in androidx/*) continue ;; esac
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages+=("$pkg")
  fi
done < <(find "$t/aars" -name '*.aar' | sort)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
packages+=(android.support.v4)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$t/generated-sources/r" \
  -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=mobile.alfred.com.alfredmobile
EOF
