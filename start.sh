#!/usr/bin/env bash
# Starts the backend stand-in on this machine, then the app under Robolectric pointed at it (see README.md).
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8090}
java stubs/backend/fzbackend/Api3Server.java "$port" stubs/backend/data.json &
backend=$!
trap 'kill $backend' EXIT
sleep 3
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dfz.api.url="http://127.0.0.1:$port/api-3.php"
