/*
 * Declares a public class that holds no fields or methods.
 */
package com.fenrotix.mitigation.util.data;

public class SupervisorInfoDAO {
}
