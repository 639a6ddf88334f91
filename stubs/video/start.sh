#!/bin/sh
# Stands in for the video sites and media CDNs: starts video.js in the background on 127.0.0.1:8096 and waits until it answers.
cd "$(dirname "$0")"
P=/tmp/stub-video.pid
[ -f $P ] && kill -0 "$(cat $P)" 2>/dev/null && exit 0
nohup node video.js >/tmp/stub-video.log 2>&1 &
echo $! >$P
for i in $(seq 50); do curl -sf -o /dev/null http://127.0.0.1:8096/youtube && exit 0; sleep 0.2; done
echo "video stub did not start, see /tmp/stub-video.log" >&2; exit 1
