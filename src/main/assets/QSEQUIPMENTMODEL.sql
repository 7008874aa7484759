CREATE TABLE QSEQUIPMENTMODEL (ManufacturerID TEXT, ModelNumber TEXT, ModelName TEXT, EquipmentType TEXT, Voltage TEXT, Amperage TEXT, AHAM TEXT, SCFM TEXT, Notes TEXT)
