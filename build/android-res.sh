#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources (see pom.xml).
#   $1 = ${project.basedir}   $2 = ${project.build.directory}   $3 = app package (R class package)
#   $4 = class path of jetifier-processor (antrun's maven.plugin.classpath), for AARs still on android.support.*
#   $5 = the pom's not.yet.built list: files under src/main/java left out of the build, one a line
# Inputs written just before by maven-dependency-plugin:build-classpath:
#   $T/android/aars-main.txt  AAR files of scope compile+runtime, in Maven resolution order
#   $T/android/aars-all.txt   AAR files of every scope (test-only AARs = all - main)
# Outputs:
#   $T/src/...                             src/main/java, src/main/kotlin and stubs/main, less the not-yet-built files (the source root)
#   $T/classes/...                         classes.jar + libs/*.jar of every main AAR (compile + test class path)
#   $T/test-classes/...                    classes of test-only AARs (e.g. androidx.test:monitor)
#   $T/generated-sources/r/**/R.java       app R (aapt) + one R per library package (build/LibR.java); a source root
#                                          for kotlinc and javac (build-helper-maven-plugin)
#   $T/android/AndroidManifest.xml         app manifest + entries of the AAR manifests (build/MergeManifest.java)
#   $T/android/resources.ap_               compiled resources + binary manifest (what Robolectric loads)
#   $T/android/R.txt, aapt-command.txt     all symbols with their ids; the exact aapt command line used
#   $T/test-classes/com/android/tools/test_config.properties   tells Robolectric where the above are
set -euo pipefail
BASE=$1; T=$2; APP_PKG=$3; JETIFIER_CP=${4:-}; NOT_YET=${5:-}
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
A=$T/android
MANIFEST=$BASE/src/main/AndroidManifest.xml

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }

# build-classpath writes one line, entries separated by ':'
list() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t MAIN < <(list "$A/aars-main.txt")
mapfile -t ALL  < <(list "$A/aars-all.txt")
TESTONLY=()
for f in "${ALL[@]}"; do printf '%s\n' "${MAIN[@]}" | grep -qxF "$f" || TESTONLY+=("$f"); done

explode() { # $1 = aar file -> prints exploded dir; re-extracts only when the aar changed
  local f=$1 n d
  n=$(echo "$f" | sed -E 's#.*/repository/##; s#/[^/]+$##; s#/#_#g')       # group_path_artifact_version
  d=$A/aar/$n
  if [ ! -f "$d/.stamp" ] || [ "$f" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    # An AAR compiled against the pre-AndroidX support library (e.g. com.alibaba:arouter-api:1.5.2) references
    # android.support.v4.app.ActivityCompat etc.; Gradle's Jetifier rewrites those to androidx.*: do the same.
    # (androidx.* AARs themselves legitimately keep a few android/support names, e.g. AIDL in androidx.core.)
    case "$f" in */repository/androidx/*|*/repository/com/google/android/material/*) ;; *)
      if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -ac 'android/support/' >/dev/null; then
        [ -n "$JETIFIER_CP" ] || { echo "$f uses android.support.*: jetifier class path missing" >&2; exit 1; }
        java -cp "$JETIFIER_CP" "$BASE/build/Jetify.java" "$f" "$d.jetified.aar" >&2
        rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$d.jetified.aar" -d "$d"; rm -f "$d.jetified.aar"
        echo "jetified $(basename "$f")" >> "$A/jetified.txt"
      fi ;;
    esac
    # --- aapt v1 can't read some things that AGP/aapt2-era AARs contain: rewrite them ---
    if [ -d "$d/res" ]; then
      # <id name="x"/> (aapt2 only)  ->  <item type="id" name="x"/>
      # <attr format=".." name="android:x"/> inside declare-styleable: aapt v1 says "already defined" -> drop format
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
      # forward references "@id/x" before x is declared: aapt2 accepts, aapt v1 needs "@+id/x"
      find "$d/res" ! -path '*/values*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.stamp"
  fi
  echo "$d"
}

rm -rf "$T/src"; mkdir -p "$T/src"; cp -r "$BASE/src/main/java/." "$T/src/"
[ -d "$BASE/src/main/kotlin" ] && cp -r "$BASE/src/main/kotlin/." "$T/src/"
[ -d "$BASE/stubs/main" ] && cp -r "$BASE/stubs/main/." "$T/src/"
for f in $NOT_YET; do [ -e "$T/src/$f" ] || { echo "not.yet.built: no such file $f" >&2; exit 1; }; rm -f "$T/src/$f"; done

mkdir -p "$T/classes" "$T/test-classes" "$A"
RES_ARGS=(); LIBR=(); ASSET_ARGS=(); LIB_MANIFESTS=(); declare -A SEEN=()
for f in "${MAIN[@]}"; do
  d=$(explode "$f")
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done; fi
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && LIB_MANIFESTS+=("$d/AndroidManifest.xml")
  [ -d "$d/assets" ] && ASSET_ARGS+=(-A "$d/assets")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && [ -z "${SEEN[$p]:-}" ]; then SEEN[$p]=1; LIBR+=("$p=$d/R.txt"); fi
  fi
done
for f in "${TESTONLY[@]}"; do
  d=$(explode "$f")
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/test-classes"
done

rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# the app's own res: same fix-ups on a copy (layouts written for aapt2 may forward-reference @id/)
rm -rf "$A/app-res"; cp -r "$BASE/src/main/res" "$A/app-res"
find "$A/app-res" ! -path '*/values*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets" "${ASSET_ARGS[@]}")

# merged manifest: app + what the AARs declare (activities, providers, permissions...), ${applicationId} resolved
java "$BASE/build/MergeManifest.java" "$BASE/src/main/AndroidManifest.xml" "$A/AndroidManifest.xml" "${LIB_MANIFESTS[@]}"
MANIFEST=$A/AndroidManifest.xml

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
# -S order = priority (first wins): app, then libraries in Maven resolution order
CMD=("$AAPT" package -f -m --auto-add-overlay
     -M "$MANIFEST" -I "$FW"
     -S "$A/app-res" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}"
     -J "$T/generated-sources/r" --output-text-symbols "$A"
     -F "$A/resources.ap_")
printf '%q ' "${CMD[@]}" > "$A/aapt-command.txt"; echo >> "$A/aapt-command.txt"
"${CMD[@]}"
# one R class per library package, holding that library's symbols (its R.txt) with the ids aapt just gave them
# (symbols a library's R.txt lists but this dependency set no longer has are dropped: see $A/LibR.log)
# the program's own packages that use an R of their own (imported, or their package's) get the app's symbols
OWN=$( { grep -rhoE '^import [a-zA-Z0-9_.]+\.R;?$' "$T/src" | sed -E 's/^import //; s/\.R;?$//'
         grep -rlE '(^|[^.a-zA-Z0-9_])R\.[a-z]+\.' "$T/src" | xargs -r grep -LE '^import [a-zA-Z0-9_.]+\.R;?$' \
           | xargs -r sed -n -E 's/^package ([a-zA-Z0-9_.]+);?.*/\1/p'; } | sort -u)
for p in $OWN; do
  if [ "$p" != "$APP_PKG" ] && [ -z "${SEEN[$p]:-}" ]; then LIBR+=("$p=$A/R.txt"); fi
done
java "$BASE/build/LibR.java" "$A/R.txt" "$T/generated-sources/r" "${LIBR[@]}" 2> "$A/LibR.log" || { cat "$A/LibR.log" >&2; exit 1; }

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$A/resources.ap_
android_custom_package=$APP_PKG
EOF
