#!/bin/sh
# Stand-in for the app's Parse backend, for local runs and tests: stops what start.sh started.
W=/tmp/rendator-parse.pid
if [ -f $W ] && P=$(cat $W) && kill $P 2>/dev/null; then
  while kill -0 $P 2>/dev/null; do sleep 0.2; done
fi
rm -f $W
cd /tmp && runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl stop -D /tmp/rendator-pg -m fast >/dev/null 2>&1
exit 0
