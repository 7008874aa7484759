/*
 * Two constants, LossList and LossTripManager, with no fields or methods.
 */
package com.fenrotix.mitigation;

public enum WorkflowOriginator {
    LossList,
    LossTripManager
}
