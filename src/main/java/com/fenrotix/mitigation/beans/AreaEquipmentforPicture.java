/*
 * Declares a concrete class with no fields or methods, only the default constructor.
 */
package com.fenrotix.mitigation.beans;

public class AreaEquipmentforPicture {

}
