#!/bin/bash
# Stand-in for the ranking service: starts ranking.js in the background unless port 8095 already
# answers (pid in /tmp/rendator-ranking.pid, log in /tmp/rendator-ranking.log), then waits for it.
ready() { (: </dev/tcp/127.0.0.1/8095) 2>/dev/null; }
ready || { nohup node "$(dirname "$0")/ranking.js" >/tmp/rendator-ranking.log 2>&1 & echo $! >/tmp/rendator-ranking.pid; }
for i in $(seq 50); do
  ready && { echo "Ranking ready at http://127.0.0.1:8095"; exit 0; }
  sleep 0.2
done
echo "Ranking did not start:" >&2; cat /tmp/rendator-ranking.log >&2; exit 1
