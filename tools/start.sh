#!/usr/bin/env bash
# Starts the app here: the stand-in server from stubs/ on 127.0.0.1:PORT (default 8787), then
# MainActivity under Robolectric with the server URL setting pointed at it; prints the home screen.
# A folder given as the second argument is put on the device's storage, as the books found there.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${1:-8787}
java stubs/StubServer.java "$port" &
server=$!
trap 'kill $server' EXIT
until (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null; do sleep 0.5; done
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dserver.url="http://127.0.0.1:$port/" ${2:+-Dbooks="$(realpath "$2")"}
