/*
 * Shows, in an inspector table, the archived units recorded on board one vessel visit. The
 * constructor turns the visit-details key it receives into a carrier visit key. The table
 * controller's query then keeps only archived units whose position is on a vessel with that key.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.ulc.server.application.controller.table.ArchiveUnitTableViewController;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ArchiveVVOnBoardInspectorPanel extends AbstractTableViewInspectorPanel {
    /**
     * The key passed in identifies an archive visit details record. Its carrier visit field is
     * read once here and kept for every later query.
     */
    public ArchiveVVOnBoardInspectorPanel(Serializable inArCvdGkey) {
        final MetafieldId arCvGkey = ArgoArchiveField.AR_CVD_CV_GKEY;
        _arCvGkey = (Serializable) ViewHelper.getEntityFieldValue("ArchiveVisitDetails", inArCvdGkey, arCvGkey);
    }

    protected ITableViewController createTableViewController() {
        final ITableViewController controller = new ArchiveUnitTableViewController("INVA018") {
            @Override
            protected DataQuery createQuery() {
                final TableQueryFactory tableQueryFactory = new TableQueryFactory();
                DataQuery query = tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
                        .addDqPredicate(PredicateFactory.eq(ArchiveUnitField.AR_UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL))
                        .addDqPredicate(PredicateFactory.eq(ArchiveUnitField.AR_UFV_POS_LOC_GKEY, _arCvGkey));
                return query;

            }
        };
        return controller;
    }

    @Nullable
    public String getInspectorName() {
        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_ON_BOARD);
    }

    /**
     * Carrier visit key resolved in the constructor and read by the anonymous controller's query.
     */
    private Serializable _arCvGkey;
}
