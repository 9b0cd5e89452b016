#!/usr/bin/env bash
# Starts the content server (stand-in for the app's CouchDB): pouchdb-server in memory on
# 127.0.0.1:5984 in the background (installed with npm ci when missing), waits until it answers,
# then seeds it from seed.json. A server that this script started earlier is stopped first;
# one on the port that it did not start is reused and seeded anew. `start.sh stop` only stops.
set -euo pipefail
cd "$(dirname "$0")"
HOST=127.0.0.1
PORT=5984
URL="http://$HOST:$PORT"
RUN_DIR="${TMPDIR:-/tmp}/radiob-content-server"
PID_FILE="$RUN_DIR/pid"

stop() {
  [ -f "$PID_FILE" ] || return 0
  local pid
  pid="$(cat "$PID_FILE")"
  rm -f "$PID_FILE"
  grep -qs pouchdb-server "/proc/$pid/cmdline" || return 0
  kill "$pid"
  for _ in $(seq 50); do curl -s -o /dev/null "$URL/" || return 0; sleep 0.1; done
}

stop
[ "${1:-}" = "stop" ] && exit 0

if curl -s "$URL/" | grep -q '"express-pouchdb"'; then
  echo "content server: reusing the pouchdb-server already on $URL"
elif curl -s -o /dev/null "$URL/"; then
  echo "content server: port $PORT is taken by another server" >&2
  exit 1
else
  [ -x node_modules/.bin/pouchdb-server ] || npm ci --no-audit --no-fund
  mkdir -p "$RUN_DIR"
  # it writes its config.json and log.txt into the folder it runs in
  (cd "$RUN_DIR" && exec "$OLDPWD/node_modules/.bin/pouchdb-server" --in-memory --host "$HOST" --port "$PORT" \
    --no-color > "$RUN_DIR/server.log" 2>&1) &
  echo $! > "$PID_FILE"
  for _ in $(seq 100); do curl -s -o /dev/null "$URL/" && break; sleep 0.2; done
  curl -s -o /dev/null "$URL/" || { echo "content server did not start; see $RUN_DIR/server.log" >&2; exit 1; }
fi
node seed.js "$URL"
echo "content server: $URL"
