#!/usr/bin/env bash
# Build helper, run by Maven (exec-maven-plugin) in generate-sources. With no Android Gradle
# plugin here it does the resource part of an Android build with Debian's aapt (v1):
#  - unpacks every AAR from target/aars and puts its classes on the class path (target/classes),
#  - rewrites the aapt2-only syntax in the unpacked resources into what aapt v1 reads,
#  - links the app's and the libraries' resources into target/resources.apk, writes the app's R
#    and each library's R (from its own R.txt, with the app's ids),
#  - tells Robolectric where the linked resources are (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r" "$t/generated-sources/libr"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/generated-sources/libr"

res=()
for f in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
done

# aapt v1 knows no <macro>: put each macro's value where it is used, then drop the macros.
# It also wants <item type="id"> for <id>, no format on android: attributes, a percentage
# as a fraction, and a "@+id/" where a layout names an id before it is declared.
cat "$t"/aar/*/res/values/values.xml |
  perl -ne 'print "$1 $2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' > "$t/macros.txt"
find "$t/aar" -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -0pi -e '
  BEGIN { local $/ = "\n"; open M, "'"$t"'/macros.txt"; while (<M>) { chomp; my ($k, $v) = split / /, $_, 2; $m{$k} = $v; } }
  1 while s/\@macro\/(\w+)/$m{$1}/g;
  s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
  s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
  s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
  s/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
  s/"\@id\//"\@+id\//g unless $ARGV =~ m{/values[^/]*/};
'

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$t/framework-res.jar" -J "$t/generated-sources/r" \
  --output-text-symbols "$t" -F "$t/resources.apk"

# Each library's R holds the symbols of its own R.txt, with the ids that the app's R.txt gives.
for d in "$t"/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")
  out=$t/generated-sources/libr/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  cat "$d/R.txt" >> "$out.txt"
  sort -u "$out.txt" | perl -e '
    open A, "'"$t"'/R.txt"; while (<A>) { chomp; my ($k, $ty, $n, $v) = split / /, $_, 4; $id{"$ty $n"} = $v; }
    while (<STDIN>) { chomp; my ($k, $ty, $n, $v) = split / /, $_, 4; $v = $id{"$ty $n"} // $v;
      push @{$f{$ty}}, $k eq "int" ? "public static final int $n = $v;" : "public static final int[] $n = $v;"; }
    print "package '"$pkg"';\npublic final class R {\n";
    print "public static final class $_ {\n", join("\n", @{$f{$_}}), "\n}\n" for sort keys %f;
    print "}\n";' > "$out"
done
find "$t/generated-sources/libr" -name 'R.java.txt' -delete

mkdir -p "$t/test-classes/com/android/tools"
echo "android_resource_apk=$t/resources.apk" > "$t/test-classes/com/android/tools/test_config.properties"
