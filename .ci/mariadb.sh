#!/bin/sh
# Installs and starts MariaDB (Debian package), then creates the database and user that the
# storage tests use (HTX_MARIADB_* defaults: htx/htx on 127.0.0.1:3306, database htx_test).
set -e
if ! dpkg -s mariadb-server >/dev/null 2>&1; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
service mariadb start
mysql -e "CREATE DATABASE IF NOT EXISTS htx_test; CREATE USER IF NOT EXISTS 'htx'@'localhost' IDENTIFIED BY 'htx'; CREATE USER IF NOT EXISTS 'htx'@'127.0.0.1' IDENTIFIED BY 'htx'; GRANT ALL ON htx_test.* TO 'htx'@'localhost'; GRANT ALL ON htx_test.* TO 'htx'@'127.0.0.1';"
