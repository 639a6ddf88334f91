#!/bin/sh
# Stand-in for the app's Parse backend, for local runs and tests: parse-server on its own
# PostgreSQL 15 cluster (127.0.0.1:5433, /tmp/rendator-pg), seeded with the app's targets and config.
# Parse: http://127.0.0.1:1337/parse, appId rendator, clientKey rendator-client, masterKey rendator-master.
set -e
S=$(cd "$(dirname "$0")" && pwd) PG=/usr/lib/postgresql/15/bin D=/tmp/rendator-pg W=/tmp/rendator-parse
U=http://127.0.0.1:1337/parse
[ -d "$S/node_modules/parse-server" ] || (cd "$S" && npm ci --no-audit --no-fund)
cd /tmp
pg() { runuser -u postgres -- "$PG/$@"; }
if [ ! -f $D/PG_VERSION ]; then
  mkdir -p $D && chown postgres: $D
  pg initdb -D $D -A trust -U postgres -E UTF8 --locale=C >/dev/null
fi
pg pg_ctl status -D $D >/dev/null ||
  pg pg_ctl start -w -D $D -l $D.log -o "-p 5433 -c listen_addresses=127.0.0.1 -k $D" >/dev/null
$PG/psql -qh 127.0.0.1 -p 5433 -U postgres -v ON_ERROR_STOP=1 <<'EOF'
select 'create role rendator login' where not exists (select from pg_roles where rolname='rendator')\gexec
select 'create database rendator owner rendator' where not exists (select from pg_database where datname='rendator')\gexec
EOF
if ! { [ -f $W.pid ] && kill -0 $(cat $W.pid) 2>/dev/null; }; then
  mkdir -p $W && cd $W
  PARSE_SERVER_APPLICATION_ID=rendator PARSE_SERVER_CLIENT_KEY=rendator-client \
  PARSE_SERVER_MASTER_KEY=rendator-master PARSE_SERVER_URL=$U PARSE_SERVER_HOST=127.0.0.1 \
  PARSE_SERVER_DATABASE_URI=postgres://rendator@127.0.0.1:5433/rendator \
  PARSE_SERVER_CLOUD=$S/cloud/main.js PARSE_SERVER_FILES_ADAPTER=@parse/fs-files-adapter \
  PARSE_SERVER_ALLOW_CLIENT_CLASS_CREATION=true PARSE_SERVER_FILE_UPLOAD_OPTIONS='{"enableForPublic":true}' \
  nohup node "$S/node_modules/parse-server/bin/parse-server" >$W.log 2>&1 &
  echo $! >$W.pid
fi
i=0; until curl -sf $U/health >/dev/null; do
  i=$((i+1)); [ $i -lt 120 ] || { tail $W.log; exit 1; }; sleep 0.5
done
c() { curl -sf -H X-Parse-Application-Id:rendator -H X-Parse-Master-Key:rendator-master -H Content-Type:application/json "$@"; }
# Targets of Target.initTargets' group (same names, types, ports), once.
if ! c "$U/classes/Target?limit=1" | grep -q objectId; then
  i=0 R=
  while IFS='|' read n t p; do
    R="$R${R:+,}{\"method\":\"POST\",\"path\":\"/parse/classes/Target\",\"body\":{\"name\":\"$n\",\"type\":$t,\"address\":\"127.0.0.1\",\"latencyPort\":$p,\"uploadPort\":$p,\"downloadPort\":$p,\"group\":0,\"order\":$i}}"
    i=$((i+1))
  done <<'EOF'
(PL) Example Server TCP|2|8888
(IT) Milano|1|8080
(IN) Kolkata|1|8080
(TR) Ankara|1|8008
(RU) Moscow|1|8080
(US) Albuquerque, NM|1|8080
(BR) Campo Bom|1|8080
EOF
  c -X POST -d "{\"requests\":[$R]}" $U/batch >/dev/null
fi
# Columns a test result may first get as null on an update (a finished test's end readings):
# PostgreSQL cannot make a column from a null, so they are declared, once per class.
F=
for f in Dbm GsmSignalStrength LteSignalStrength LteRsrp Lac Cid ConType ConState NetType PosAccuracy; do
  F="$F start$f end$f"
done
for k in BestTarget Composite Download Latency Streaming Upload Vkontakte WarmUp Youtube; do
  c -X POST -d '{}' $U/schemas/$k >/dev/null || true
  have=$(c $U/schemas/$k)
  for f in $F; do
    case "$have" in *"\"$f\""*) ;; *) c -X PUT -d '{"fields":{"'$f'":{"type":"Number"}}}' $U/schemas/$k >/dev/null;; esac
  done
done
V=http://127.0.0.1:8096
c -X PUT -d '{"params":{"warmUpUrl":"http://127.0.0.1:8888/testfile/100kb.bin","youtube":[".*","'$V'/youtube"],"vkontakte":[".*","'$V'/vkontakte"]}}' $U/config >/dev/null
echo "Parse ready at $U"
