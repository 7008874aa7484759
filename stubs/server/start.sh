#!/bin/sh
# Starts stubs/server/StubServer.java in the background and waits until it is ready; does nothing
# when its port is already served. Port as $1 (443 by default). Stop: kill "$(cat target/stub-server.pid)".
cd "$(dirname "$0")/../.." || exit 1
mkdir -p target
PORT="${1:-443}"
java stubs/server/StubServer.java "$PORT" >> target/stub-server.log 2>&1 &
JAVA_PID=$!
i=0
while :; do
  if ! kill -0 "$JAVA_PID" 2>/dev/null; then
    wait "$JAVA_PID"; rc=$?                      # exit 0: the port was already served
    [ $rc -eq 0 ] && { echo "stub server already running on port $PORT"; exit 0; }
    echo "stub server failed ($rc); see target/stub-server.log"; exit 1
  fi
  [ -f target/stub-server.ready ] && [ "$(cat target/stub-server.pid 2>/dev/null)" = "$JAVA_PID" ] && break
  i=$((i + 1)); [ $i -gt 120 ] && { echo "stub server not ready after 60 s; see target/stub-server.log"; exit 1; }
  sleep 0.5
done
echo "stub server ready on port $PORT (pid $JAVA_PID)"
