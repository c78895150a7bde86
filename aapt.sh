#!/bin/sh
# Run by Maven (generate-sources) after target/aars.txt lists the AAR dependencies: unpack each AAR,
# put its classes in target/classes, then aapt v1 writes R.java for the app and for every library
# with resources (same ids), and target/resources.ap_, the binary resources Robolectric loads.
set -e
T=$PWD/target
[ -f $T/resources.ap_ ] && [ -z "$(find pom.xml $0 src/main/AndroidManifest.xml src/main/res -newer $T/resources.ap_)" ] && exit 0
x() { mkdir -p $2; unzip -qo $1 -d $2 2>/dev/null || (cd $2 && jar xf $1); }
rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/generated-sources/r
S= P=
for f in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aar/$(basename $f .aar); x $f $d
  [ -f $d/classes.jar ] && x $d/classes.jar $T/classes
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(grep -o ' package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
# aapt v1 does not know AAPT2's <id name="x"/> shorthand (lifecycle, savedstate)
grep -rl '<id ' $T/aar/*/res | xargs -r sed -i 's/<id /<item type="id" /'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages ${P#:} -F $T/resources.ap_
