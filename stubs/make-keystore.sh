#!/bin/sh
# Makes the TLS keystore of the backend stand-in (stubs/server): a self-signed RSA certificate
# whose SAN lists every host name in stubs/hosts. The server serves it and the client JVM trusts
# the same file (-Djavax.net.ssl.trustStore=OUT -Djavax.net.ssl.trustStorePassword=changeit).
# Usage: stubs/make-keystore.sh OUT.jks   (does nothing when OUT is newer than stubs/hosts)
# It also writes OUT's folder/hosts, the test JVM's copy of stubs/hosts: a build in another folder
# (-Dbuild.dir) gets another loopback address, so that two builds' test servers can run at once.
set -eu
out=${1:?usage: make-keystore.sh OUT.jks}
hosts="$(dirname "$0")/hosts"
mkdir -p "$(dirname "$out")"
addr=127.0.0.1
case "$out" in
  "$(cd "$(dirname "$0")/.." && pwd)"/target/*) ;;
  *) addr=127.0.0.$(( $(printf %s "$out" | cksum | cut -d' ' -f1) % 250 + 2 )) ;;
esac
sed "s/^127\.0\.0\.1[[:space:]]/$addr /" "$hosts" > "$(dirname "$out")/hosts"
[ "$out" -nt "$hosts" ] && exit 0
rm -f "$out"
san=$(awk '!/^[[:space:]]*#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$hosts")
mkdir -p "$(dirname "$out")"
keytool -genkeypair -keystore "$out" -storetype PKCS12 -storepass changeit -keypass changeit \
  -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=api.healthapp.example, O=Backend stand-in" -ext "SAN=$san" -noprompt
