#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies onto the class paths,
# generates the AIDL interfaces, builds the native stand-ins and, with aapt, R and target/resources.ap_
# (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# $1: folder of copied AARs, $2: where their classes go
unpack() {
    local aar d
    for aar in "$T/$1"/*.aar; do
        [ -e "$aar" ] || continue
        d="$T/aar/$(basename "$aar" .aar)"
        [ "$1" = aar-test ] && [ -e "$T/aar-main/$(basename "$aar")" ] && continue
        if [ ! -d "$d" ]; then
            mkdir -p "$d"
            unzip -qo "$aar" -d "$d"
        fi
        mkdir -p "$2"
        if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
    done
}
unpack aar-main "$T/classes"
unpack aar-test "$T/test-classes"

# AIDL: each interface file; parcelable declarations only serve as imports.
mkdir -p "$T/generated-sources/aidl"
if [ -d src/main/aidl ]; then
    grep -rlE '^\s*(oneway\s+)?interface\s' src/main/aidl --include='*.aidl' | while read -r f; do
        aidl --lang=java -I src/main/aidl -o "$T/generated-sources/aidl" "$f"
    done
fi

# Stand-ins of the native PSCM libraries (stubs/native), built with this machine's gcc; the tests load them
# from target/native (surefire's java.library.path).
jdk="${JAVA_HOME:-}"
[ -f "$jdk/include/jni.h" ] || jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
mkdir -p "$T/native"
for c in stubs/native/*.c; do
    gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$T/native/lib$(basename "$c" .c).so" "$c"
done

# R of the app and of each library that reads its own R, and the resource package.
res=(-S src/main/res)
packages=()
for aar in "$T"/aar-main/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -f "$d/AndroidManifest.xml" ] && grep -q '<application\|<uses-sdk\|package=' "$d/AndroidManifest.xml"; then
        [ -d "$d/res" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${res[@]}" "${assets[@]}" -I "$FRAMEWORK" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"
