/*
 * A plot's report state, read and set through IPlot's status methods.
 */
package com.priroto.plotAPI.enums;

public enum ReportStatus {
    NONE, PENDING, RESOLVED
}
