#!/usr/bin/env bash
# Starts the stand-ins of the player's servers (stubs/StubServers.java) on
# 127.0.0.1, ports 80 and 443, serving the folder given (stubs/www if none).
# It makes stubs/modsearch.p12, the key of modsearch.example and
# updates.example, that the player's JVM trusts with
# -Djavax.net.ssl.trustStore=stubs/modsearch.p12.
cd "$(dirname "$0")/.." || exit 1
[ -f stubs/modsearch.p12 ] || keytool -genkeypair -alias modsearch -keyalg RSA -keysize 2048 \
    -dname CN=modsearch.example -ext SAN=dns:modsearch.example,dns:updates.example -validity 3650 \
    -storetype PKCS12 -keystore stubs/modsearch.p12 -storepass stubpass -keypass stubpass
exec java stubs/StubServers.java "${1:-stubs/www}" stubs/modsearch.p12 stubpass
