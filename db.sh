#!/usr/bin/env bash
# Starts Debian's PostgreSQL (cluster 15/main), makes the user and the database that Main names,
# and loads src/main/schema.sql. Safe to run again: it keeps what the database holds.
set -euo pipefail
cd "$(dirname "$0")"
DB_NAME=${DB_NAME:-playground}
DB_USER=${DB_USER:-db_user}
DB_PASSWORD=${DB_PASSWORD:-cinema}
pg_lsclusters -h 15 main | grep -q online || pg_ctlcluster 15 main start
as_postgres() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtA $*"; }
[ "$(as_postgres "-c \"SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'\"")" = 1 ] ||
  as_postgres "-c \"CREATE USER $DB_USER PASSWORD '$DB_PASSWORD'\""
[ "$(as_postgres "-c \"SELECT 1 FROM pg_database WHERE datname='$DB_NAME'\"")" = 1 ] ||
  as_postgres "-c \"CREATE DATABASE $DB_NAME OWNER $DB_USER\""
PGPASSWORD=$DB_PASSWORD PGOPTIONS='-c client_min_messages=warning' psql -v ON_ERROR_STOP=1 -q -h localhost -U "$DB_USER" -d "$DB_NAME" -f src/main/schema.sql
