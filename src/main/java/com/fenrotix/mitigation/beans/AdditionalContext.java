/*
 * Declares an empty abstract base type with no fields or methods, so its subclasses share only the
 * type itself.
 */
package com.fenrotix.mitigation.beans;

public abstract class AdditionalContext {
}
