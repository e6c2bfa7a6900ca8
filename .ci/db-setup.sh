# MariaDB for the ABox tests: install when missing, start, create the JDBC user.
# Sourced by .ci/run; the user and password are SQLDealer's defaults (db.user/DB_USER, db.password/DB_PASSWORD).
if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	service mariadb start || (mysqld_safe >/dev/null 2>&1 &)
	for i in $(seq 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE USER IF NOT EXISTS '${DB_USER:-rewriter}'@'localhost' IDENTIFIED BY '${DB_PASSWORD:-rewriter}';
GRANT ALL PRIVILEGES ON *.* TO '${DB_USER:-rewriter}'@'localhost'; FLUSH PRIVILEGES;"
