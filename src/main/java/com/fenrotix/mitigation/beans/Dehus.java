/*
 * Holds one unit record as fifteen String fields, each with a single getter and setter. Nothing is
 * validated or converted, so readings, flags and ids all travel as text exactly as set.
 */
package com.fenrotix.mitigation.beans;

public class Dehus{


		/**
		 * Fields use underscore_style names, and their accessors keep them, as in get_guid_tx. The
		 * two fields that lack the underscore have camelCase accessors instead.
		 */
		private String _guid_tx;
		private String _parent_id_tx;
		private String _type;
		private String _name;
		/**
		 * This value is stored as a String, so any numeric use needs parsing by the caller.
		 */
		private String _lgr_value;
		private String _note;
		private String _dehu_id;
		private String _active;
		private String _creation_user_id;
		private String _creation_dt;
		/**
		 * The start and end readings are separate Strings. Nothing here checks that both are
		 * numbers or that the end follows the start, so a caller computing their difference must
		 * check both first.
		 */
		private String _start_dehu_reading;
		private String _end_dehu_reading;
		/**
		 * Unlike the snake_case fields above, this name is camelCase after the underscore, so its
		 * accessors are get_barCode and set_barCode.
		 */
		private String _barCode;
		/**
		 * These two fields have no leading underscore and use conventional accessors such as
		 * getQsManuId.
		 */
		private String qsManuId;
		private String qsModelNum;

		public String getQsManuId() {
			return qsManuId;
		}

		public void setQsManuId(String qsManuId) {
			this.qsManuId = qsManuId;
		}

		public String getQsModelNum() {
			return qsModelNum;
		}

		public void setQsModelNum(String qsModelNum) {
			this.qsModelNum = qsModelNum;
		}
		
		public String get_barCode() {
			return _barCode;
		}

		public void set_barCode(String _barCode) {
			this._barCode = _barCode;
		}

		public String get_type() {
			return _type;
		}

		public void set_type(String _type) {
			this._type = _type;
		}

		public String get_name() {
			return _name;
		}

		public void set_name(String _name) {
			this._name = _name;
		}

		public String get_lgr_value() {
			return _lgr_value;
		}

		public void set_lgr_value(String _lgr_value) {
			this._lgr_value = _lgr_value;
		}

		public String get_note() {
			return _note;
		}

		public void set_note(String _note) {
			this._note = _note;
		}

		public String get_dehu_id() {
			return _dehu_id;
		}

		public void set_dehu_id(String _dehu_id) {
			this._dehu_id = _dehu_id;
		}

		public String get_active() {
			return _active;
		}

		public void set_active(String _active) {
			this._active = _active;
		}

		public String get_start_dehu_reading() {
			return _start_dehu_reading;
		}

		public void set_start_dehu_reading(String _start_dehu_reading) {
			this._start_dehu_reading = _start_dehu_reading;
		}

		public String get_end_dehu_reading() {
			return _end_dehu_reading;
		}

		public void set_end_dehu_reading(String _end_dehu_reading) {
			this._end_dehu_reading = _end_dehu_reading;
		}

		public String get_creation_user_id() {
			return _creation_user_id;
		}

		public void set_creation_user_id(String _creation_user_id) {
			this._creation_user_id = _creation_user_id;
		}

		public String get_creation_dt() {
			return _creation_dt;
		}

		public void set_creation_dt(String _creation_dt) {
			this._creation_dt = _creation_dt;
		}

		public String get_guid_tx() {
			return _guid_tx;
		}

		public void set_guid_tx(String _guid_tx) {
			this._guid_tx = _guid_tx;
		}

		public String get_parent_id_tx() {
			return _parent_id_tx;
		}

		public void set_parent_id_tx(String _parent_id_tx) {
			this._parent_id_tx = _parent_id_tx;
		}
	}
