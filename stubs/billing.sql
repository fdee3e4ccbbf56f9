-- database of the stand-in billing server: its user and the contract table that
-- ContractUtils and the web login read
CREATE DATABASE IF NOT EXISTS billing CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'billing'@'localhost' IDENTIFIED BY 'billing';
GRANT ALL PRIVILEGES ON billing.* TO 'billing'@'localhost';
CREATE TABLE IF NOT EXISTS billing.contract (
  id int NOT NULL auto_increment,
  title varchar(150) NOT NULL UNIQUE,
  pswd varchar(100) NOT NULL default '',
  balance decimal(12,2) NOT NULL default 0,
  PRIMARY KEY (id)
);
