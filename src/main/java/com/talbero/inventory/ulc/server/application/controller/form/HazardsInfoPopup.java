/*
 * Shows a non-resizable overlay dialog, positioned relative to a given parent, listing the hazard
 * items of one hazards record. The list comes from a domain query restricted to that record's
 * gkey. Each show call runs the query again and builds a fresh pane of labels, one per item, so
 * the popup always reflects current data.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCLabel;

import java.io.Serializable;

/**
 * Produces a small info popup that displays the hazard item entries of a unit.
 */
public class HazardsInfoPopup {
    private Serializable _hazardsGkey;


    public HazardsInfoPopup(Serializable inHazardsGkey) {
        _hazardsGkey = inHazardsGkey;
    }

    public void show(ULCComponent inParent) {
        // buildComponent runs the hazard query in the current request before the dialog exists,
        // and the dialog is created with a null title.
        ULCDialog dialog = ViewHelper.createOverlayDialog(buildComponent(), (String)null);
        dialog.setDefaultCloseOperation(1);
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(inParent);
        dialog.setVisible(true);
    }

    private ULCComponent buildComponent() {
        // Labels are stacked vertically, one per hazard item. If no item matches, the pane is left
        // empty.
        ULCBoxPane pane = new ULCBoxPane(true);
        // Only the four displayed fields are fetched. Distinct fields collapse items whose class,
        // explosive class, UN number and name all match into a single row.
        DomainQuery dq = QueryUtils.createDomainQuery("HazardItem")
                .addDqField(InventoryField.HZRDI_IMDG_CLASS)
                .addDqField(InventoryField.HZRDI_EXPLOSIVE_CLASS)
                .addDqField(InventoryField.HZRDI_U_NNUM)
                .addDqField(InventoryField.HZRDI_PROPER_NAME)
                .addDqPredicate(PredicateFactory.eq(InventoryField.HZRDI_HAZARDS, _hazardsGkey));
        dq.setDqFieldsDistinct();

        StringBuffer buf = new StringBuffer();
        UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
        BizResponse br = CrudDelegate.doDomainQuery(uc, dq);
        QueryResult qr = br.getQueryResult();
        // The query result is indexed from getFirstResult to getLastResult, both inclusive.
        for (int j = qr.getFirstResult(); j <= qr.getLastResult(); j++) {
            ImdgClass imdgClass = (ImdgClass)qr.getValue(j, InventoryField.HZRDI_IMDG_CLASS);
            String explosiveClass = (String)qr.getValue(j, InventoryField.HZRDI_EXPLOSIVE_CLASS);
            String unNum = (String)qr.getValue(j, InventoryField.HZRDI_U_NNUM);
            String properName = (String)qr.getValue(j, InventoryField.HZRDI_PROPER_NAME);

            // The one buffer is reused for every row, so it must be cleared before each label is
            // built.
            buf.setLength(0);
            // Every item must have an IMDG class; the other three parts are optional. For example,
            // class key "3", no explosive class, UN number "1203" and name "GASOLINE" give "class
            // 3, UN1203, GASOLINE". A present explosive class is appended directly after the key
            // with no separator.
            buf.append("class ").append(imdgClass.getKey());
            if (explosiveClass != null) {
                buf.append(explosiveClass);
            }
            if (unNum != null) {
                buf.append(", ");
                buf.append("UN").append(unNum);
            }
            if (properName != null) {
                buf.append(", ");
                buf.append(properName);
            }

            pane.add(new ULCLabel(buf.toString()));
        }

        return pane;
    }

}
