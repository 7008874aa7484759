package com.fenrotix.mitigation.util.mmap;

/**
 * Declares no fields or methods, so it carries no state and no behaviour.
 */
public class MoistureMapUtils {
}
