#!/bin/bash
# Build step (run by pom.xml in generate-sources): unpacks the library AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the classpaths and runs
# Debian's aapt to make the R classes and the resource package that Robolectric loads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/tmp" "$target/generated-sources/r"

resdirs=()
packages=com.pspdfkit
for aar in "$target"/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    case "$(basename "$aar")" in
        androidx.test*) classes="$target/test-classes" ;;
        *) classes="$target/classes" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    [ "$classes" = "$target/classes" ] || continue
    package="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    # androidx.recyclerview.R is kept in src/main/java with its own ids.
    [ "$package" = androidx.recyclerview ] || packages="$packages:$package"
    if [ -d "$dir/res" ]; then
        # aapt v1 reads ids only in the <item type="id"> form.
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        resdirs+=(-S "$dir/res")
    fi
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${resdirs[@]}" -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.galvador.magapp
PROPS
