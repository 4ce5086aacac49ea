#!/usr/bin/env bash
# Build step for the site stand-in (stubs/site): makes, under target/site, the hosts file that
# points the app's host names at this machine, the stand-in's self-signed certificate
# (keystore.p12) and a trust store holding it (truststore.p12). The JVM gets them through
# -Djdk.net.hosts.file, -Dsite.keystore and -Djavax.net.ssl.trustStore.
set -euo pipefail
out=$(cd "$(dirname "$0")/../.." && pwd)/target/site
hosts="www1.dramacool.ch watchasian.vc dramacool.ch k-vid.co k-vid.net i.imgur.com"
mkdir -p "$out"
echo "127.0.0.1 $hosts" > "$out/hosts"
if [ ! -f "$out/truststore.p12" ]; then
  san=$(printf 'dns:%s,' $hosts)
  rm -f "$out/keystore.p12" "$out/site.crt"
  keytool -genkeypair -alias site -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=site stand-in" \
    -ext "SAN=${san%,}" -keystore "$out/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias site -keystore "$out/keystore.p12" -storepass changeit -file "$out/site.crt"
  keytool -importcert -noprompt -alias site -file "$out/site.crt" -keystore "$out/truststore.p12" \
    -storetype PKCS12 -storepass changeit
fi
