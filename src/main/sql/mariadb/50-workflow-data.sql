-- Data tables that the demonstration workflows (org.mitre.implus.workflows) and
-- org.mitre.e549.digests.GenerateHistograms query. Invented sample values, a few rows each:
-- PLUSTable and PLUSTuple fail on an empty result.
-- Table names keep the exact spelling of the Java SQL (MariaDB table names are case-sensitive
-- on Linux). Tables read through PLUSTuple(table, "obsid", value) have obsid as primary key.

-- EPNRWorkflow / PreCompositionWorkflow: "SELECT * from patient_data order by diagnosis desc".
-- Column 1 (age) and column 3 (zip) are numbers: the digest surrogate's distance function
-- (GenericDigestDistanceFunction) reads them with getLong(1) and getLong(3). Only numbers and
-- strings, the kinds of column a digest's histograms draw.
CREATE TABLE patient_data (
    age        INT          NOT NULL,
    diagnosis  VARCHAR(64)  NOT NULL,
    zip        INT          NOT NULL,
    patient_id INT          NOT NULL PRIMARY KEY,
    sex        CHAR(1)      NOT NULL
);
INSERT INTO patient_data (age, diagnosis, zip, patient_id, sex) VALUES
    (34, 'Influenza A (H1N1)',    60601, 1001, 'F'),
    (8,  'Influenza A (H1N1)',    60614, 1002, 'M'),
    (61, 'Pneumonia',             60640, 1003, 'M'),
    (27, 'Acute bronchitis',      60622, 1004, 'F'),
    (45, 'Influenza, unspecified', 60657, 1005, 'M'),
    (72, 'Pneumonia',             60615, 1006, 'F');

-- EPNRWorkflow / PreCompositionWorkflow: "SELECT * from supplies_stockpile order by location desc".
CREATE TABLE supplies_stockpile (
    item_id      INT          NOT NULL PRIMARY KEY,
    item         VARCHAR(64)  NOT NULL,
    location     VARCHAR(64)  NOT NULL,
    quantity     INT          NOT NULL,
    unit         VARCHAR(16)  NOT NULL,
    last_updated DATE         NOT NULL
);
INSERT INTO supplies_stockpile (item_id, item, location, quantity, unit, last_updated) VALUES
    (1, 'Oseltamivir 75mg',      'Chicago, IL',     120000, 'courses', '2009-04-30'),
    (2, 'Zanamivir inhaler',     'Springfield, IL',  18000, 'courses', '2009-04-30'),
    (3, 'N95 respirators',       'Chicago, IL',     450000, 'units',   '2009-04-29'),
    (4, 'Surgical masks',        'Peoria, IL',      900000, 'units',   '2009-04-29'),
    (5, 'Ventilators',           'Rockford, IL',       240, 'units',   '2009-04-28'),
    (6, 'IV fluid (1L)',         'Springfield, IL',  60000, 'bags',    '2009-04-28');

-- Hanscom_PatientWorkflow: icd9 code descriptions, joined on b.code = d.icd9_code.
CREATE TABLE icd9_code_names (
    code        VARCHAR(8)   NOT NULL PRIMARY KEY,
    description VARCHAR(128) NOT NULL
);
INSERT INTO icd9_code_names (code, description) VALUES
    ('487.1', 'Influenza with other respiratory manifestations'),
    ('487.0', 'Influenza with pneumonia'),
    ('486',   'Pneumonia, organism unspecified'),
    ('466.0', 'Acute bronchitis'),
    ('780.6', 'Fever'),
    ('786.2', 'Cough');

-- Hanscom_PatientWorkflow: "select d.icd9_code, b.description, d.state, d.north, d.east,
-- d.west, d.south from IL_SUBSTATE d, icd9_code_names b ... order by state desc" and
-- "SELECT * from IL_SUBSTATE order by state desc". state is the state-wide count.
CREATE TABLE IL_SUBSTATE (
    icd9_code VARCHAR(8) NOT NULL PRIMARY KEY,
    state     INT        NOT NULL,
    north     INT        NOT NULL,
    east      INT        NOT NULL,
    west      INT        NOT NULL,
    south     INT        NOT NULL
);
INSERT INTO IL_SUBSTATE (icd9_code, state, north, east, west, south) VALUES
    ('487.1', 1412, 702, 318, 201, 191),
    ('487.0',  388, 190,  87,  58,  53),
    ('486',    965, 431, 226, 161, 147),
    ('466.0',  544, 260, 119,  88,  77),
    ('780.6', 2210, 1080, 512, 330, 288),
    ('786.2', 1876, 905, 431, 290, 250);

-- Hanscom_PatientWorkflow: "SELECT * from IL_SUBSTATE_N" (_S, _E): counts per reporting hospital.
CREATE TABLE IL_SUBSTATE_N (
    icd9_code        VARCHAR(8) NOT NULL PRIMARY KEY,
    chicago_central  INT        NOT NULL,
    evanston_general INT        NOT NULL,
    waukegan_regional INT       NOT NULL,
    elgin_community  INT        NOT NULL,
    total            INT        NOT NULL
);
INSERT INTO IL_SUBSTATE_N VALUES
    ('487.1', 310, 142, 131, 119, 702),
    ('487.0',  84,  41,  35,  30, 190),
    ('486',   190,  95,  78,  68, 431),
    ('466.0', 118,  55,  47,  40, 260),
    ('780.6', 480, 231, 199, 170, 1080);

CREATE TABLE IL_SUBSTATE_S (
    icd9_code          VARCHAR(8) NOT NULL PRIMARY KEY,
    carbondale_memorial INT       NOT NULL,
    mt_vernon_regional INT        NOT NULL,
    marion_community   INT        NOT NULL,
    total              INT        NOT NULL
);
INSERT INTO IL_SUBSTATE_S VALUES
    ('487.1', 81, 62, 48, 191),
    ('487.0', 22, 18, 13,  53),
    ('486',   63, 47, 37, 147),
    ('466.0', 33, 25, 19,  77),
    ('780.6', 121, 94, 73, 288);

CREATE TABLE IL_SUBSTATE_E (
    icd9_code          VARCHAR(8) NOT NULL PRIMARY KEY,
    champaign_general  INT        NOT NULL,
    danville_regional  INT        NOT NULL,
    kankakee_community INT        NOT NULL,
    total              INT        NOT NULL
);
INSERT INTO IL_SUBSTATE_E VALUES
    ('487.1', 141, 95, 82, 318),
    ('487.0',  39, 26, 22,  87),
    ('486',   101, 68, 57, 226),
    ('466.0',  53, 36, 30, 119),
    ('780.6', 228, 154, 130, 512);

-- Hanscom_PatientWorkflow: "select d.icd9_code, b.description, d.caremed_qc as crmd_qc,
-- d.caremed_rkil as crmd_rkil, d.caremed_quincy as crmd_qnc, d.estl_caremed as estl_crmd,
-- d.dekalb_medtek as dklb_medtek from IL_substate_w d, icd9_code_names b ...".
CREATE TABLE IL_substate_w (
    icd9_code      VARCHAR(8) NOT NULL PRIMARY KEY,
    caremed_qc     INT        NOT NULL,
    caremed_rkil   INT        NOT NULL,
    caremed_quincy INT        NOT NULL,
    estl_caremed   INT        NOT NULL,
    dekalb_medtek  INT        NOT NULL
);
INSERT INTO IL_substate_w VALUES
    ('487.1', 52, 47, 38, 36, 28),
    ('487.0', 15, 13, 11, 11,  8),
    ('486',   42, 37, 30, 29, 23),
    ('466.0', 23, 20, 17, 16, 12),
    ('780.6', 86, 77, 63, 59, 45);

-- Hanscom_PatientWorkflow: "select d.icd9_code, b.description, d.ia+d.il+...+d.wi as midwest,
-- d.ia, d.il, d.ind, d.ks, d.mi, d.mn, d.mo, d.ne, d.oh, d.sd, d.wi from MW_hosp_totals d, ...".
CREATE TABLE MW_hosp_totals (
    icd9_code VARCHAR(8) NOT NULL PRIMARY KEY,
    ia  INT NOT NULL,
    il  INT NOT NULL,
    ind INT NOT NULL,
    ks  INT NOT NULL,
    mi  INT NOT NULL,
    mn  INT NOT NULL,
    mo  INT NOT NULL,
    ne  INT NOT NULL,
    oh  INT NOT NULL,
    sd  INT NOT NULL,
    wi  INT NOT NULL
);
INSERT INTO MW_hosp_totals VALUES
    ('487.1', 302, 1412, 655, 281, 977, 512, 590, 188, 1104,  91, 540),
    ('487.0',  80,  388, 170,  74, 262, 139, 160,  49,  297,  24, 146),
    ('486',   215,  965, 447, 196, 668, 351, 402, 130,  756,  63, 370),
    ('466.0', 118,  544, 250, 108, 371, 196, 225,  72,  420,  35, 205),
    ('780.6', 470, 2210, 1020, 440, 1530, 800, 925, 295, 1730, 142, 845),
    ('786.2', 401, 1876, 870, 372, 1302, 683, 788, 250, 1470, 120, 719);

-- Hanscom_PatientWorkflow: "SELECT * from MW_exec_summary".
CREATE TABLE MW_exec_summary (
    week_ending  DATE         NOT NULL PRIMARY KEY,
    il_cases     INT          NOT NULL,
    midwest_cases INT         NOT NULL,
    change_pct   DECIMAL(5,1) NOT NULL,
    trend        VARCHAR(16)  NOT NULL,
    note         VARCHAR(128) NOT NULL
);
INSERT INTO MW_exec_summary VALUES
    ('2009-04-11',  402, 2210,  0.0, 'flat',   'Seasonal baseline'),
    ('2009-04-18',  455, 2498, 13.2, 'rising', 'Early increase in Chicago area'),
    ('2009-04-25',  791, 4012, 73.8, 'rising', 'Novel H1N1 confirmed in region'),
    ('2009-05-02', 1412, 7150, 78.5, 'rising', 'School closures in northern IL'),
    ('2009-05-09', 1190, 6320, -15.7, 'falling', 'Peak passed in northern IL');

-- NavalExerciseWorkflow: PLUSTuple("sonobuoy_raw_readings", "obsid", "1".."5").
CREATE TABLE sonobuoy_raw_readings (
    obsid        INT           NOT NULL PRIMARY KEY,
    buoy_array   INT           NOT NULL,
    obs_time     DATETIME      NOT NULL,
    latitude     DECIMAL(8,4)  NOT NULL,
    longitude    DECIMAL(8,4)  NOT NULL,
    depth_m      INT           NOT NULL,
    frequency_hz DECIMAL(7,1)  NOT NULL,
    amplitude_db DECIMAL(5,1)  NOT NULL
);
INSERT INTO sonobuoy_raw_readings VALUES
    (1, 1, '2008-03-12 04:10:00', 36.8512, -75.4120, 60, 142.5, 88.2),
    (2, 2, '2008-03-12 04:10:05', 36.8904, -75.3871, 60, 143.0, 85.7),
    (3, 3, '2008-03-12 04:10:07', 36.9311, -75.3390, 90, 510.0, 61.4),
    (4, 4, '2008-03-12 04:10:11', 36.8730, -75.3102, 60, 142.8, 90.1),
    (5, 5, '2008-03-12 04:10:14', 36.8225, -75.3566, 90, 141.9, 86.9);

-- NavalExerciseWorkflow: PLUSTuple("beamforming_results", "obsid", "1"/"2"); its metadata
-- marks frequency_hz and amplitude_db as sensitive (TupleRedactionSurrogate).
CREATE TABLE beamforming_results (
    obsid         INT           NOT NULL PRIMARY KEY,
    bearing_deg   DECIMAL(5,1)  NOT NULL,
    range_km      DECIMAL(6,2)  NOT NULL,
    frequency_hz  DECIMAL(7,1)  NOT NULL,
    amplitude_db  DECIMAL(5,1)  NOT NULL,
    contact_class VARCHAR(32)   NOT NULL,
    confidence    DECIMAL(3,2)  NOT NULL
);
INSERT INTO beamforming_results VALUES
    (1, 47.5,  12.40, 142.6, 89.0, 'submerged contact', 0.71),
    (2, 51.0,  11.85, 142.7, 87.3, 'submerged contact', 0.40),
    (3, 210.3, 30.10, 510.0, 61.4, 'biologic',          0.22);

-- NavalExerciseWorkflow: PLUSTuple("historical_data", "obsid", "1"/"4").
CREATE TABLE historical_data (
    obsid         INT           NOT NULL PRIMARY KEY,
    contact_class VARCHAR(32)   NOT NULL,
    frequency_hz  DECIMAL(7,1)  NOT NULL,
    last_seen     DATE          NOT NULL,
    area          VARCHAR(32)   NOT NULL,
    notes         VARCHAR(128)  NOT NULL
);
INSERT INTO historical_data VALUES
    (1, 'submerged contact', 142.5, '2007-11-03', 'Virginia Capes', 'Tonal matches prior exercise track'),
    (2, 'surface vessel',    96.0,  '2008-01-19', 'Virginia Capes', 'Merchant traffic lane'),
    (3, 'biologic',          510.0, '2008-02-02', 'Norfolk Canyon', 'Seasonal whale activity'),
    (4, 'submerged contact', 143.1, '2008-02-27', 'Virginia Capes', 'Second track, same tonal family'),
    (5, 'surface vessel',    88.5,  '2008-03-01', 'Chesapeake Approach', 'Fishing fleet');

-- GenerateHistograms: "SELECT age, primary, secondary from young_adult_outcomes where died=1".
-- PRIMARY is a reserved word in MariaDB, hence the backticks here.
CREATE TABLE young_adult_outcomes (
    id        INT     NOT NULL PRIMARY KEY,
    age       INT     NOT NULL,
    `primary` INT     NOT NULL,
    secondary INT     NOT NULL,
    died      TINYINT NOT NULL
);
INSERT INTO young_adult_outcomes VALUES
    (1, 19, 4871, 4860, 1),
    (2, 22, 4860, 5070, 1),
    (3, 24, 8600, 8540, 1),
    (4, 21, 4871, 4660, 0),
    (5, 25, 4860, 4871, 1),
    (6, 23, 2910, 4860, 0);
