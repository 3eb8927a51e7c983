package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.table.IQueryTableModel;
import com.talbero.framework.ulc.server.application.controller.table.RefreshTableEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableColumnResizerManager;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable;
import com.talbero.inventory.presentation.table.IMyListTableController;
import com.talbero.inventory.presentation.table.ShowSelectedUfvsSharedUiTableManager;
import com.ulcjava.base.application.table.ITableModel;

import java.io.Serializable;

import javax.swing.JTable;

/**
 * Unit query table for selected visits. Its key set lives in the shared table manager, not in this
 * controller.
 */
public class ShowSelectedUfvsVariformUiCommandTableViewController extends UnitQueryVariformUiCommandTableViewController
                                              implements IMyListTableController {

  /**
   * Returns an entity command which can be used to refresh
   * the table held in this controller's table view.
   * @return entity command to refresh a table
   */
  @Override
  protected IEntityCommand createRefreshCommand() {
    ULCMetafieldTable table = getTableView().getTable();
    return new RefreshTableEntityCommand(table, true) {
      public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        // The query is rebuilt first. The refresh then uses the manager's persisted keys and
        // ignores the keys passed in.
        replaceQuery();
        super.execute(inEntityName, ((ShowSelectedUfvsSharedUiTableManager)getSharedUiTableManager()).getPersistedUfvGkeys());
      }
    };
  }

  /**
   * Skeleton call to allow children controllers to do work after the table view is configured
   * @param inTableView the table view
   */
  @Override
  protected void finalizeTableView(IMetafieldTableView inTableView) {
    addVariformActions();
    // The column resizer is attached only when the table does not auto-resize.
    if (inTableView.getTable().getAutoResizeMode() == JTable.AUTO_RESIZE_OFF) {
      TableColumnResizerManager resizerManager = TableColumnResizerManager.getInstance();
      resizerManager.handleTable(inTableView.getTable());
    }
  }

    /**
     * Replaces the model's base query with a fresh one. The model must implement IQueryTableModel.
     */
    @Override
    public void replaceQuery() {
        ITableModel model = getTableView().getTable().getModel();
        ((IQueryTableModel) model).replaceBaseQuery(createQuery());
    }
}
