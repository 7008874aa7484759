/*
 * Declares an empty utility class with no fields or methods.
 */
package com.fenrotix.mitigation.util;

public class ChatUtils {
}
