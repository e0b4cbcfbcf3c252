#!/bin/bash
# Run by Maven in generate-sources: unpacks each AAR's classes onto the class path, packages the
# app's resources with the AARs' into target/app.ap_ and compiles the AARs' own R classes.
set -e
cd target
p="aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk"
rm -rf x r && mkdir x
for a in aar/*.aar; do
  d=x/$(basename $a .aar)
  unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  [ ! -d $d/res ] || p="$p -S $d/res"
done
# Debian's aapt rejects <id name="..."/>.
sed -i 's/<id name=/<item type="id" name=/' x/*/res/values/*.xml
e=$(for d in x/*; do [ ! -s $d/R.txt ] || sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml; done | paste -sd:)
mkdir r
$p -F app.ap_ -m -J r --extra-packages $e
javac -nowarn --release 17 -d classes $(find r -name R.java)
