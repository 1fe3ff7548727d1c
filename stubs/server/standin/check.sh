#!/bin/sh
# Manual check of the backend stand-in: compiles stubs/server alone into /tmp, starts it on a free
# port, calls a few endpoints (each answer is the {code, message, outputObject} envelope) and stops it.
set -e
cd "$(dirname "$0")/.."
GSON=$(tr ':' '\n' < /work/tools/mvncp.txt | grep '/gson-2.1.jar$')
OUT=/tmp/standin-check-classes
rm -rf "$OUT" && mkdir -p "$OUT/standin"
javac -nowarn -source 1.8 -target 1.8 -cp "$GSON" -d "$OUT" standin/*.java
cp standin/seed.json "$OUT/standin/"
PORT=${1:-18089}
java -cp "$OUT:$GSON" standin.BackendServer "$PORT" > /tmp/standin-check.log 2>&1 &
PID=$!
trap 'kill $PID' EXIT
sleep 2
G=http://127.0.0.1:$PORT/_ah/api/gideonController/v1
D=http://127.0.0.1:$PORT/_ah/api/deviceController/v1/device
HASH=d70faeb2bdc04c41f417df3d03cc83cf   # MD5("demo1234" + the seeded salt), lowercase hex
curl -s "$G/user/auth?email=demo@example.com"; echo
curl -s -X POST "$G/user/login?email=demo@example.com&hash=wrong&uuid=check"; echo
curl -s -X POST "$G/user/login?email=demo@example.com&hash=$HASH&uuid=check" | cut -c1-300; echo ...
curl -s "$G/user/get/homedata?home_id=home-demo&user_id=user-demo" | cut -c1-300; echo ...
curl -s -X POST "$D/turnon?user_id=user-demo&device_id=dev-light"; echo
curl -s "$D/getstatus?user_id=user-demo&device_id=dev-light"; echo
curl -s "$G/user/needtoupdateapp"; echo
