/*
 * Package-private enum listing field data kinds, from TEXT to NONE.
 */
package com.fenrotix.mitigation.beans;

enum FieldDataTypes {
    TEXT, DATE, CHECKBOX, NUMERIC, LIST, DROPDOWN, RADIO, LABEL, NONE
}
