-- Database, user and boxes of the sms library: mariadb -u root < sql/sms.sql
CREATE DATABASE IF NOT EXISTS sms CHARACTER SET utf8mb4;
-- JDBC comes over TCP; under skip-name-resolve that is 127.0.0.1, not localhost
CREATE USER IF NOT EXISTS 'sms'@'localhost' IDENTIFIED BY 'sms';
CREATE USER IF NOT EXISTS 'sms'@'127.0.0.1' IDENTIFIED BY 'sms';
GRANT ALL PRIVILEGES ON sms.* TO 'sms'@'localhost';
GRANT ALL PRIVILEGES ON sms.* TO 'sms'@'127.0.0.1';
USE sms;
-- outbox, filled by SendMessage.doSend
CREATE TABLE IF NOT EXISTS sms_boxsending (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  appid VARCHAR(32),
  content VARCHAR(1000),
  inserttime DATETIME,
  receiver VARCHAR(64),
  sender VARCHAR(64),
  sendtime DATETIME
);
-- sent and failed boxes, filled by the SMS gateway
CREATE TABLE IF NOT EXISTS sms_boxsended LIKE sms_boxsending;
CREATE TABLE IF NOT EXISTS sms_boxsendedfail LIKE sms_boxsending;
-- target of SQLHelper.main
CREATE TABLE IF NOT EXISTS user_tab (
  appid VARCHAR(32),
  content VARCHAR(1000),
  inserttime DATETIME,
  inserttimeEnd DATETIME,
  receiver VARCHAR(64),
  sender VARCHAR(64),
  sendtime DATETIME
);
