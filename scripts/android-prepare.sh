#!/bin/bash
# Android prepare step (run by maven-antrun in generate-sources, after dependency:copy-dependencies
# put the AARs in target/aar-files/{main,test}):
#  1. unzip each AAR into target/aar[-test]/<name>/ and make its res/ readable by aapt v1
#  2. unzip their classes.jar (+ libs/*.jar) into target/classes (test AARs: target/test-classes)
#  3. aapt: merge app res + all AAR res, R.java for the app package + own extra packages,
#     small R.java per AAR package (lib-r.py), resources apk for Robolectric
#  4. com/android/tools/test_config.properties (as AGP writes it) for Robolectric
#  0. SRC_DIR: a tree of links to src/main/java and stubs/java, less the EXCLUDED globs (pom's list)
# Env: TARGET (target dir), APP_PACKAGE, OWN_EXTRA_PACKAGES (a:b), FRAMEWORK_RES, R_DIR, SRC_DIR, EXCLUDED
#      FILTER_NEW_ATTRS=0 to switch off the android:lStar rename (see README)
set -euo pipefail
BASE=$(cd "$TARGET/.." && pwd)
# 0. the sources both compilers see (links; the pom's build.excluded list left out)
python3 - "$BASE" "$SRC_DIR" <<'PY'
import os, re, shutil, sys
base, out = sys.argv[1], sys.argv[2]
pats = [re.compile(re.escape(p).replace(r"\*\*", ".*").replace(r"\*", "[^/]*") + "$")
        for p in os.environ.get("EXCLUDED", "").split()]
shutil.rmtree(out, ignore_errors=True)
for root in ("src/main/java", "stubs/java"):
    top = os.path.join(base, root)
    for d, _, files in os.walk(top):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), top)
            if f.endswith((".java", ".kt")) and not any(p.match(rel) for p in pats):
                os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
                os.symlink(os.path.join(d, f), os.path.join(out, rel))
PY
# 1. unzip each AAR once into target/aar/<file name>/
for kind in main test; do
  for f in "$TARGET"/aar-files/$kind/*.aar; do
    [ -e "$f" ] || continue
    d="$TARGET/aar$([ $kind = test ] && echo -test)/$(basename "$f" .aar)"
    [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 'assets/*' 2>/dev/null || true
    # AARs are made for aapt2; Debian's aapt (v1) needs: <item type="id"> for <id>, and no
    # format="..." on android: attrs re-declared in a declare-styleable
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' -e 's#</id>##g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
      # res for API 31+ (values-v31, ...) names attrs and colours that Debian's framework-res (API 29) lacks
      find "$d/res" -maxdepth 1 -type d -regex '.*-v3[0-9]+' -exec rm -rf {} +
      # aapt v1 knows no forward @id/ reference to an id that a later view makes with @+id/
      find "$d/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
      # android:lStar (API 31, androidx.core >= 1.7) is not in Debian's framework-res (API 29):
      # declare it as a plain attr "android_lStar" instead -> same R field name
      # (R.styleable.ColorStateListItem_android_lStar), which core's code reads
      if [ "${FILTER_NEW_ATTRS:-1}" = 1 ]; then
        { grep -rlZ 'android:lStar' "$d/res" || true; } | xargs -0 -r sed -i \
          -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' \
          -e 's# android:lStar="[^"]*"##g' -e 's#<item name="android:lStar">[^<]*</item>##g'
      fi
    fi
  done
done
# 2. their classes into the output dirs, so javac, kotlinc and surefire all see them
for kind in main test; do
  out="$TARGET/$([ $kind = test ] && echo test-classes || echo classes)"
  stamp="$TARGET/aar-$kind.stamp"
  # skip when done before for the same AARs (a copied AAR keeps its old date, so compare the names;
  # mvn clean removes the stamp with the classes)
  aars="$(ls "$TARGET/aar-files/$kind" 2>/dev/null)"
  if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$aars" ]; then continue; fi
  mkdir -p "$out"
  for j in "$TARGET"/aar$([ $kind = test ] && echo -test)/*/classes.jar "$TARGET"/aar$([ $kind = test ] && echo -test)/*/libs/*.jar; do
    [ -e "$j" ] || continue
    # the old com.android.support AARs (multipicker's) come after androidx.core and keep its shared classes
    case "$j" in */support-*) unzip -qn "$j" -d "$out"; continue ;; esac
    unzip -qo "$j" -d "$out"
  done
  rm -rf "$out/META-INF/MANIFEST.MF" "$out/module-info.class" "$out/META-INF/versions"
  echo "$aars" > "$stamp"
done
AAPT=${AAPT:-aapt}
res_args=(-S "$BASE/src/main/res")
lib_r=()
for d in "$TARGET"/aar/*/; do
  # exoplayer-ui 2.19 (only for PlayerView in the push library's NotificationPlayerNew) declares the
  # attrs of media3-ui with other formats, which aapt v1 refuses: its res (and its R) stay out
  case "$d" in */exoplayer-ui-*) continue ;; esac
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  # an R class for every AAR package that has resources (its code reads its own R)
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    lib_r+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)=$d/R.txt")
  fi
done
# 3. aapt (Debian: apt-get install aapt android-framework-res), unless nothing changed since the last run
ap="$TARGET/resources.ap_"
if [ -f "$ap" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/assets" "$BASE/src/main/AndroidManifest.xml" "$TARGET/aar-files/main" "$0" -newer "$ap" 2>/dev/null | head -1)" ]; then
  echo "aapt: up to date"
else
  rm -rf "$R_DIR" "$TARGET/merged-assets"; mkdir -p "$R_DIR" "$TARGET/merged-assets" "$TARGET/r-txt"
  [ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$TARGET/merged-assets/"
  # framework attrs newer than Debian's framework-res (API 29) that the app's res sets, under
  # their SDK 35 ids (android.R.attr), in a small extra base package for -I: the app's styles keep
  # the real ids, so Robolectric's SDK 35 framework applies them
  ext="$TARGET/framework-ext"; mkdir -p "$ext/res/values"
  echo '<manifest package="android"/>' > "$ext/AndroidManifest.xml"
  cat > "$ext/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="windowOptOutEdgeToEdgeEnforcement" format="boolean"/>
    <public type="attr" name="windowOptOutEdgeToEdgeEnforcement" id="0x0101069a"/>
</resources>
XML
  "$AAPT" package -f -x -M "$ext/AndroidManifest.xml" -S "$ext/res" -F "$ext.apk"
  # R.java for the app package (all symbols) and the app's own library packages
  "$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
    -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -A "$TARGET/merged-assets" -I "$FRAMEWORK_RES" -I "$ext.apk" -J "$R_DIR" ${OWN_EXTRA_PACKAGES:+--extra-packages "$OWN_EXTRA_PACKAGES"} \
    --output-text-symbols "$TARGET/r-txt" -F "$ap.tmp"
  # R.java for each AAR package: its own R.txt symbols only, ids from the merged table
  python3 "$(dirname "$0")/lib-r.py" "$TARGET/r-txt/R.txt" "$R_DIR" "${lib_r[@]}"
  mv "$ap.tmp" "$ap"
  echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs; R for $APP_PACKAGE, $OWN_EXTRA_PACKAGES and ${#lib_r[@]} AAR packages"
fi
cfg="$TARGET/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$TARGET/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$TARGET/merged-assets
android_custom_package=$APP_PACKAGE
PROPS
