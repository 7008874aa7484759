CREATE TABLE SEGMENTS (UniqueId TEXT, segment TEXT, parentid TEXT, segmenttype TEXT, ACTIVE TEXT)
