/*
 * Shows the observed placards of one archived unit as a table inspector panel. The anonymous
 * controller's query keeps only the rows whose placard unit field equals the key passed to the
 * constructor, and it orders them by placard gkey, largest first. getSecuredObject checks the view
 * permission under the same id the controller is built with, so the two have to change together.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.security.ISecurablePanel;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.controller.table.AbstractUnitTableViewController;
import com.talbero.security.authorization.securable.ISecurableObject;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArchiveUnitPlacardsInspectorPanel extends AbstractTableViewInspectorPanel implements ISecurablePanel {

   /**
    * Unit key that the query filters on; it is set once in the constructor.
    */
   private Serializable _arUnitGkey;

   public ArchiveUnitPlacardsInspectorPanel(Serializable inArUnitGkey) {
      super();
      _arUnitGkey = inArUnitGkey;
   }

   @Override
   protected ITableViewController createTableViewController() {
      // Only createQuery is overridden; the table and its definition come from the controller
      // built for this id.
      ITableViewController controller = new AbstractUnitTableViewController("INVA013") {
         @Override
         protected DataQuery createQuery() {
            TableQueryFactory tableQueryFactory = new TableQueryFactory();
            // The query has one predicate and one ordering. The descending order by placard gkey
            // lists rows with the largest gkey first, so rows with gkeys 7, 12 and 9 appear as 12,
            // 9 and 7.
            return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
                  .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_OBSPLACARD_UNIT, _arUnitGkey))
                  .addDqOrdering(Ordering.desc(InventoryArchiveField.AR_OBSPLACARD_GKEY));
         }
      };
      return controller;
   }

   @Nullable
   public String getInspectorName() {
      return ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_OBSERVED_PLACARD);
   }

   @NotNull
   public ISecurableObject getSecuredObject() {
      // Same id as the controller above, so the table and its permission check refer to the same
      // element.
      return SecurableActionElement.valueOf(FrameworkUserActions.VIEW, "INVA013");
   }
}
