#!/usr/bin/env bash
# Runs the app's tests, or starts the app, against stand-ins for the vendor's servers on this
# machine: prosody (stubs/prosody.cfg.lua) as the XMPP server on port 5222 and stubs/StubServer.java
# as the HTTP API on port 80 and the MVP command bot, both fed from stubs/data.tsv. It installs the
# Debian packages that a new machine lacks, registers the table's users with prosody, starts both
# servers, waits until they answer, runs Maven and stops the servers again on any exit.
# Usage: bash build/run.sh test
#        bash build/run.sh start [seconds] [username] [password]
set -euo pipefail
cd "$(dirname "$0")/.."

mode=${1:-}
case $mode in
  test|start) ;;
  *) echo "usage: bash build/run.sh test | start [seconds] [username] [password]" >&2; exit 2 ;;
esac

sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
if ! command -v aapt >/dev/null || ! command -v prosody >/dev/null \
    || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  $sudo apt-get update
  $sudo env DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res prosody
  # Debian may start its own prosody service on 5222; ours needs the port.
  $sudo service prosody stop >/dev/null 2>&1 || true
fi

mkdir -p target
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/stub.classpath -Dmdep.includeScope=compile

cfg=$PWD/stubs/prosody.cfg.lua
pdir=target/prosody  # pid file, data and log, as stubs/prosody.cfg.lua names them
stub_log=target/stub.log

# Stops a server of an earlier run, or of this one, given its pid file and a word of its command line.
stop() {
  local pidfile=$1 word=$2 pid i
  [ -f "$pidfile" ] || return 0
  pid=$(cat "$pidfile")
  if [ -n "$pid" ] && grep -qa "$word" "/proc/$pid/cmdline" 2>/dev/null; then
    kill "$pid" 2>/dev/null || true
    for i in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
    kill -9 "$pid" 2>/dev/null || true
  fi
  rm -f "$pidfile"
}
cleanup() {
  stop target/stub.pid StubServer
  stop target/prosody.pid prosody
  stop "$pdir/prosody.pid" prosody  # the one prosody writes itself
}
trap cleanup EXIT
trap 'exit 130' INT
trap 'exit 143' TERM
cleanup

# A fresh data folder with the table's users and the bot account.
rm -rf "$pdir" && mkdir -p "$pdir/data"
awk -F'\t' '$1 == "user" || $1 == "bot" { print $2 "\t" $3 }' stubs/data.tsv |
  while IFS=$'\t' read -r name password; do
    prosodyctl --config "$cfg" register "$name" localhost "$password"
  done

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
for port in 5222 80; do
  if answers $port; then echo "port $port is taken by another program; stop it first" >&2; exit 1; fi
done

SECONDS=0
prosody --config "$cfg" >>"$pdir/prosody.log" 2>&1 &
echo $! > target/prosody.pid
java -cp "$(cat target/stub.classpath)" stubs/StubServer.java stubs/data.tsv >"$stub_log" 2>&1 &
echo $! > target/stub.pid

ready=
for i in $(seq 120); do
  if answers 5222 && answers 80 && grep -q '^stub server ready$' "$stub_log"; then ready=1; break; fi
  kill -0 "$(cat target/prosody.pid)" 2>/dev/null && kill -0 "$(cat target/stub.pid)" 2>/dev/null || break
  sleep 0.5
done
if [ -z "$ready" ]; then
  echo "the stub servers did not come up; their logs:" >&2
  cat "$pdir/prosody.log" "$stub_log" >&2
  exit 1
fi
echo "prosody and the stub server are up (after $SECONDS s)"

status=0
if [ "$mode" = test ]; then
  mvn -B test || status=$?
else
  mvn -B -q test -Dtest=videochat.Launcher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dlauncher.seconds="${2:-10}" -Dlauncher.username="${3:-}" -Dlauncher.password="${4:-}" || status=$?
fi
exit $status
