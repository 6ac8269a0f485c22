#!/bin/sh
# Makes the TLS keystore of the backend stand-in (stubs/server): a self-signed RSA certificate
# whose SAN lists every host name in stubs/hosts. The server serves it and the client JVM trusts
# the same file (-Djavax.net.ssl.trustStore=OUT -Djavax.net.ssl.trustStorePassword=changeit).
# Usage: stubs/make-keystore.sh OUT.jks   (does nothing when OUT already exists)
set -eu
out=${1:?usage: make-keystore.sh OUT.jks}
[ -e "$out" ] && exit 0
hosts="$(dirname "$0")/hosts"
san=$(awk '!/^[[:space:]]*#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$hosts")
mkdir -p "$(dirname "$out")"
keytool -genkeypair -keystore "$out" -storetype PKCS12 -storepass changeit -keypass changeit \
  -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=api.healthapp.example, O=Backend stand-in" -ext "SAN=$san" -noprompt
