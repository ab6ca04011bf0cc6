#!/usr/bin/env bash
# Does for Maven what the Android build would: puts the classes of each AAR dependency on the class
# path (main ones in target/classes, test-only ones in target/test-classes), runs Debian's aapt on
# src/main/res, which gives com.pangu.android.R and the compiled resources that Robolectric loads,
# and writes an R class for each AAR package from its R.txt.
# Maven runs it (pom.xml, generate-sources) after copying the AARs into target/aar.
set -euo pipefail
T=target
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# The few library resources that the views load: aapt compiles them with src/main/res, as it can't
# compile the libraries' resources whole. AppCompat checks this one before its first drawable.
LIB_RES=res/drawable/abc_vector_test.xml
rm -rf "$GEN" $T/aar-x
mkdir -p "$GEN" $T/aar-x $T/classes $T/test-classes/com/android/tools

for aar in $T/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir=$T/aar-x/$scope-$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" classes.jar AndroidManifest.xml 'R.txt' -d "$dir" 2>/dev/null || true
  unzip -qo "$aar" $LIB_RES -d $T/aar-x/lib 2>/dev/null || true
  out=$T/classes
  [ "$scope" = test ] && out=$T/test-classes
  unzip -qo "$dir/classes.jar" -d "$out"
done

aapt package -f -m -J "$GEN" -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res -S $T/aar-x/lib/res --auto-add-overlay -F $T/resources.ap_ --output-text-symbols $T/aar-x
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.pangu.android\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties

# R.txt gives 0x0 for every id. As in an app that merges its libraries, each type and name gets one
# id for all packages: aapt's where it compiled the resource, else 0x7e TT EEEE, non-zero and apart
# from aapt's 0x7f ids (2113929216 is 0x7e000000: mawk reads no hex).
cat $T/aar-x/[cr]*/R.txt 2>/dev/null | awk '$2 != "styleable" { print $2, $3 }' | sort -u \
  | awk 'FNR == NR { id[$2 " " $3] = $4; next }
         $1 != type { type = $1; t++; e = 0 }
         { printf "%s %s %s\n", $1, $2, ($1 " " $2) in id ? id[$1 " " $2] : sprintf("0x%x", 2113929216 + t * 65536 + e++) }' \
    $T/aar-x/R.txt - > $T/aar-x/ids

for dir in $T/aar-x/[cr]*/; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { id[$1 " " $2] = $3; next }
    {
      type = $2; value = $1 == "int[]" ? "new int[] " substr($0, index($0, "{")) : $4
      if ($2 != "styleable") value = id[$2 " " $3]
      body[type] = body[type] "        public static " $1 " " $3 " = " value ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (type in body) print "    public static final class " type " {\n" body[type] "    }"
      print "}"
    }' $T/aar-x/ids "$dir/R.txt" > "$GEN/${pkg//.//}/R.java"
done

