CREATE TABLE QSEQUIPMENTTYPEMAPPING (MICA_Asset_EquipmentSubtype TEXT, MICA_Asset_EquipmentType TEXT, MICA_MIT_EquipmentSubtype TEXT, MICA_MIT_EquipmentType TEXT, QSEquipmentType TEXT)
