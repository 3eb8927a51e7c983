package com.talbero.framework.ulc.server.application.controller.chart;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.event.ICarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;

import java.awt.Color;

/**
 * Stand-in for the host framework: the controller of a time series chart filled from a finder
 * (its name and the metafield carrying the data series); the chart is made with JFreeChart, with
 * the subclass's title and axis labels.
 */
public abstract class AbstractTimeSeriesChartPanelController extends AbstractLazyChartPanelController {
    private final String _finderName;
    private final MetafieldId _dataSeriesField;

    protected AbstractTimeSeriesChartPanelController(String inFinderName, MetafieldId inDataSeriesField) {
        _finderName = inFinderName;
        _dataSeriesField = inDataSeriesField;
    }

    protected abstract String getChartTitle();

    protected abstract String getTimeAxisLabel();

    protected abstract String getValueAxisLabel();

    /** Reads the chart's data again. */
    public abstract void refresh();

    protected JFreeChart createTimeSeriesChart(XYDataset inDataset) {
        return ChartFactory.createTimeSeriesChart(getChartTitle(), getTimeAxisLabel(), getValueAxisLabel(), inDataset, true, true, false);
    }

    protected void applyBorder(JFreeChart inChart) {
        inChart.setBorderVisible(true);
    }

    protected void applyFormatting(XYPlot inPlot) {
        inPlot.setBackgroundPaint(Color.white);
        configureTimeAxis(inPlot);
    }

    protected void configureTimeAxis(XYPlot inPlot) {
        if (inPlot.getDomainAxis() instanceof DateAxis) {
            ((DateAxis) inPlot.getDomainAxis()).setAutoRange(true);
        }
    }

    /** The chart is refreshed when a screen event is published. */
    protected void addRefreshChartHandler(final AbstractTimeSeriesChartPanelController inRefreshable) {
        FrameworkPresentationUtils.getCarinaUIEventManager().addListener(new ICarinaUIEventListener() {
            public void onCarinaUIEvent(ICarinaUIEvent inEvent) {
                inRefreshable.refresh();
            }
        });
    }

    protected UlcRequestContext getUlcRequestContext() {
        return UlcRequestContextFactory.currentUlcRequestContext();
    }
}
