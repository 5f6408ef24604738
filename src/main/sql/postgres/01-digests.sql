-- Sample discharge data for org.mitre.e549.digests.Database (connects to database digests and
-- sets search_path to hcup). Invented values, all integers as the Java reads them (getInt).
--   getData():      SELECT age, dx, stratum, zip FROM discharges NATURAL JOIN hospitals
--                   (the two tables share exactly one column name: hosp_id)
--   getSmallData(): SELECT age, income, dx FROM discharges WHERE id = 40068
--                   (id is not unique: id 40068 has ten rows for the 4-cluster demo)

CREATE SCHEMA hcup;
SET search_path TO hcup;

CREATE TABLE hospitals (
    hosp_id  INTEGER PRIMARY KEY,
    stratum  INTEGER NOT NULL,
    zip      INTEGER NOT NULL
);

CREATE TABLE discharges (
    seq      SERIAL  PRIMARY KEY,
    id       INTEGER NOT NULL,
    hosp_id  INTEGER NOT NULL REFERENCES hospitals (hosp_id),
    age      INTEGER NOT NULL,
    income   INTEGER NOT NULL,
    dx       INTEGER NOT NULL
);

INSERT INTO hospitals (hosp_id, stratum, zip) VALUES
    (1, 1, 60601),
    (2, 2, 60614),
    (3, 3, 61801),
    (4, 2, 62701);

INSERT INTO discharges (id, hosp_id, age, income, dx) VALUES
    (40068, 1, 23, 2, 486),
    (40068, 1, 25, 2, 487),
    (40068, 2, 31, 3, 466),
    (40068, 2, 47, 3, 428),
    (40068, 3, 52, 4, 410),
    (40068, 3, 55, 4, 414),
    (40068, 4, 68, 1, 496),
    (40068, 4, 71, 1, 491),
    (40068, 1, 84, 2, 250),
    (40068, 2, 88, 1, 272),
    (40069, 1, 36, 3, 780),
    (40069, 3, 42, 2, 786),
    (40070, 2, 61, 4, 486),
    (40071, 4, 19, 1, 959),
    (40071, 3, 77, 2, 428);
