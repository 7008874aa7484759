/*
 * Plain holder for one crew user's name, id, type, franchise and status.
 */
package com.fenrotix.mica.timecard.beans;

public class CrewInfo {
    public String userName,userId,userType,franchise,status;
}
