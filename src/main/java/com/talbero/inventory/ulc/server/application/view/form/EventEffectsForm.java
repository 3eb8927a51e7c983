/*
 * Builds the dynamic field area of a record-event form by laying out the supplied widgets as
 * labelled fields in column panels inside a named grid. At pre-compose time the form registers
 * itself with an EventEffectFormController so that controller can drive it as the event UI
 * processor. The grid is looked up by name on first use and cached in _configuredPane, which both
 * adding and clearing go through. The main pane's preferred height comes from a settable field,
 * while its width is fixed.
 */
package com.talbero.inventory.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.ulc.server.application.ui.UlcForm;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.util.ULCFrameworkUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.presentation.controller.EventEffectFormController;
import com.talbero.services.ulc.server.application.view.form.IRecordEventUiProcessor;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.util.Dimension;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventEffectsForm extends UlcForm implements IRecordEventUiProcessor{



    public void doPreCompose() {
        super.doPreCompose();
        // Registration only happens for this controller type; any other controller leaves the form
        // unregistered without error.
        if (getFormController() instanceof EventEffectFormController) {
            ((EventEffectFormController) getFormController()).setRecordEventUiProcessor(this);
        }
    }

    public void addComponentsToConfiguredPanel(List<ICarinaWidget> inCarinaWidgetList) {
        initConfiguredPanelGridIfNeeded();
        int rowCount =2;
        final ULCBoxPane mainPane = new ULCBoxPane(rowCount, 0, HSPACE, VSPACE);
        mainPane.setPreferredSize(getPreferredDynamicPanelDimension());
        Map<MetafieldId, ICarinaWidget> metafieldWidgetMap = getMetafieldWidgetMap(inCarinaWidgetList);
        MultipleFieldLayoutPanel subPanel = new MultipleFieldLayoutPanel(metafieldWidgetMap);
        int added=0;
        int i=0;
        // Start a new column panel after every DYNAMIC_FIELDS_PER_COLUMN_COUNT fields
        for (ICarinaWidget carinaWidget : inCarinaWidgetList) {
            // A new panel starts at the 12th and 23rd fields, so at most three panels are made and
            // any fields past 33 all go into the third. Example: 25 fields give panels of 11, 11
            // and 3.
            if(i == DYNAMIC_FIELDS_PER_COLUMN_COUNT || i == 2*DYNAMIC_FIELDS_PER_COLUMN_COUNT){
                mainPane.add(ULCBoxPane.BOX_EXPAND_TOP,subPanel.getComponent());
                subPanel = new MultipleFieldLayoutPanel(metafieldWidgetMap);
                added++;
            }
            subPanel.addFieldAndLabel(carinaWidget.getMetafieldId());
           i++;
        }
        mainPane.add(ULCBoxPane.BOX_EXPAND_TOP,subPanel.getComponent());
        added++;
        // Pads with fillers until at least rowCount cells are used, so a single panel (11 fields
        // or fewer) gets one filler beside it.
        while (added < rowCount) {
            mainPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
            added++;
        }
        // A final filler spanning rowCount cells is added after all panels.
        mainPane.add(rowCount, ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
        _configuredPane.add(mainPane);
    }


    /**
     * A LinkedHashMap keeps the list order; a duplicate metafield id keeps its first position but
     * maps to the last widget.
     */
    private Map<MetafieldId, ICarinaWidget> getMetafieldWidgetMap(List<ICarinaWidget> inCarinaWidgetList) {
        Map<MetafieldId, ICarinaWidget> metafieldIdICarinaWidgetMap = new LinkedHashMap<MetafieldId, ICarinaWidget>();
        for (ICarinaWidget carinaWidget : inCarinaWidgetList) {
            metafieldIdICarinaWidgetMap.put(carinaWidget.getMetafieldId(), carinaWidget);
        }
        return metafieldIdICarinaWidgetMap;
    }

    /**
     * The grid is looked up by name only while the cache is null, then reused; lookup failures
     * become BizFailure.
     */
    private void initConfiguredPanelGridIfNeeded() {
        if (_configuredPane == null) {
            try {
                _configuredPane = (ULCContainer) ULCFrameworkUtils.getFirstChildByName(getComponent(), FIELD_UPDATES_PANEL_GRID);
            } catch (ClassCastException e) {
                throw BizFailure.create("The component with id 'fieldUpdatesPanelGrid' found in the form is not a grid");
            }
            if (_configuredPane == null) {
                throw BizFailure.create("No grid with id 'fieldUpdatesPanelGrid' found in the form");
            }
        }
    }

    /**
     * Goes through the same lookup, so clearing before any add still fails if the grid is missing.
     */
    public void clearConfiguredPanelWidgets() {
        initConfiguredPanelGridIfNeeded();
        _configuredPane.removeAll();
    }

    private Dimension getPreferredDynamicPanelDimension() {
        return new Dimension(355, getConfigurablePaneHeight());
    }

    public int getConfigurablePaneHeight() {
        return _configurablePaneHeight;
    }


    public void setConfigurablePaneHeight(int inConfigurablePaneHeight) {
        _configurablePaneHeight = inConfigurablePaneHeight;
    }

    /**
     * Default height used by the main pane until setConfigurablePaneHeight is called; it is read
     * each time a layout is built.
     */
    private int _configurablePaneHeight = 310;

    private static final int DYNAMIC_FIELDS_PER_COLUMN_COUNT = 11;

    private ULCContainer _configuredPane;

     public static final String FIELD_UPDATES_PANEL_GRID = "fieldUpdatesPanelGrid";

    private static final int HSPACE = 20;
    private static final int VSPACE = 5;

}
