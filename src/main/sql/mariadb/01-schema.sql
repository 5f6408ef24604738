-- The lineage store (MariaDB database implus). bin/setup-db loads this before the data files.

CREATE TABLE plus_actor (
  aid VARCHAR(255) PRIMARY KEY,
  name VARCHAR(1024)
);

-- Every stored object; believability is added by DB's patch at start-up.
CREATE TABLE plus_object (
  oid VARCHAR(255) PRIMARY KEY,
  name VARCHAR(2048),
  type VARCHAR(64),
  subtype VARCHAR(64),
  owner_aid VARCHAR(255),
  created BIGINT,
  uncertainty FLOAT,
  sgf VARCHAR(2048),
  INDEX (owner_aid),
  INDEX (name(255))
);

CREATE TABLE plus_object_privilege (
  oid VARCHAR(255),
  pid VARCHAR(255),
  PRIMARY KEY (oid, pid)
);

CREATE TABLE plus_metadata (
  oid VARCHAR(255),
  name VARCHAR(255),
  value TEXT,
  INDEX (oid)
);

CREATE TABLE plus_edge (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  from_oid VARCHAR(255),
  to_oid VARCHAR(255),
  workflow VARCHAR(255),
  type VARCHAR(255),
  INDEX (from_oid),
  INDEX (to_oid)
);

CREATE TABLE plus_data_detail_string (
  oid VARCHAR(255) PRIMARY KEY,
  content LONGTEXT
);

CREATE TABLE plus_data_detail_relational (
  oid VARCHAR(255) PRIMARY KEY,
  table_name VARCHAR(255),
  key_field VARCHAR(255),
  key_value VARCHAR(255),
  sql_text TEXT
);

CREATE TABLE plus_data_detail_fileimage (
  oid VARCHAR(255) PRIMARY KEY,
  path VARCHAR(2048)
);

CREATE TABLE plus_workflow (
  oid VARCHAR(255) PRIMARY KEY,
  when_start VARCHAR(255),
  when_end VARCHAR(255)
);

CREATE TABLE plus_activity (
  oid VARCHAR(255) PRIMARY KEY,
  inputs INT,
  outputs INT,
  description TEXT
);

CREATE TABLE plus_invocation (
  oid VARCHAR(255) PRIMARY KEY,
  workflow VARCHAR(255),
  activity VARCHAR(255)
);

CREATE TABLE plus_invocation_param (
  oid VARCHAR(255),
  direction VARCHAR(8),
  name VARCHAR(255),
  target_oid VARCHAR(255),
  INDEX (oid)
);

CREATE TABLE plus_privilege (
  pid VARCHAR(255) PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(1024)
);

CREATE TABLE plus_privilege_ordering (
  pid_dominates VARCHAR(255),
  pid_dominated VARCHAR(255),
  PRIMARY KEY (pid_dominates, pid_dominated)
);

CREATE SEQUENCE guid_sequence;

-- The column catalogue of this database, under the names PLUSTuple reads.
CREATE VIEW USER_TAB_COLUMNS AS
  SELECT UPPER(TABLE_NAME) AS TABLE_NAME, UPPER(COLUMN_NAME) AS COLUMN_NAME,
         UPPER(DATA_TYPE) AS DATA_TYPE, CHARACTER_MAXIMUM_LENGTH AS DATA_LENGTH,
         IF(IS_NULLABLE = 'YES', 'Y', 'N') AS NULLABLE, ORDINAL_POSITION AS COLUMN_ID
  FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE();

INSERT INTO plus_privilege VALUES
  ('urn:uuid:implus:111111111111111111111111111111111111', 'GOD', 'Sees everything'),
  ('urn:uuid:implus:000000000000000000000000000000000014', 'NATIONAL_SECURITY', 'National security'),
  ('urn:uuid:implus:000000000000000000000000000000000013', 'PRIVATE_MEDICAL', 'Private medical records'),
  ('urn:uuid:implus:000000000000000000000000000000000011', 'EMERGENCY_HIGH', 'Emergency response, high'),
  ('urn:uuid:implus:000000000000000000000000000000000012', 'EMERGENCY_LOW', 'Emergency response, low'),
  ('urn:uuid:implus:000000000000000000000000000000000015', 'PUBLIC', 'The public'),
  ('urn:uuid:implus:000000000000000000000000000000000000', 'Security Level 0', 'Security Level 0'),
  ('urn:uuid:implus:000000000000000000000000000000000001', 'Security Level 1', 'Security Level 1'),
  ('urn:uuid:implus:000000000000000000000000000000000002', 'Security Level 2', 'Security Level 2'),
  ('urn:uuid:implus:000000000000000000000000000000000003', 'Security Level 3', 'Security Level 3'),
  ('urn:uuid:implus:000000000000000000000000000000000004', 'Security Level 4', 'Security Level 4'),
  ('urn:uuid:implus:000000000000000000000000000000000005', 'Security Level 5', 'Security Level 5'),
  ('urn:uuid:implus:000000000000000000000000000000000006', 'Security Level 6', 'Security Level 6'),
  ('urn:uuid:implus:000000000000000000000000000000000007', 'Security Level 7', 'Security Level 7'),
  ('urn:uuid:implus:000000000000000000000000000000000008', 'Security Level 8', 'Security Level 8'),
  ('urn:uuid:implus:000000000000000000000000000000000009', 'Security Level 9', 'Security Level 9'),
  ('urn:uuid:implus:000000000000000000000000000000000010', 'Security Level 10', 'Security Level 10');

-- GOD over the two chains: the named classes down to PUBLIC, and level n over level n-1.
INSERT INTO plus_privilege_ordering VALUES
  ('urn:uuid:implus:111111111111111111111111111111111111', 'urn:uuid:implus:000000000000000000000000000000000014'),
  ('urn:uuid:implus:111111111111111111111111111111111111', 'urn:uuid:implus:000000000000000000000000000000000010'),
  ('urn:uuid:implus:000000000000000000000000000000000014', 'urn:uuid:implus:000000000000000000000000000000000013'),
  ('urn:uuid:implus:000000000000000000000000000000000013', 'urn:uuid:implus:000000000000000000000000000000000011'),
  ('urn:uuid:implus:000000000000000000000000000000000011', 'urn:uuid:implus:000000000000000000000000000000000012'),
  ('urn:uuid:implus:000000000000000000000000000000000012', 'urn:uuid:implus:000000000000000000000000000000000015'),
  ('urn:uuid:implus:000000000000000000000000000000000010', 'urn:uuid:implus:000000000000000000000000000000000009'),
  ('urn:uuid:implus:000000000000000000000000000000000009', 'urn:uuid:implus:000000000000000000000000000000000008'),
  ('urn:uuid:implus:000000000000000000000000000000000008', 'urn:uuid:implus:000000000000000000000000000000000007'),
  ('urn:uuid:implus:000000000000000000000000000000000007', 'urn:uuid:implus:000000000000000000000000000000000006'),
  ('urn:uuid:implus:000000000000000000000000000000000006', 'urn:uuid:implus:000000000000000000000000000000000005'),
  ('urn:uuid:implus:000000000000000000000000000000000005', 'urn:uuid:implus:000000000000000000000000000000000004'),
  ('urn:uuid:implus:000000000000000000000000000000000004', 'urn:uuid:implus:000000000000000000000000000000000003'),
  ('urn:uuid:implus:000000000000000000000000000000000003', 'urn:uuid:implus:000000000000000000000000000000000002'),
  ('urn:uuid:implus:000000000000000000000000000000000002', 'urn:uuid:implus:000000000000000000000000000000000001'),
  ('urn:uuid:implus:000000000000000000000000000000000001', 'urn:uuid:implus:000000000000000000000000000000000000');
