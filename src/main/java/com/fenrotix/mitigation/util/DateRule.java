/*
 * Predicate that decides whether a given day is included by the rule.
 */
package com.fenrotix.mitigation.util;

import java.util.Date;

public interface DateRule {
	boolean include(Date day);
}
