/*
 * Lists archived units whose intended outbound carrier visit is a given visit, leaving out units
 * already positioned on that vessel visit. The constructor turns the visit-details gkey into a
 * carrier-visit gkey with one lookup. The query then uses that gkey both for the intended-outbound
 * filter and for the position exclusion. Unlike the other panels here, it builds an
 * ArchiveUnitTableViewController.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.ulc.server.application.controller.table.ArchiveUnitTableViewController;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Inspector panel for archive units with IntendedOB carrier visit set to the carrier visit of the provided visit details,
 * excluding units positioned on that vessel visit
 *
 */
public class ArchiveLoadListInspectorPanel extends AbstractTableViewInspectorPanel {

    /**
     * Carrier-visit gkey, resolved once at construction; later changes to the visit details are
     * not seen by this panel.
     */
    private Serializable _cvGkey;

    public ArchiveLoadListInspectorPanel(Serializable inCvdGkey) {
        // The compound field follows the visit details' carrier visit and then that visit's gkey,
        // so one lookup yields the carrier-visit gkey.
        MetafieldId cvGkey = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_GKEY);
        _cvGkey = (Serializable) ViewHelper.getEntityFieldValue("VisitDetails", inCvdGkey, cvGkey);
    }

    @Override
    protected ITableViewController createTableViewController() {
        ITableViewController controller = new ArchiveUnitTableViewController("INVA019") {

            protected DataQuery createQuery() {
                TableQueryFactory tableQueryFactory = new TableQueryFactory();
                return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
                        .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_INTENDED_OB_CV_GKEY, _cvGkey))
                        .addDqPredicate(PredicateFactoryBase.disjunction()
                        .add(PredicateFactory.ne(ArchiveUnitField.AR_UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL))
                        .add(PredicateFactory.ne(ArchiveUnitField.AR_UFV_POS_LOC_GKEY, _cvGkey)));
            }
        };
        return controller;
    }

    @Nullable
    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_LOAD_LIST);
    }
}
