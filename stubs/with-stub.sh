#!/usr/bin/env bash
# Stand-in for the IPTV panel's player API and the presets host, for tests and tries only.
# Usage (from the project root): bash stubs/with-stub.sh CMD ARGS...
# Makes a self-signed cert for presets.example on first use, starts stubs/server.py on
# 127.0.0.1 ports 80, 2082, 8080 (http) and 443 (https), runs CMD, then stops the server.
# Exit code is CMD's (or 1 if the stub could not start).
set -u
STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
CERT="$STUBS/cert"

if [ ! -f "$CERT/trust.p12" ]; then
  mkdir -p "$CERT"
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=presets.example" \
    -addext "subjectAltName=DNS:presets.example" \
    -keyout "$CERT/key.pem" -out "$CERT/cert.pem" 2>/dev/null || { echo "with-stub: openssl failed" >&2; exit 1; }
  keytool -importcert -noprompt -alias presets -file "$CERT/cert.pem" \
    -keystore "$CERT/trust.p12" -storetype PKCS12 -storepass stubstub >/dev/null 2>&1 \
    || { rm -f "$CERT/trust.p12"; echo "with-stub: keytool failed" >&2; exit 1; }
fi

python3 "$STUBS/server.py" --cert "$CERT/cert.pem" --key "$CERT/key.pem" &
PID=$!
trap 'kill "$PID" 2>/dev/null; wait "$PID" 2>/dev/null' EXIT

for port in 80 2082 8080 443; do
  for _ in $(seq 100); do
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && continue 2
    kill -0 "$PID" 2>/dev/null || { echo "with-stub: server exited" >&2; exit 1; }
    sleep 0.1
  done
  echo "with-stub: port $port did not open within 10 s" >&2
  exit 1
done

"$@"
exit $?
