/*
 * Builds a vessel stow plan panel with a labelled visit-reference field in a row at the top and
 * the stow plan table filling the space below it. The constructor fetches the table's component
 * right away. The panel itself is built only on the first getComponent call, and later calls reuse
 * it.
 */
package com.talbero.inventory.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.AbstractPanel;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.inventory.InventoryBizMetafield;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;

import java.util.HashMap;
import java.util.Map;

public class VesselStowPlanFormView extends AbstractPanel {

   public VesselStowPlanFormView(IFormWidget inVisitRefWidget, IMetafieldTableView inStowplanTableView) {
     _stowplanTable=inStowplanTableView.getComponent();
     _visitRefWidget=inVisitRefWidget;
    }

    private void createComponent(){
    // The map has one entry, keyed by IB_CV, so addFieldAndLabel can find the visit widget by
    // metafield the same way a larger form would.
    Map widgets=new HashMap<>();
    widgets.put(InventoryBizMetafield.IB_CV,_visitRefWidget);
    // Two columns, so the label and its field sit side by side in one row.
    ULCBoxPane visitPane=new ULCBoxPane(2,0);
    addFieldAndLabel(widgets, InventoryBizMetafield.IB_CV,visitPane);
    ULCBoxPane content=new ULCBoxPane(1,0);
    content.add(ULCBoxPane.BOX_CENTER_TOP,visitPane);
    // BOX_EXPAND_EXPAND lets the table take all spare width and height below the visit row.
    content.add(ULCBoxPane.BOX_EXPAND_EXPAND,_stowplanTable);
    _component=content;

    }

    public ULCComponent getComponent() {
        // The first call builds the panel, and every later call returns that same instance.
        if(_component==null){
            createComponent();
        }
        return _component;
    }


    public void addFieldAndLabel(Map inWidgetMap, MetafieldId inMetafield, ULCBoxPane inContentPane) {
      // Nothing is added when the metafield has no widget in the map or the widget has no
      // component, so an absent field never leaves a lone label behind.
      IFormWidget widget = (IFormWidget) inWidgetMap.get(inMetafield);
      if (widget == null) {
        return;
      }

      ULCComponent component = widget.getComponent();
      if (component == null) {
        return;
      }
      inContentPane.add(ULCBoxPane.BOX_LEFT_CENTER, widget.getLabel());
      inContentPane.add(ULCBoxPane.BOX_EXPAND_CENTER, component);
    }

    private IFormWidget  _visitRefWidget;
    private ULCComponent _stowplanTable;
    private ULCComponent _component;
}
