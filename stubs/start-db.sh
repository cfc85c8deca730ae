#!/usr/bin/env bash
# Stand-in, not the real thing: starts the PostgreSQL server that stands in for the card system's
# Oracle database (see README), creates the database and role that
# src/main/resources/application.properties names, and loads stubs/schema.sql afresh.
# Settings: STANDIN_PORT (5432, as in application.properties), STANDIN_DIR (the cluster's folder).
# As root the server runs as the postgres user. Returns once the server answers.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
props="$here/../src/main/resources/application.properties"
prop() { sed -n "s/^$1=//p" "$props"; }
db=$(prop spring.datasource.url | sed 's|.*/||')
user=$(prop spring.datasource.username)
password=$(prop spring.datasource.password)
port=${STANDIN_PORT:-5432}
dir=${STANDIN_DIR:-/tmp/api_oc-standin-$port}
bin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
PATH="${bin:+$bin:}$PATH"

as_server() {
    if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}
if [ ! -s "$dir/PG_VERSION" ]; then
    mkdir -p "$dir"
    [ "$(id -u)" = 0 ] && chown postgres: "$dir"
    as_server initdb -D "$dir" -U postgres -A trust >/dev/null
fi
if ! as_server pg_ctl -D "$dir" status >/dev/null 2>&1; then
    as_server pg_ctl -D "$dir" -l "$dir/server.log" -w \
        -o "-p $port -k $dir -c listen_addresses=localhost" start >/dev/null
fi

sql() { PGOPTIONS="-c client_min_messages=warning" psql -X -q -v ON_ERROR_STOP=1 -h localhost -p "$port" "$@"; }
sql -U postgres -d postgres <<SQL
DO \$\$ BEGIN
    IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = '$user') THEN
        CREATE ROLE $user LOGIN PASSWORD '$password';
    END IF;
END \$\$;
DROP DATABASE IF EXISTS $db WITH (FORCE);
CREATE DATABASE $db OWNER $user;
SQL
sql -U "$user" -d "$db" < "$here/schema.sql"
echo "stand-in database $db is up on localhost:$port"
