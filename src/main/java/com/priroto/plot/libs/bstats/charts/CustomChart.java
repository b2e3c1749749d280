package com.priroto.plot.libs.bstats.charts;

import com.priroto.plot.libs.bstats.json.JsonObjectBuilder;

import java.util.function.BiConsumer;

/**
 * A chart whose data is sent along with the metrics; subclasses supply the data.
 */
public abstract class CustomChart {

    private final String chartId;

    protected CustomChart(String chartId) {
        this.chartId = chartId;
    }

    /**
     * Wraps the chart's id and data into one object, or returns null when the chart has no data
     * or its data could not be gathered.
     *
     * @param errorLogger receives a message and the failure when gathering the data fails
     * @param logErrors   whether such failures are passed to the error logger
     * @return the chart's object, or null to skip the chart
     */
    public JsonObjectBuilder.JsonObject getRequestJsonObject(BiConsumer<String, Throwable> errorLogger, boolean logErrors) {
        JsonObjectBuilder builder = new JsonObjectBuilder();
        builder.appendField("chartId", chartId);
        try {
            JsonObjectBuilder.JsonObject data = getChartData();
            if (data == null) {
                // Null = skip the chart
                return null;
            }
            builder.appendField("data", data);
        } catch (Throwable t) {
            if (logErrors) {
                errorLogger.accept("Failed to get data for custom chart with id " + chartId, t);
            }
            return null;
        }
        return builder.build();
    }

    /**
     * Gathers the chart's data.
     *
     * @return the data, or null to skip the chart
     * @throws Exception when the data cannot be gathered
     */
    protected abstract JsonObjectBuilder.JsonObject getChartData() throws Exception;
}
