#!/usr/bin/env bash
# Resource step of the build (generate-sources): unpacks the AARs, pins the ids of the first
# commit's R.java through a generated public.xml, runs Debian's aapt to make R and the
# resource table, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
R_JAVA=src/main/java/cn/evnenia/anche/R.java
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

for aar in stickylistheaders monitor; do
  rm -rf "$T/aar/$aar" && mkdir -p "$T/aar/$aar"
  (cd "$T/aar/$aar" && unzip -qo "../$aar.aar")
done
mkdir -p "$T/classes" && (cd "$T/classes" && unzip -qo ../aar/stickylistheaders/classes.jar -x 'META-INF/*')

rm -rf "$T/res" && mkdir -p "$T/res" && cp -r src/main/res/. "$T/res/"
mkdir -p "$T/res/values"
sticky="$T/aar/stickylistheaders/res"
values=$(ls "$T"/res/values*/*.xml "$sticky"/values*/*.xml 2>/dev/null || true)

defined() { # type name
  local type=$1 name=$2
  [ "$type" = id ] && return 0
  compgen -G "$T/res/$type*/$name.*" >/dev/null && return 0
  [ -n "$values" ] || return 1
  grep -qE "<($type|[a-z]+-$type)[^>]* name=\"$name\"|type=\"$type\"[^>]* name=\"$name\"|name=\"$name\"[^>]* type=\"$type\"" $values \
    && return 0
  [ "$type" = attr ] && grep -qE "<attr name=\"$name\"[^>]* format=" $values && return 0
  return 1
}

{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  type=""
  while read -r line; do
    if [[ $line =~ public\ static\ final\ class\ ([a-z]+) ]]; then type=${BASH_REMATCH[1]}; continue; fi
    if [[ $line =~ public\ static\ final\ int\ ([A-Za-z0-9_]+)=(0x7f[0-9a-f]+)\; ]]; then
      name=${BASH_REMATCH[1]} id=${BASH_REMATCH[2]}
      [ "$type" = styleable ] && continue
      [ "$type" = id ] && echo "  <item type=\"id\" name=\"$name\"/>"
      defined "$type" "$name" && echo "  <public type=\"$type\" name=\"$name\" id=\"$id\"/>"
    fi
  done < "$R_JAVA"
  echo '</resources>'
} > "$T/res/values/public.xml"

rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r" src/main/assets
aapt package -f -m --auto-add-overlay --extra-packages se.emilsjolander.stickylistheaders \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S "$T/res" -S "$sticky" -A src/main/assets -I "$FRAMEWORK" -F "$T/resources.ap_"
# The app's R goes to the root of the folder: javac's exclude of the given R.java (by its
# package path) then leaves it in, and it is compiled in place of the given one.
mv "$T/generated-sources/r/cn/evnenia/anche/R.java" "$T/generated-sources/r/R.java"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=cn.evnenia.anche
PROPS
