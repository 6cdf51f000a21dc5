#!/bin/bash
# Installs (from Debian's packages) and starts the MariaDB server the project runs on:
# loopback 127.0.0.1:3306, own data directory (ROI_DB_DIR, default /tmp/roi-mariadb),
# lower_case_table_names=1, InnoDB; database roi, user roi/roi. Safe to run again.
# With "--fresh NAME" it also drops and creates the empty database NAME (roi_*) for the tests.
set -euo pipefail

DB_DIR="${ROI_DB_DIR:-/tmp/roi-mariadb}"
DATA_DIR="$DB_DIR/data"
SOCKET="$DB_DIR/mysqld.sock"
PID_FILE="$DB_DIR/mysqld.pid"
LOG_FILE="$DB_DIR/mysqld.log"
CNF="$DB_DIR/my.cnf"

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1 \
	&& [ ! -x /usr/sbin/mariadbd ] && [ ! -x /usr/sbin/mysqld ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update
	apt-get install -y mariadb-server mariadb-client
	# the package may start its own server on the default socket/port; this one runs on its own
	service mariadb stop >/dev/null 2>&1 || true
fi

SERVER="$(command -v mariadbd || command -v mysqld || echo /usr/sbin/mariadbd)"
CLIENT="$(command -v mariadb || command -v mysql)"
INSTALL_DB="$(command -v mariadb-install-db || command -v mysql_install_db)"

mkdir -p "$DATA_DIR"
cat > "$CNF" <<EOF
[mysqld]
user=root
datadir=$DATA_DIR
socket=$SOCKET
pid-file=$PID_FILE
log-error=$LOG_FILE
bind-address=127.0.0.1
port=3306
lower_case_table_names=1
default-storage-engine=InnoDB
character-set-server=utf8mb4
collation-server=utf8mb4_general_ci
max_allowed_packet=256M
EOF

answering() {
	"$CLIENT" --protocol=socket -S "$SOCKET" -uroot -e "select 1" >/dev/null 2>&1
}

if [ -z "$(ls -A "$DATA_DIR")" ]; then
	"$INSTALL_DB" --defaults-file="$CNF" --user=root --datadir="$DATA_DIR" \
		--auth-root-authentication-method=normal --skip-test-db >/dev/null
fi

if ! answering; then
	nohup "$SERVER" --defaults-file="$CNF" --user=root >/dev/null 2>&1 &
	for _ in $(seq 1 60); do
		answering && break
		sleep 1
	done
	answering || { echo "MariaDB did not start, see $LOG_FILE" >&2; tail -20 "$LOG_FILE" >&2 || true; exit 1; }
fi

"$CLIENT" --protocol=socket -S "$SOCKET" -uroot <<'EOF'
CREATE DATABASE IF NOT EXISTS roi CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'roi'@'127.0.0.1' IDENTIFIED BY 'roi';
CREATE USER IF NOT EXISTS 'roi'@'localhost' IDENTIFIED BY 'roi';
GRANT ALL PRIVILEGES ON `roi%`.* TO 'roi'@'127.0.0.1';
GRANT ALL PRIVILEGES ON `roi%`.* TO 'roi'@'localhost';
FLUSH PRIVILEGES;
EOF
if [ "${1:-}" = "--fresh" ]; then
	"$CLIENT" --protocol=socket -S "$SOCKET" -uroot -e "DROP DATABASE IF EXISTS \`$2\`; CREATE DATABASE \`$2\` CHARACTER SET utf8mb4;"
fi
echo "MariaDB answers on 127.0.0.1:3306 (data: $DATA_DIR)"
