/*
 * Outcomes a plot claim can report: success or the reason it was refused.
 */
package com.priroto.plotAPI.enums;

public enum ClaimResult {
    SUCCESS, NOT_IN_PLOT, ALREADY_CLAIMED, LIMIT_REACHED
}
