/*
 * Outcome of deleting a plot: reset done, or refused to a non-owner.
 */
package com.priroto.plotAPI.enums;

public enum PlotResetResult {
    SUCCESS, NOT_OWNER
}
