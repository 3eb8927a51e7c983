/*
 * Dashboard gadget that lists moves whose put time is within the last 15 minutes. The panel is
 * lazy: the move history table and its query are only built when prepareComponent runs. refresh
 * reloads that table if it has been built.
 */
package com.talbero.inventory.ulc.server.application.controller.gadgets;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.presentation.ui.IRefreshable;
import com.talbero.framework.ulc.server.application.dashboard.AbstractGadgetPanelController;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.ulc.server.application.view.table.BorderedMetafieldTableView;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.ulc.server.application.controller.table.MoveHistoryTableViewController;

public class RecentMovesGadgetPanelController extends AbstractGadgetPanelController {

  public void internalPreparePanel() {

    // Only the panel is created here; its table waits for prepareComponent.
    _panel = new RecentMovesPanel();
  }


    private static class RecentMovesPanel extends AbstractLazyPanel implements IRefreshable {

      protected void prepareComponent() {


        // The anonymous subclass keeps the move history table but narrows its query by time.
        _tableViewController =
                new MoveHistoryTableViewController("INV056", null){
                    @Override
                    protected DataQuery createQuery() {

                        // 900 seconds times 1000 gives 900,000 milliseconds.
                        long age = 900 * 1000;  //15 mins
                        TableQueryFactory tableQueryFactory = new TableQueryFactory();
                        // Starts from the table's normal domain query and adds the age filter on
                        // put time.
                        return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
                                .addDqPredicate(PredicateFactory.newerThan(ServicesMovesField.MVE_TIME_PUT, age));     //recent time

                    }
                };


          // The cast requires the controller's table view to be a BorderedMetafieldTableView,
          // otherwise a ClassCastException follows.
          BorderedMetafieldTableView view = (BorderedMetafieldTableView)_tableViewController.getTableView();
          _component = view.getTableScrollPane();
      }

      private MoveHistoryTableViewController _tableViewController;

      public void refresh() {
          // Before prepareComponent runs the controller is still null, so a refresh then does
          // nothing.
          if (_tableViewController != null) {
              _tableViewController.refresh();
          }
      }


    }

}
