#!/bin/bash
# Stops the local stand-ins that stubs/start.sh started.
for pid in /tmp/rendator-peer.pid /tmp/rendator-ranking.pid /tmp/stub-video.pid; do
  [ -f $pid ] && kill "$(cat $pid)" 2>/dev/null; rm -f $pid
done
sh "$(dirname "$0")/parse/stop.sh"
