package com.talbero.framework.presentation.charting.jfree;

import com.talbero.framework.presentation.internationalization.MessageTranslator;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the host framework: turns chart data into JFreeChart data sets: a map of series
 * name to a map of time (Date) to number becomes one time series per name.
 */
public class ChartDataConverter {
    private final MessageTranslator _translator;

    public ChartDataConverter(MessageTranslator inTranslator) {
        _translator = inTranslator;
    }

    public TimeSeriesCollection convertToTimeSeriesCollection(Map inData) {
        TimeSeriesCollection collection = new TimeSeriesCollection();
        for (Object entry : inData.entrySet()) {
            Map.Entry series = (Map.Entry) entry;
            TimeSeries timeSeries = new TimeSeries(String.valueOf(series.getKey()));
            for (Object point : ((Map) series.getValue()).entrySet()) {
                Map.Entry p = (Map.Entry) point;
                timeSeries.addOrUpdate(new Millisecond((Date) p.getKey()), (Number) p.getValue());
            }
            collection.addSeries(timeSeries);
        }
        return collection;
    }
}
