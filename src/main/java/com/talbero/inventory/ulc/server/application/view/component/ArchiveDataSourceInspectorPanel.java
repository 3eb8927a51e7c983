/*
 * Inspector panel listing archived property-source records for a unit and its related objects. The
 * constructor keeps five gkeys in fields. The query built from table variform INVA014 then matches
 * rows whose applied-to entity and primary key pair equals any of the five: the unit facility
 * visit, the unit, the container, the goods or the hazards. Each pair is a conjunction and the
 * five are ORed, so sources for all of them appear in one list.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.presentation.table.DefaultTableDefinition;
import com.talbero.framework.presentation.table.ITableDefinition;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.controller.table.AbstractUnitTableViewController;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ArchiveDataSourceInspectorPanel extends AbstractTableViewInspectorPanel {

	/**
	 * Constructor.
	 *
	 * @param inUnitGkey
	 * @param inUfvGkey
	 */
	public ArchiveDataSourceInspectorPanel(Serializable inUnitGkey, Serializable inUfvGkey, Serializable inEqGkey, Serializable inGdsGkey, Serializable inHazardsGkey) {
		// The constructor only stores the gkeys; they are read later, when the controller builds
		// its query.
		_arUnitOriginalGkey = inUnitGkey;
		_arUfvOriginalGkey = inUfvGkey;
		_arEqGkey = inEqGkey;
		_arGdsOriginalGkey = inGdsGkey;
        _arHazardsGkey = inHazardsGkey;
	}

	 /**
     * Creates an instance of the custom unit table view controller.
     *
     * @return an instance of the custom table view controller.
     */
    protected ITableViewController createTableViewController() {

	        // Passes the shared variform id with a null second argument; the query below is built
	        // from this same variform.
	        ITableViewController controller = new AbstractUnitTableViewController(_tableVariformId, null) {

				protected DataQuery createQuery() {
					// Builds the query straight from the variform's table definition instead of
					// calling super.createQuery, so only that query and the predicate added below
					// apply.
					TableVariform table = ViewHelper.findTable(_tableVariformId);
					ITableDefinition tableDefinition = new DefaultTableDefinition(table);
					TableQueryFactory tableQueryFactory = new TableQueryFactory();
				   	DomainQuery dq = tableQueryFactory.createDomainQuery(table, tableDefinition);

					// Each junction pairs an entity name with the gkey held for that entity. A row
					// with entity "Unit" and primary key equal to _arUnitOriginalGkey matches. A
					// row with entity "Container" and that same key does not, because the
					// container branch compares against _arEqGkey.
					Junction arUfvPredicate = PredicateFactoryBase.conjunction()
							.add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "UnitFacilityVisit"))
							.add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, _arUfvOriginalGkey));

					Junction arUnitPredicate = PredicateFactoryBase.conjunction()
							.add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "Unit"))
							.add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, _arUnitOriginalGkey));

                    Junction arEqPredicate = PredicateFactoryBase.conjunction()
							.add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "Container"))
							.add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, _arEqGkey));

                    Junction arGoodsPredicate = PredicateFactoryBase.conjunction()
							.add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "GoodsBase"))
							.add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, _arGdsOriginalGkey));

                    Junction arHazardsPredicate = PredicateFactoryBase.conjunction()
                           .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "Hazards"))
                           .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, _arHazardsGkey));



					// ORed and added as a single predicate, so a row matching any one of the five
					// branches is listed.
					dq.addDqPredicate((PredicateFactoryBase.disjunction()
							.add(arUfvPredicate).add(arUnitPredicate).add(arEqPredicate).add(arGoodsPredicate).add(arHazardsPredicate)));


					return dq;
			    }

	       };
	        return controller;
    }

	@Nullable
	public String getInspectorName() {
		return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_DATASOURCE);
	}

    private Serializable _arUfvOriginalGkey;
    private Serializable _arUnitOriginalGkey;
    private Serializable _arEqGkey;
    private Serializable _arGdsOriginalGkey;
    private Serializable _arHazardsGkey;
	/**
	 * Static and shared by every instance; it names both the controller's variform and the table
	 * the query is built from.
	 */
	private static String _tableVariformId = "INVA014";
}
