#!/usr/bin/env bash
# Starts the stand-in server from its source (StandInServer.java) with the tests' class path, which
# holds its SQLite driver; makes its TLS key store, for every host name it answers, the first time.
# Usage: run.sh <build dir> <class path>
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
T=$1
STORE=$T/standin.p12
if [ ! -f "$STORE" ]; then
  mkdir -p "$T"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=bis.sejong.go.kr" \
    -ext "SAN=dns:bis.sejong.go.kr,dns:mbis.sejong.go.kr,dns:openapi.tago.go.kr,dns:mirror-a.example,dns:mirror-b.example,dns:bus-server.example,dns:firebaseremoteconfig.googleapis.com,dns:localhost" \
    -keystore "$STORE" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
exec java -cp "$2" "$HERE/StandInServer.java" "$STORE" changeit "$HERE/data"
