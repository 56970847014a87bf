#!/usr/bin/env bash
# Starts the program on this machine against the local MariaDB (127.0.0.1:3306, administered as root
# with an empty password). Where they are missing, it creates the program's database from the shipped
# schema, the stand-in of the maker's global database (stubs/global-db) and a database user for the
# program, and writes the ./data settings that DatabaseProperties reads. Then it builds the program and
# runs Main, under Xvfb when there is no display. With --stand-ins it runs Main behind
# standin.LocalServers, which first starts the stand-ins of the outside servers (stubs/standin) in the
# same JVM and points the program's settings at them.
set -euo pipefail
cd "$(dirname "$0")"

DB_HOST=${DB_HOST:-127.0.0.1}
DB_PORT=${DB_PORT:-3306}
LOCAL_DB=${LOCAL_DB:-pos}
GLOBAL_DB=hellasbae_system   # the name some of the program's SQL names outright
APP_USER=${APP_USER:-pos}
PROPS=./data/hb.properties
sql() { mariadb -uroot -h"$DB_HOST" -P"$DB_PORT" "$@"; }

mkdir -p ./data ./logs
if [ ! -f "$PROPS" ]; then
    pw=$(head -c 18 /dev/urandom | base64 | tr -dc 'A-Za-z0-9' | head -c 20)
    cat > "$PROPS" <<PROPS_END
pos_database_ip=$DB_HOST:$DB_PORT
pos_database_schema=$LOCAL_DB
pos_database_username=$APP_USER
pos_database_password=$pw
global_database_ip=$DB_HOST:$DB_PORT
global_database_schema=$GLOBAL_DB
global_database_username=$APP_USER
global_database_password=$pw
PROPS_END
fi
prop() { sed -n "s/^$1=//p" "$PROPS" | head -n 1; }
LOCAL_DB=$(prop pos_database_schema)
APP_USER=$(prop pos_database_username)
APP_PW=$(prop pos_database_password)
GLOBAL_DB=$(prop global_database_schema)

exists() { [ -n "$(sql -N -e "SHOW DATABASES LIKE '$1'")" ]; }
if ! exists "$LOCAL_DB"; then
    sql -e "CREATE DATABASE \`$LOCAL_DB\`"
    sql "$LOCAL_DB" < src/main/resources/database/schema.sql
fi
if ! exists "$GLOBAL_DB"; then
    sql -e "CREATE DATABASE \`$GLOBAL_DB\`"
    sql "$GLOBAL_DB" < stubs/global-db/schema.sql
    # the global properties that name the global database itself (group MASTER_DB) get this install's address and login
    sql "$GLOBAL_DB" -e "UPDATE properties SET value = CASE name WHEN 'master_db_ip' THEN '$(prop global_database_ip)'
            WHEN 'master_db_schema' THEN '$GLOBAL_DB' WHEN 'master_db_username' THEN '$(prop global_database_username)'
            ELSE '$(prop global_database_password)' END WHERE groupName = 'MASTER_DB'"
fi
for h in localhost 127.0.0.1; do
    sql -e "CREATE USER IF NOT EXISTS '$APP_USER'@'$h' IDENTIFIED BY '$APP_PW';
            GRANT ALL ON \`$LOCAL_DB\`.* TO '$APP_USER'@'$h'; GRANT ALL ON \`$GLOBAL_DB\`.* TO '$APP_USER'@'$h';
            GRANT SELECT ON mysql.proc TO '$APP_USER'@'$h'"
done

mvn -B -q -Dmaven.test.skip=true package dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
main=com.solvitor.smoke.pos.aaaMainMethods.Main
if [ "${1:-}" = "--stand-ins" ]; then
    main=standin.LocalServers
    shift
fi
run=(java -cp "target/classes:$(cat target/classpath.txt)" "$main" "$@")
if [ -z "${DISPLAY:-}" ]; then
    exec xvfb-run -a "${run[@]}"
fi
exec "${run[@]}"
