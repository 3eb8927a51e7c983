/*
 * Shows the move history of one archived unit as a table inspector panel, limited to rows whose
 * move unit field equals the key passed to the constructor. createTableViewController builds an
 * anonymous controller whose query is the table's domain query plus a single equality predicate.
 * getSecuredObject checks the view permission under the same id the controller is built with.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.security.ISecurablePanel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.ulc.server.application.controller.table.AbstractUnitTableViewController;
import com.talbero.security.authorization.securable.ISecurableObject;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArchiveUnitMoveHistoryInspectorPanel extends AbstractTableViewInspectorPanel implements ISecurablePanel {

  /**
   * Unit key used by the controller's query; it is set once in the constructor.
   */
  private Serializable _arUnitGkey;

  public ArchiveUnitMoveHistoryInspectorPanel(Serializable inUnitGkey) {
    super();
    _arUnitGkey = inUnitGkey;
  }

  @Override
  protected ITableViewController createTableViewController() {
    // The anonymous subclass overrides only createQuery. Its id must match the one in
    // getSecuredObject so that the table and its permission stay together.
    ITableViewController controller = new AbstractUnitTableViewController("INVA009") {

      @Override
      protected DataQuery createQuery() {
        TableQueryFactory tableQueryFactory = new TableQueryFactory();
        // _arUnitGkey is read when the query is built rather than when the controller is created.
        // For example, key 42 yields only the move rows whose AR_MVE_UNIT equals 42.
        return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition()).addDqPredicate(PredicateFactory.eq(ArchiveUnitField.AR_MVE_UNIT, _arUnitGkey));
      }
    };
    return controller;
  }

  @Nullable
  public String getInspectorName() {
    return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_MOVE_HISTORY);
  }

  @NotNull
  public ISecurableObject getSecuredObject() {
    return SecurableActionElement.valueOf(FrameworkUserActions.VIEW, "INVA009");
  }
}
