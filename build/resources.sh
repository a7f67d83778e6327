#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that the dependency plugin copied, puts their classes
# on the class paths (target/classes; Robolectric's own AARs in target/test-classes), rewrites what
# Debian's aapt v1 can't read in their resources, and makes R and target/resources.ap_ with aapt.
set -e
cd "$(dirname "$0")/.."
t=target
for aar in $t/aar/*.aar $t/test-aar/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] && continue
  unzip -qq -o "$aar" -d "$d" -x 'res/*-v3?/*' 'res/*-v4?/*'
  classes=$t/classes
  case $aar in $t/test-aar/*) classes=$t/test-classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d $classes -x 'META-INF/*'
  done
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
done

if [ -f $t/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer $t/resources.ap_)" ]; then
  exit 0
fi
res=() packages=()
for d in $t/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -J $t/generated-sources/r -F $t/resources.ap_
