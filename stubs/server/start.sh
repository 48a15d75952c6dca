#!/usr/bin/env bash
# Starts the stand-in for the app's server (which can't be had) on 127.0.0.1:80 and :443, once:
# if the server of run/server.pid is alive and answers, nothing is done. Makes run/ with the
# certificate for every host in ../hosts and the Java trust store run/truststore.p12 (changeit).
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p run

answers() {
	python3 - <<'PY' 2>/dev/null
import urllib.request
opener = urllib.request.build_opener(urllib.request.ProxyHandler({}))
opener.open('http://127.0.0.1:80/admin/index.php?c=api_common&m=check_version', timeout=2).read()
PY
}
alive() { [ -f run/server.pid ] && grep -q server.py "/proc/$(cat run/server.pid)/cmdline" 2>/dev/null; }

if alive && answers; then
	exit 0
fi
if alive; then
	kill "$(cat run/server.pid)" 2>/dev/null || true
	sleep 1
fi
rm -f run/server.pid
if answers; then
	echo "something else answers on 127.0.0.1:80 (no stand-in server of run/server.pid): stop it first" >&2
	exit 1
fi

if [ ! -f run/server.crt ] || [ ! -f run/truststore.p12 ] || [ ../hosts -nt run/server.crt ]; then
	san="IP:127.0.0.1$(awk '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) printf ",DNS:%s", $i }' ../hosts)"
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=galsara stand-in server" \
		-addext "subjectAltName=$san" -keyout run/server.key -out run/server.crt 2>/dev/null
	rm -f run/truststore.p12
	keytool -importcert -noprompt -storetype PKCS12 -keystore run/truststore.p12 -storepass changeit \
		-alias galsara-stand-in -file run/server.crt >/dev/null 2>&1
fi

nohup python3 server.py < /dev/null >> run/server.log 2>&1 &
echo $! > run/server.pid
for _ in $(seq 50); do
	if answers; then
		echo "stand-in server running (pid $(cat run/server.pid)), log: stubs/server/run/server.log"
		exit 0
	fi
	if ! alive; then
		break
	fi
	sleep 0.2
done
echo "stand-in server did not start; end of stubs/server/run/server.log:" >&2
tail -n 20 run/server.log >&2
exit 1
