#!/bin/bash
# Starts every local stand-in the app reaches in runs and tests (see README): the Parse backend,
# the speed-test peers, the ranking service and the video pages. stubs/stop.sh stops them.
set -e
S=$(cd "$(dirname "$0")" && pwd)
for part in parse peer ranking video; do bash "$S/$part/start.sh"; done
