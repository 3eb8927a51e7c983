package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.table.IQueryTableModel;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.table.TableColumnResizerManager;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.ulcjava.base.application.table.ITableModel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JTable;

/**
 * Unit query table limited to a given set of unit visit keys, shown with variform INV007.
 */
public class SpecificUfvListTableViewController extends UnitQueryTableViewController {


  /**
   * Creates a new controller for  My List  list.
   * @param inUfvGkeys the unit facility visits to show
   */
  public SpecificUfvListTableViewController(Serializable[] inUfvGkeys) {
    super("INV007");

    _ufvGkeys = inUfvGkeys;

    // A null key array is treated as an empty list.
    if (_ufvGkeys == null ) {
      _ufvGkeys = new Serializable[0];
    }

    // upper limit on the number of keys used in the IN predicate
    int maxKeys = 950;
    // More than 950 keys fails at construction. For example, 950 keys are accepted and 951 throw.
    // This check runs only in the constructor.
    if (_ufvGkeys.length > maxKeys) {
      throw BizFailure.create(InventoryPropertyKeys.MY_LIST_TOO_MANY, null, maxKeys, "List Selected");
    }
  }

  /**
   * Gets a new domain query filtering on the list of UFV gkeys
   * @return the query
   */
  protected DataQuery createQuery() {
    DomainQuery dq = (DomainQuery) super.createQuery();

    // With no keys, filtering on -1 replaces an empty IN list, so the table is not left
    // unfiltered.
    if (_ufvGkeys != null && _ufvGkeys.length > 0) {
      dq.addDqPredicate(PredicateFactory.in(UnitField.UFV_GKEY, _ufvGkeys));
    } else {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_GKEY, -1));
    }
    return dq;
  }

  /**
   * This method is used to configure a table.  If using the ID approach, the table would be initially
   * loaded by the ID.
   * @param inTableView the table view.
   */
  @Override
  protected void configureTableView(IMetafieldTableView inTableView) {
    super.configureTableView(inTableView);
    TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();

    tableLocations.add(TableLocation.CONTEXT_MENU);
    tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
    removeActionElement(FrameworkUserActions.SELECT_ACTION, ArgoUserActions.INV_INITIALIZE_UFV_MOVE_COUNT ,tableLocations);
  }

  /**
   * Skeleton call to allow children controllers to do work after the table view is configured
   * @param inTableView the table view
   */
  protected void finalizeTableView(IMetafieldTableView inTableView) {
    addVariformActions();
    if (inTableView.getTable().getAutoResizeMode() == JTable.AUTO_RESIZE_OFF) {
      TableColumnResizerManager resizerManager = TableColumnResizerManager.getInstance();
      resizerManager.handleTable(inTableView.getTable());
    }
  }

  /**
   * Adds more ufvs to the local ufv keys and rebuilds the query
   *
   * @param inKeysToAdd A list of new ufvs to add.
   */
  protected void addUfvGkeys(Serializable[] inKeysToAdd) {
    // The LinkedHashSet keeps the current order, appends new keys and drops duplicates. For
    // example, [1,2] plus [2,3] gives [1,2,3].
    Set expandedKeySet = new LinkedHashSet<Serializable>(Arrays.asList(_ufvGkeys));
    expandedKeySet.addAll(Arrays.asList(inKeysToAdd));

    _ufvGkeys = (Serializable[]) expandedKeySet.toArray(new Serializable[expandedKeySet.size()]);

    rebuildQuery();
    // The message counts the keys passed in, duplicates included, so [2,3] reports 2 added.
    displayMessage(inKeysToAdd);
  }

  /**
   * No message for zero keys, a singular message for one, and a counted message otherwise.
   */
  protected void displayMessage(Serializable[] inKeysToAdd) {
    if (inKeysToAdd.length == 0) {
      return;
    }

    if (inKeysToAdd.length == 1) {
      ControllerHelper.setStatusBarMessage(InventoryPropertyKeys.MY_LIST_ADDED_ONE);
    } else {
      ControllerHelper.setStatusBarMessage(InventoryPropertyKeys.MY_LIST_ADDED_MULTIPLE, new Object[] {inKeysToAdd.length});
    }
  }

  /**
   * Remove specified UFVs from the my list
   * @param inKeysToAdd  the UFVs to remove
   */
  protected void removeUfvGkeys(Serializable[] inKeysToAdd) {
    // Order is kept, and keys not in the list are ignored.
    Set reducedKeySet = new LinkedHashSet<Serializable>(Arrays.asList(_ufvGkeys));
    reducedKeySet.removeAll(Arrays.asList(inKeysToAdd));

    _ufvGkeys = (Serializable[]) reducedKeySet.toArray(new Serializable[reducedKeySet.size()]);
    rebuildQuery();
  }

  /**
   * Rebuild query with new ufv gks
   * @param inUfvGkeys Ufc gkeys for query
   */
  public void rebuildQuery(Serializable[] inUfvGkeys) {
    // The array is taken as given, with no copy or null check. createQuery treats null like an
    // empty list.
    _ufvGkeys = inUfvGkeys;
    rebuildQuery();
  }

  private void rebuildQuery() {
    // Requires the table view to be configured already.
    ITableModel model = getTableView().getTable().getModel();
    DataQuery query = createQuery();
    ((IQueryTableModel)model).replaceBaseQuery(query);
  }

  /**
   * Returns the internal array itself.
   */
  public Serializable[] getUfvGkeys() {
    return _ufvGkeys;
  }

  private Serializable[] _ufvGkeys;

}
