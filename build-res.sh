#!/usr/bin/env bash
# Unpacks the AAR and apklib libraries and generates R with aapt (run by Maven in generate-sources).
set -euo pipefail
fw="$1"; t=target; mkdir -p $t/classes $t/generated-sources/r
res=(-S src/main/res); pkgs=()
for a in $t/aar/*.aar $t/aar/*.apklib; do
  d="${a%.*}"
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' || [ $? = 11 ]; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
# ViewPagerIndicator's IcsLinearLayout narrows a method that LinearLayout declares protected since API 29
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  $t/aar/com.viewpagerindicator.library/src/com/viewpagerindicator/IcsLinearLayout.java
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets --extra-packages "$extra" -I "$fw" -F $t/app.ap_
# the first commit holds its own Manifest.java
rm -f $t/generated-sources/r/com/peldebex/tripple/Manifest.java
