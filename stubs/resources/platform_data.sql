-- Stand-in for the platform: its tables that the project reads, with sample rows, and the preset
-- fields that name them.
CREATE TABLE msg_channel (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(50), enable CHAR(1));
INSERT INTO msg_channel VALUES (1, 'sysnotice', '系统通知', '1'), (2, 'email', '邮件', '1'),
	(3, 'sms', '短信', '1'), (4, 'wechat', '微信', '0');

CREATE TABLE perm_encryptionscheme (id BIGINT PRIMARY KEY, number VARCHAR(30), algorithm VARCHAR(30),
	length INT, name VARCHAR(50), is_system CHAR(1), enable CHAR(1));
INSERT INTO perm_encryptionscheme VALUES (101, 'LICENCE-SIGNATURE', 'RSA', 2048, '许可签名', '1', '1'),
	(102, 'STANDARD-AES-256', 'AES', 256, '标准AES-256', '1', '1'),
	(103, 'STANDARD-SM4-128', 'SM4', 128, '标准SM4-128', '1', '1'),
	(104, 'STANDARD-DES-56', 'DES', 56, '标准DES-56', '1', '0');

-- Persons, with their ID-card and personal bank-card numbers.
CREATE TABLE bd_person (id BIGINT PRIMARY KEY, name VARCHAR(50), idcard VARCHAR(255), bankcard VARCHAR(255));
INSERT INTO bd_person VALUES (1, '张三', '110101199003071234', '6222020200112345678'),
	(2, '李四', '310104198512124321', NULL);

INSERT INTO T_PRIVACY_PRESETFIELD (FID, FTABLE, FKEYFIELD, FFIELD) VALUES (1, 'bd_person', 'id', 'idcard'),
	(2, 'bd_person', 'id', 'bankcard');
