-- The privacy upgrade's tables.

-- The signed privacy agreement, one row at most.
CREATE TABLE T_PRIVACY_UPGRADEPROTOCOL (
	FID BIGINT NOT NULL PRIMARY KEY,
	FUSERID BIGINT,
	FDATA NCLOB,
	FSTATUS CHAR(1),
	FCREATETIME TIMESTAMP
);

-- The preset sensitive personal-data fields that the upgrade job encrypts, a row a field:
-- FTABLE.FFIELD, keyed by the bigint FKEYFIELD. FSCHEMEID is the scheme that the field was
-- encrypted with, empty until then.
CREATE TABLE T_PRIVACY_PRESETFIELD (
	FID BIGINT NOT NULL PRIMARY KEY,
	FTABLE VARCHAR(64) NOT NULL,
	FKEYFIELD VARCHAR(64) NOT NULL,
	FFIELD VARCHAR(64) NOT NULL,
	FSCHEMEID BIGINT
);
