package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoField;
import com.talbero.framework.FrameworkBizMetafield;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.presentation.charting.jfree.ChartDataConverter;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.chart.AbstractLazyChartPanelController;
import com.talbero.framework.ulc.server.application.controller.chart.AbstractTimeSeriesChartPanelController;
import com.talbero.framework.ulc.server.application.view.ColorHelper;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.chart.AbstractLazyChartPanel;
import com.talbero.framework.ulc.server.extension.chart.ULCJFreeChart;
import com.talbero.framework.ulc.shared.extension.chart.SharedJFreeChart;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.util.Dimension;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriod;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeTableXYDataset;
import org.jfree.data.xy.XYDataset;

/**
 * Shows a CV visit's work progress on one chart. Dataset 0 holds crane productivity lines, dataset
 * 1 holds completed moves as stacked bars, and dataset 2 holds moves still to do as stacked bars.
 * Vertical lines mark the start and end of the visit.
 */
public class CvOpsChartPanelController extends AbstractTimeSeriesChartPanelController {

		/**
	 * Work progress of a CV, including timing chart for crane productivity, cumulative moves
	 * completed, and cummulative moves planned.
	 *
	 * @param inCvdPrimaryKey the CV Visit Details for which the work progress is being tracked
	 */
	public CvOpsChartPanelController(Serializable inCvdPrimaryKey, String inCvDescription) {
		super(CV_OPS_PROGRESS_FINDER_NAME, FrameworkBizMetafield.DATA_SERIES_MAP);
		_cvdPrimaryKey = inCvdPrimaryKey;
		_cvDescription = inCvDescription;
	}

	public Serializable getCvdPrimaryKey() {
		return _cvdPrimaryKey;
	}

	public String getCvDescription() {
		return _cvDescription;
	}

	// ------------------------------------------------------------
	// Implementation of abstract methods from superclass
	// ------------------------------------------------------------

	public String getId() {
		return "invCvOpsProgress";
	}

	public PropertyKey getName() {
		return InventoryPropertyKeys.CV_OPS_PROGRESS;
	}

	public PropertyKey getDescription() {
		return InventoryPropertyKeys.CV_OPS_PROGRESS_DESC;
	}

	protected List getMetafieldIdList() {
		// There is no entity for the chart query. We supply values to the
		// user-defined parameters to the query.
		return new ArrayList();
	}

	/**
	 * Return text for panel title.
	 *
	 * @return Text for panel title.
	 */
	protected String getChartTitle() {
		return ViewHelper.getTranslation(InventoryPropertyKeys.CV_OPS_PROGRESS, new Object[]{_cvDescription});
	}

	protected Dimension getChartSize() {
		return new Dimension(800, 400);
	}

	// ------------------------------------------------------------
	// Implementation of virtual methods
	// ------------------------------------------------------------

	protected void preparePanel() {
		// The chart is built only when the lazy panel asks for its component. Its size must match
		// getChartSize().
		_panel = new AbstractLazyChartPanel() {
			protected void prepareComponent() {
				JFreeChart chart = createTimeSeriesChart(null);
				populateChart(chart);
				XYPlot plot = chart.getXYPlot();
				// Data goes in before formatting so that applyFormatting acts on the populated
				// datasets.
				applyBorder(chart);
				applyFormatting(plot);
				_component = ULCJFreeChart.create(chart, new Dimension(800, 400));
			}
		};
		addRefreshChartHandler(this);
	}

	protected String getTimeAxisLabel() {
		return null;
	}

	/**
	 * Return String for value axis label.
	 *
	 * @return String for value axis label.
	 */
	protected String getValueAxisLabel() {
		return ViewHelper.getTranslation(InventoryPropertyKeys.CV_OPS_VALUE_AXIS);
	}

	/**
	 * Update data for the chart, while re-using the existing configuration.
	 */
	public void refresh() {
		// This reuses the chart built in preparePanel. The panel must already have been prepared.
		ULCJFreeChart ulcChart = getChartPanel().getChartComponent();
		JFreeChart chart = ulcChart.getChart();
		XYPlot plot = chart.getXYPlot();
		populateChart(chart);
		applyFormatting(plot);
		ulcChart.refresh();
	}

	/**
	 * Populate chart dataset with new values.
	 *
	 * @param inChart Existing chart to populate.
	 */
	private void populateChart(JFreeChart inChart) {
		// Any failure is logged and reported on the status bar rather than thrown. The primary
		// dataset is then removed.
		try {
			internalPopulateChart(inChart);
		} catch (Exception e) {
			LOGGER.error("Could not populate Cv Ops chart", e);
			ControllerHelper.setStatusBarMessage(FrameworkUiPropertyKeys.FAILURE__CALCULATE_STATISTICS);
			XYPlot plot = (XYPlot)inChart.getPlot();
			plot.setDataset(null);
		}
	}

	private void internalPopulateChart(JFreeChart inChart) {
		XYPlot plot = inChart.getXYPlot();

		// Make a finder query that is specifically parameterized for this chart.
		FinderQuery finderQuery = new FinderQuery();
		finderQuery.setFinderApiName(CV_OPS_PROGRESS_FINDER_NAME);
		finderQuery.setQueryParameter("seriesDataMetafieldList", (Serializable)getMetafieldIdList());
		finderQuery.setQueryParameter(ArgoField.CVD_GKEY.getFieldId(), _cvdPrimaryKey);
		// Both intervals are passed in milliseconds: 1,800,000 for the bar and 600,000 for the
		// gap.
		finderQuery.setQueryParameter("barIntervalMillis", new Long(BAR_INTERVAL_MILLIS));
		finderQuery.setQueryParameter("gapIntervalMillis", new Long(GAP_INTERVAL_MILLIS));

		// Run query and retrieve productivity results
		BizResponse response = CrudDelegate.doFinderQuery(getUlcRequestContext().getUserContext(), finderQuery);
		if (response.hasRequestFailed()) {
			LOGGER.error("Retrieving statistics data failed: " + ViewHelper.getStringRepresentation(response) + "\n" + response);
			ControllerHelper.setStatusBarMessage(FrameworkUiPropertyKeys.FAILURE__CALCULATE_STATISTICS);
			plot.setDataset(null);
			return;
		}
		// All three maps come from the first row of the query result.
		Map productivityByCrane = (Map)response.getQueryResult().getValue(0, FrameworkBizMetafield.DATA_SERIES_MAP);
		Map completedMovesByInterval = (Map)response.getQueryResult().getValue(0, InventoryBizMetafield.MOVES_COMPLETED_MAP);
		Map plannedMovesByInterval = (Map)response.getQueryResult().getValue(0, InventoryBizMetafield.MOVES_PLANNED_MAP);

		// Retrieve planned/actual timing from CV
		MetafieldIdList cvdFields = new MetafieldIdList();
		cvdFields.add(ArgoField.CVD_E_T_A);
		cvdFields.add(ArgoField.CVD_E_T_D);
		cvdFields.add(CVD_ATA);
		cvdFields.add(CVD_ATD);

		ValueHolder values = ViewHelper.getEntityFieldValues(
				"VisitDetails", _cvdPrimaryKey, cvdFields, false);

		Date eta = (Date)values.getFieldValue(ArgoField.CVD_E_T_A);
		Date etd = (Date)values.getFieldValue(ArgoField.CVD_E_T_D);
		Date ata = (Date)values.getFieldValue(CVD_ATA);
		Date atd = (Date)values.getFieldValue(CVD_ATD);

		// Present ATD if available, otherwise ETD
		boolean isDeparted = (atd != null);
		Date maxTime = isDeparted ? atd : etd;
		String maxTimeLabel = isDeparted ? "ATD" : "ETD";
		String maxTimeColor = isDeparted ? "black" : "red";

		// Present ATA if available, otherwise ETA
		boolean isArrived = (ata != null);
		Date minTime = isArrived ? ata : eta;
		String minTimeLabel = isArrived ? "ATA" : "ETA";
		String minTimeColor = isArrived ? "black" : "yellow";

		// Both ends of the visit are required, and the end must not come before the start.
		// Otherwise a no-data message is set and nothing is replaced.
		if (maxTime == null || minTime == null || maxTime.before(minTime)) {
			plot.setNoDataMessage(ViewHelper.getTranslation(InventoryPropertyKeys.INVALID_TIMING));
			return;
		}

		// Remove any existing annotations (vertical gridlines signifying start/end of work)
		plot.clearAnnotations();
		plot.clearDomainMarkers();

		// Give the data to the chart.
		appendProductivitySeries(productivityByCrane, plot);


		// Zero means no completed bars. The remaining-work bars then start at the visit start
		// instead.
		long lastCompletedWorkBarMilli = appendCompletedMovesSeries(completedMovesByInterval, plot);
		if (lastCompletedWorkBarMilli == 0L)
			lastCompletedWorkBarMilli = minTime.getTime();
		appendPlannedMovesSeries(plannedMovesByInterval, plot, lastCompletedWorkBarMilli, maxTime);

		// Fix the time range before the start/end labels are placed, so that the label
		// positions are computed against the final coordinate system.
		configureTimeAxis(plot, minTime, maxTime);
		ValueAxis movesAxis = plot.getRangeAxis();
		movesAxis.setLowerBound(0);

		// Drop the legend entries whose labels start with "*".
		configureLegend(inChart);

		// Label start, end of processing using ATA if available, ETA if available, the
		// two are never used in the same chart.
		appendTimePoint(plot, minTime, minTimeLabel, minTimeColor);
		// Both markers read the range upper bound, so they must be placed after all datasets are
		// set and the axes are fixed.
		appendTimePoint(plot, maxTime, maxTimeLabel, maxTimeColor);

		// After the other series have been plotted, go back and separate the crane series
		appendCraneGaps(plot);
	}

	/**
	 * This is left empty so the time axis is set up only through the overload below, once the
	 * visit bounds are known.
	 */
	@Override
	protected void configureTimeAxis(XYPlot inPlot) {
		// Do nothing, this will be handled by a different method
	}

	private void configureTimeAxis(XYPlot inPlot, Date inMinTime, Date inMaxTime) {
		super.configureTimeAxis(inPlot);
		ValueAxis timeAxis = inPlot.getDomainAxis();
		// The visible range is the visit span plus the axis margins.
		timeAxis.setRangeWithMargins(inMinTime.getTime(), inMaxTime.getTime());
	}

	/**
	 * Draws a vertical line from 0 up to 5 below the moves-axis top, with its label 2 above the
	 * line. For example, an upper bound of 100 puts the line top at 95 and the label at 97.
	 */
	private void appendTimePoint(XYPlot inPlot, Date inEndWorkTime, String inEndWorkLabel, String inColorName) {
			ValueAxis movesAxis = inPlot.getRangeAxis();
			double endWorkTimeHeight = movesAxis.getUpperBound() - 5;
			XYLineAnnotation endWorkTimeLine = new XYLineAnnotation(inEndWorkTime.getTime(), 0,
				inEndWorkTime.getTime(), endWorkTimeHeight, new BasicStroke(1.5f), colorName2Color(inColorName));
			inPlot.addAnnotation(endWorkTimeLine);

			// Label placed just above the top of the vertical line
			XYAnnotation annotation = new XYTextAnnotation(inEndWorkLabel, inEndWorkTime.getTime(), endWorkTimeHeight+2);
			inPlot.addAnnotation(annotation);
	}

	/**
	 * Replaces each legend source with a copy that leaves out items labelled with a leading "*".
	 * The copies hold the items as they were at this call and do not follow later renderer
	 * changes.
	 */
	private void configureLegend(JFreeChart inChart) {
		 LegendTitle title = inChart.getLegend();
		 LegendItemSource[] legendItemSources = title.getSources();
		 LegendItemSource[] newLegendItemSources = new MyLegendItemSource[legendItemSources.length];
		 for (int i=0; i<legendItemSources.length; i++) {
			 // Create a new legend item source to hold the items that are kept
			 MyLegendItemSource newSource = new MyLegendItemSource();
			 newLegendItemSources[i] = newSource;

			 // Iterate over the items in the old sources, and copy over only the pertinent ones
			 LegendItemSource legendItemSource = legendItemSources[i];
			 LegendItemCollection itemCollection = legendItemSource.getLegendItems();
			 Iterator iterator = itemCollection.iterator();
			 while (iterator.hasNext()) {
				 LegendItem item = (LegendItem)iterator.next();
				 String label = item.getLabel();
				 // Skip items whose labels start with "*"
				 if (!label.startsWith("*"))
					 newSource.addLegendItem(item);
			 }
		 }
		 // Put all the new legend sources into the legend
		 title.setSources(newLegendItemSources);
	}

	/**
	 * Append a series to show the count of moves that have been completed by the cranes.
	 *
	 * @param inMovesByInterval Map of interval to count of moves. Key is start of interval,
	 * value is a long array of counts, indexed as discharge, load.
	 * @param inPlot Plot to which data will be added.
	 * @return Timestamp (milliseconds) of the end of the last completed work bar. Zero indicates no data was present.
	 */
	private long appendCompletedMovesSeries(Map inMovesByInterval, XYPlot inPlot) {
		// Each map value must be a long array with at least two entries: discharge at index 0 and
		// load at index 1. Keys are interval start dates.
		String[] labels = {"Discharged", "Loaded"};
		long maxTime = 0;
		int totalMoveCount = 0; // Number of moves of any type represented in this series

		// Use a TimeTable dataset for this series.
		TimeTableXYDataset dataset = new TimeTableXYDataset();

		Iterator iterator = inMovesByInterval.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			Date intervalStart = (Date)entry.getKey();

			// Derive start/end timestamps from Date value. These remain fixed for this current interval.
			long timeStart = intervalStart.getTime();
			long timeEnd = timeStart + BAR_INTERVAL_MILLIS;
			SimpleTimePeriod period = new SimpleTimePeriod(timeStart, timeEnd);

			// Iterate through moves like {DISCHARGE, LOAD} for this interval.
			for (int i=0; i<2; i++) {
				long moveCount = ((long[]) entry.getValue())[i];
				totalMoveCount += moveCount;
				dataset.add(period, (double)moveCount, labels[i]);
			}
			// This ends up as the end of the last entry in the map's iteration order.
			maxTime = timeEnd;
		}

		// The dataset and renderer at index 1 are installed only when at least one move was
		// counted.
		if (totalMoveCount > 0) {
			inPlot.setDataset(1, dataset);
			StackedXYBarRenderer renderer = new StackedXYBarRenderer();
			renderer.setSeriesPaint(0, new Color(0x80ff80)); // Darkish green
			renderer.setSeriesPaint(1, new Color(0xa0ffa0)); // Lightish green
			inPlot.setRenderer(1, renderer);
		}

		return maxTime;
	}

	/**
	 * Append a series to show the count of moves that are scheduled.
	 *
	 * @param inMovesByInterval Map of interval to count of moves. Key is start of interval,
	 * value is a long array of counts, indexed as discharge, load.
	 * @param inPlot Plot to which data will be added.
	 * @param inStartTimeMillis the work-remaining bars start at this time (when the last completed move bar ended)
	 * @param inEndWorkTime  we keep extending the work-remaining bars up to this time (which is ETD if we don't have ATD yet)
	 */
	private void appendPlannedMovesSeries(Map inMovesByInterval, XYPlot inPlot, long inStartTimeMillis, Date inEndWorkTime) {
		// The index-0 and index-1 entries use the same meaning as in appendCompletedMovesSeries.
		String[] labels = {"To Discharge", "To Load"};
		int totalMoveCount = 0; // Number of moves of any type represented in this series

		// Use a TimeTable dataset for this series.
		TimeTableXYDataset dataset = new TimeTableXYDataset();

		Iterator iterator = inMovesByInterval.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			Date intervalStart = (Date)entry.getKey();

			// Derive start/end timestamps from Date value. These remain fixed for this current interval.
			long timeStart = intervalStart.getTime();
			long timeEnd = timeStart + BAR_INTERVAL_MILLIS;

			// The entry with 0 timestamp indicates something special is to be done with those moves
			if (timeStart != 0) {
				// A given interval (bar) in the chart gets N moves to be spent across those 30 minutes.

				SimpleTimePeriod period = new SimpleTimePeriod(timeStart, timeEnd);

				// Iterate through moves like {DISCHARGE, LOAD} for this interval.
				for (int i=0; i<2; i++) {
					long moveCount = ((long[]) entry.getValue())[i];
					dataset.add(period, (double)moveCount, labels[i]);
					totalMoveCount += moveCount;
				}
			}
			else if (inEndWorkTime.getTime() > inStartTimeMillis) {
				// Moves without an interval are spread evenly over 30 minute bars running from
				// inStartTimeMillis up to the end work time.
				long endWorkTimeMillis = inEndWorkTime.getTime();
				// The long division truncates, so only whole bars are made. For example, 135
				// minutes of remaining work gives 4 bars, and the last 15 minutes get no bar.
				int barCount = Math.round((endWorkTimeMillis - inStartTimeMillis) / BAR_INTERVAL_MILLIS);
				TimePeriod[] periods = new TimePeriod[barCount];
				for (int i=0; i<periods.length; i++) {
					timeStart = inStartTimeMillis + (i * BAR_INTERVAL_MILLIS);
					timeEnd = timeStart + BAR_INTERVAL_MILLIS;
					periods[i] = new SimpleTimePeriod(timeStart, timeEnd);
				}

				for (int i=0; i<2; i++) {
					long moveCount = ((long[]) entry.getValue())[i];
					totalMoveCount += moveCount;
					// Integer division rounds down. For example, 20 moves over 135 minutes gives
					// 20*30/135 = 4 per bar, which is 16 across the 4 bars.
					long movesPerBar = (moveCount * BAR_INTERVAL_MILLIS) / (endWorkTimeMillis - inStartTimeMillis);
					for (int j=0; j<periods.length; j++) {
						TimePeriod period = periods[j];
						dataset.add(period, (double)movesPerBar, labels[i]);
					}
				}
			}
		}

		// The dataset and renderer at index 2 are installed only when at least one planned move
		// was counted.
		if (totalMoveCount > 0) {
			inPlot.setDataset(2, dataset);
			StackedXYBarRenderer renderer = new StackedXYBarRenderer();
			renderer.setSeriesPaint(0, new Color(0xffff70)); // Darkish yellow
			renderer.setSeriesPaint(1, new Color(0xffffa0)); // Lightish yellow
			inPlot.setRenderer(2, renderer);
		} else {
			inPlot.setDataset(2, null);
		}
	}

	/**
	 * Append a series with productivity of all cranes. x values are start of processing interval,
	 * y values are productivity for given crane.
	 *
	 * @param inMap Contains productivity data for a set of cranes
	 * @param inPlot Plot object to contain time series data.
	 */
	private void appendProductivitySeries(Map inMap, XYPlot inPlot) {
		// Use the ChartDataConverter to help convert query result to time series collection.
		MessageTranslator translator = getUlcRequestContext().getMessageTranslator();
		ChartDataConverter converter = new ChartDataConverter(translator);
		TimeSeriesCollection timeSeriesDataset = converter.convertToTimeSeriesCollection(inMap);
		// This becomes the primary dataset at index 0. appendCraneGaps and the colouring below
		// read it through getDataset() and getRenderer().
		inPlot.setDataset(timeSeriesDataset);

		// Walk though the data series and assign colors. Only advance to the next color
		// when a series whose key does not start with "*" is encountered; the others
		// keep the current color.
		int colorIndex = 0;
		// This stays gray only if the first series key starts with "*".
		Color awtColor = Color.GRAY;
		int seriesCount = timeSeriesDataset.getSeriesCount();
		for (int i=0; i<seriesCount; i++) {
			String key = (String)timeSeriesDataset.getSeriesKey(i);
			if (!key.startsWith("*")) {
				String colorName;
				// The first crane gets darkgoldenrod. From the eighth crane on, every crane is
				// black.
				switch(++colorIndex) {

					// Legible color options
					case 1: colorName = "darkgoldenrod"; break;
					case 2: colorName = "deepskyblue"; break;
					case 3: colorName = "green"; break;
					case 4: colorName = "darkcyan"; break;

					case 5: colorName = "orangered"; break;
					case 6: colorName = "mediumblue"; break;
					case 7: colorName = "mediumvioletred"; break;
					default:
						colorName = "black";
						break;
				}
				awtColor = colorName2Color(colorName);
			}
			// A "*" series takes the colour of the crane before it, so all segments of one crane
			// match.
			inPlot.getRenderer().setSeriesPaint(i, awtColor);
		}
	}

	/**
	 * A series whose key starts with "*" continues the crane before it. Each break between
	 * segments is bridged by a horizontal line at the crane's own height, set at 2% of the range
	 * top per crane number. For example, with a top of 50, crane 3's lines sit at y = 3.
	 */
	private void appendCraneGaps(XYPlot inPlot) {
		// Walk through the series; a key not starting with "*" begins a new crane. Between
		// consecutive series of the same crane, draw a horizontal line across the gap.
	 	XYDataset timeSeriesDataset = inPlot.getDataset();
		BasicStroke stroke = new BasicStroke(3.0f);

		// Decide where along the vertical axis to draw the horizontal gap lines
		double yMax = inPlot.getRangeAxis().getUpperBound();
		double yOffset = yMax * 0.02; // We will use multiples of this, as in N*yOffset

		// Decide where along the horizontal axis to draw the end of horizontal lines
		double lastSequenceEndMilli = 0;
		int craneNumber = 0;

		int seriesCount = timeSeriesDataset.getSeriesCount();
		for (int i=0; i<seriesCount; i++) {
			String key = (String)timeSeriesDataset.getSeriesKey(i);
			if (!key.startsWith("*")) {
				craneNumber++;
				// Resetting here means no line is drawn from one crane's last segment to the next
				// crane.
				lastSequenceEndMilli = 0;
			}
			if (lastSequenceEndMilli != 0 && timeSeriesDataset.getItemCount(i) > 0) {
				double startMilli = timeSeriesDataset.getXValue(i, 0);

				// Draw the horizontal line between lastSequenceEndMilli and startMilli
				Paint paint = inPlot.getRenderer().getSeriesPaint(i);
				double yCoord = yOffset * craneNumber;
				XYLineAnnotation endWorkTimeLine = new XYLineAnnotation(lastSequenceEndMilli, yCoord,
					startMilli, yCoord, stroke, paint);
				inPlot.addAnnotation(endWorkTimeLine);
			}
			// An empty series leaves the previous end in place, so the next line starts from the
			// last segment that had points.
			if (timeSeriesDataset.getItemCount(i) > 0)
				lastSequenceEndMilli = timeSeriesDataset.getXValue(i, timeSeriesDataset.getItemCount(i)-1);
		}
	}

	/**
	 * Turns a colour name into an AWT Color through the ULC colour helpers.
	 */
	private Color colorName2Color(String inColorName) {
		com.ulcjava.base.application.util.Color ulcColor = ColorHelper.convertColorFromArbitraryString(inColorName);
		return SharedJFreeChart.convertColor(ulcColor);
	}

	/**
	 * A legend source holding a fixed list of items, filled by configureLegend.
	 */
	public static class MyLegendItemSource implements LegendItemSource {
		public void addLegendItem(LegendItem inItem) {
			_items.add(inItem);
		}

		public LegendItemCollection getLegendItems() {
			return _items;
		}

		private LegendItemCollection _items = new LegendItemCollection();
	}

	//
	// Members
	//

	private Serializable _cvdPrimaryKey;
	private String _cvDescription;

	//
	// Constants
	//

	private static final String CV_OPS_PROGRESS_FINDER_NAME = "invGetCvOpsProgressStats";

	// The chart queries by bars of 30 minutes
	private static final long BAR_INTERVAL_MILLIS = 30 * 60 * 1000;
	// Gap interval passed to the query, 10 minutes
	private static final long GAP_INTERVAL_MILLIS = 10 * 60 * 1000;

	/**
	 * ATA and ATD are read through the visit's CV. ETA and ETD are read on the visit details
	 * directly.
	 */
	private static final MetafieldId CVD_ATA = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_A_T_A);
	private static final MetafieldId CVD_ATD = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_A_T_D);

	private static final Logger LOGGER = Logger.getLogger(CvOpsChartPanelController.class);
}
