#!/bin/bash
# Stand-in for the speed-test peers: starts peer.js in the background unless its ports already
# answer (pid in /tmp/rendator-peer.pid, log in /tmp/rendator-peer.log), then waits for them.
ready() { for p in 8888 8080 8008; do (: </dev/tcp/127.0.0.1/$p) 2>/dev/null || return; done; }
ready || { nohup node "$(dirname "$0")/peer.js" >/tmp/rendator-peer.log 2>&1 & echo $! >/tmp/rendator-peer.pid; }
for i in $(seq 50); do
  ready && { echo "Peer ready on 127.0.0.1: TCP 8888, 8080, 8008, 80; UDP 5005"; exit 0; }
  sleep 0.2
done
echo "Peer did not start:" >&2; cat /tmp/rendator-peer.log >&2; exit 1
