# Links the res of the app and of the AARs given with aapt; puts their classes and R in target/classes.
set -e
cd target && rm -rf aar r && mkdir -p aar r classes
for f in "$@"; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
# aapt v1 rejects aapt2's <id> values, forward @id/ references and formats of android: attributes
sed -i -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  aar/*/res/values/values.xml
sed -i 's/"@id\//"@+id\//g' aar/*/res/layout*/*.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S ../src/main/res $res -J r -F res.apk --extra-packages "${packages#:}"
javac -d classes $(find r -name R.java)
