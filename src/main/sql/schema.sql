-- The database of the JavaInfo web service. Load it as MariaDB's root:
--   sudo mariadb < src/main/sql/schema.sql
CREATE DATABASE IF NOT EXISTS infodb CHARACTER SET utf8mb4;

-- One row per property of an upload, one JPREF per upload.
CREATE TABLE IF NOT EXISTS infodb.JAVAINFOPROPS (
  JPREF      VARCHAR(36)  NOT NULL,
  JPPROPERTY VARCHAR(255) NOT NULL,
  JPVALUE    TEXT,
  PRIMARY KEY (JPREF, JPPROPERTY),
  KEY JPPROPERTY_JPREF (JPPROPERTY, JPREF)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The user and password that JavaInfoSettings connects with, over TCP from this machine.
CREATE USER IF NOT EXISTS 'javainfo'@'localhost' IDENTIFIED BY 'CHANGE_ME';
CREATE USER IF NOT EXISTS 'javainfo'@'127.0.0.1' IDENTIFIED BY 'CHANGE_ME';
CREATE USER IF NOT EXISTS 'javainfo'@'::1' IDENTIFIED BY 'CHANGE_ME';
GRANT SELECT, INSERT ON infodb.* TO 'javainfo'@'localhost', 'javainfo'@'127.0.0.1', 'javainfo'@'::1';
