package com.priroto.plotAPI.model;

import com.priroto.plotAPI.enums.ReportStatus;

import java.util.UUID;

/**
 * A plot as other plug-ins see it.
 */
public interface IPlot {
    PlotId getId();
    ReportStatus getStatus();
    void setStatus(ReportStatus status);
    UUID getReporterUUID();
    void setReporterUUID(UUID uuid);
}
