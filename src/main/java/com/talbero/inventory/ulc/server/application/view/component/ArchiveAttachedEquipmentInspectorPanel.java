/*
 * Inspector panel listing the archived units that travel together with one given archived unit.
 * The constructor stores that unit's gkey, and the controller made in createTableViewController
 * reads it whenever its query is built. The query keeps the unit itself when it has no
 * combination, and any unit that shares its combination. UNIT_COMBO_GKEY is the path from an
 * archived unit to its combination's gkey, which the subquery selects.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.controller.table.AbstractUnitTableViewController;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ArchiveAttachedEquipmentInspectorPanel extends AbstractTableViewInspectorPanel {

	
		
		public ArchiveAttachedEquipmentInspectorPanel(Serializable inArUnitGkey){
			_arUnitGkey = inArUnitGkey;
		}
		
	   @Nullable
	    public String getInspectorName() {
	        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_ATTACHED_EQUIPMENT);
	    }
	    
	   /**
		     * Creates an instance of the custom unit table view controller.
		     *
		     * @return an instance of the custom table view controller.
		     */
	    protected ITableViewController createTableViewController() {
		        // Uses table variform INVA012, and the anonymous subclass replaces only
		        // createQuery, so the rest of the base unit table behaviour stays.
		        ITableViewController controller = new AbstractUnitTableViewController("INVA012") {

                    @Override
		            protected DataQuery createQuery() {
		                // The inherited query must be a DomainQuery; any other type makes this
		                // cast throw ClassCastException.
		                DomainQuery query = (DomainQuery)super.createQuery();

                      Serializable unitGkey = _arUnitGkey;
					 // combination gkey of the current unit
                    DomainQuery ucSubQuery = QueryUtils.createDomainQuery("ArchiveUnit")
                            .addDqField(UNIT_COMBO_GKEY)
                                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UNIT_GKEY, unitGkey));

                   // current unit when it is not part of a combination
                 PredicateIntf currentUnit = PredicateFactory.conjunction()
                              .add(PredicateFactory.isNull(InventoryArchiveField.AR_UNIT_ARCHIVE_COMBO))
                              .add(PredicateFactory.eq(InventoryArchiveField.AR_UNIT_GKEY, unitGkey));
					// units in the same combination as the current unit
                    PredicateIntf unitsInCombo = PredicateFactory.subQueryIn(ucSubQuery, InventoryArchiveField.AR_UNIT_ARCHIVE_COMBO);

						// The two cases are ORed and added on top of the inherited predicates. For
						// unit A in combination C together with unit B, the subquery yields C, so
						// both A and B match. For unit D with no combination, only D matches,
						// through its own gkey.
						query.addDqPredicate(PredicateFactory.disjunction()
                              .add(currentUnit)
                              .add(unitsInCombo));                                           
                         return query;
                        }
		        };

		        return controller;
		  }
	    
	    
	    
	    private Serializable _arUnitGkey;	
	    
	    /**
	     * Compound id going from an archived unit's combination reference to that combination's
	     * gkey, so the subquery's results can be compared with AR_UNIT_ARCHIVE_COMBO.
	     */
	    public static final MetafieldId UNIT_COMBO_GKEY =  MetafieldIdFactory.getCompoundMetafieldId
	            (InventoryArchiveField.AR_UNIT_ARCHIVE_COMBO,InventoryArchiveField.AR_UC_GKEY);
	  
}
