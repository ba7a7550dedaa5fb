#!/usr/bin/env bash
# Build step run by Maven in generate-sources (pom.xml, exec "prepare"):
#  1. unpacks the Support Library AARs (copied by maven-dependency-plugin into target/aars) and puts their
#     classes.jar into target/classes (androidx.test's AARs, which Robolectric needs, into target/test-classes);
#  2. runs Debian's aapt over src/main/res and the AARs' res/ to make the R classes and the resources APK
#     that Robolectric loads (target/resources.ap_), and compiles the R classes into target/classes;
#  3. builds the C stand-ins of the native libraries (stubs/native/*.c) for this machine into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/native"

res_dirs=()
while IFS= read -r aar; do
  rel=${aar#"$T/aars/"}
  name=$(basename "$aar" .aar)
  group=$(dirname "$(dirname "$(dirname "$rel")")")
  dir="$T/aar/${group//\//.}.$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$group" in
      androidx/*) dest="$T/test-classes" ;;
      *) dest="$T/classes" ;;
    esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$dest" -x "META-INF/*" || [ $? -eq 11 ]; }
    done
  fi
  case "$group" in androidx/*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=(-S "$dir/res"); fi
done < <(find "$T/aars" -name '*.aar' | sort)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_dirs[@]}" \
  -J "$T/generated-sources/r" \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:android.support.transition:android.support.v7.cardview:com.dw.btime.module.uiframe \
  -F "$T/resources.ap_"

jni="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}/include"
for src in stubs/native/*.c; do
  [ -f "$src" ] || continue
  lib="$T/native/lib$(basename "$src" .c).so"
  if [ ! -f "$lib" ] || [ "$src" -nt "$lib" ]; then
    gcc -shared -fPIC -O2 -I"$jni" -I"$jni/linux" -o "$lib" "$src"
  fi
done

# The R classes are compiled here, straight into target/classes: the first commit's own copy of
# com.dw.btime.module.uiframe.R is on the compiler's excludes list, which would also drop aapt's copy.
find "$T/generated-sources/r" -name R.java > "$T/r-sources.txt"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -d "$T/classes" @"$T/r-sources.txt" 2>&1 | grep -v '^warning' || true
