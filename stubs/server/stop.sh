#!/usr/bin/env bash
# Stops the stand-in for the app's server started by start.sh (no error when it is not running).
cd "$(dirname "$0")"
if [ -f run/server.pid ]; then
	pid=$(cat run/server.pid)
	if grep -q server.py "/proc/$pid/cmdline" 2>/dev/null; then
		kill "$pid" 2>/dev/null
		for _ in $(seq 25); do
			kill -0 "$pid" 2>/dev/null || break
			sleep 0.2
		done
	fi
	rm -f run/server.pid
fi
exit 0
