#!/usr/bin/env bash
# Installs Debian's MariaDB server when it is missing, starts it when it is not running and loads
# billing.sql, the stand-in billing server's database; running it again does no harm.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null && ! [ -x /usr/sbin/mariadbd ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null || (/usr/bin/mysqld_safe >/dev/null 2>&1 &)
fi
for i in $(seq 60); do
  mariadb-admin ping >/dev/null 2>&1 && break
  sleep 1
done
mariadb < billing.sql
