/*
 * Opens read-only archive table views and asserts that no cell in their table models is editable.
 * One test covers a top-level table built from two variform ids. The other covers a child table
 * tied to the archived goods field. Each test builds its controller directly and checks every row
 * of every column.
 */
package com.talbero.inventory.archive;

import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.ulc.server.application.controller.table.ArgoVariformUiCommandChildTableViewController;
import com.talbero.argo.ulc.server.application.controller.table.ArgoVariformUiCommandTableViewController;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.inventory.InventoryArchiveField;

public class ArchiveUnitUlcContextSaTestSuite extends AbstractArchiveBaseUlcContextTestCase implements IArchiveTestCase {

    public ArchiveUnitUlcContextSaTestSuite(String inName) {
        super(inName);
    }

    @Override
    public void prepareForPurge() {
        //No implementation needed. Created for an abstract super class.
    }

    public void testArchiveCrudButtons() {

        ITableViewController controller = new ArgoVariformUiCommandTableViewController("INVA014", "INVA015");
        assertNotNull(controller);
        // The counts are read once and used as loop bounds; an empty model has no cells to check,
        // so the test still passes.
        int rowCount = controller.getTableView().getTable().getMetafieldTableModel().getRowCount();
        int colCount = controller.getTableView().getTable().getMetafieldTableModel().getColumnCount();

        // Conform that none of the rows of any column is editable.
        for (int i = 0; i < colCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                // isCellEditable takes the row first and the column second, so the inner index j
                // comes before i.
                assertFalse(controller.getTableView().getTable().getMetafieldTableModel().isCellEditable(j, i));
            }
        }

    }

    public void testArchiveCrudButtonsForArGdsDeclared() {

        // The extra field links this child table to the archived goods declaration of its parent
        // row.
        ArgoVariformUiCommandChildTableViewController controller = new ArgoVariformUiCommandChildTableViewController(
                "INVA005", "INVA006", InventoryArchiveField.AR_GDSDECL_ARCHIVE_GOODS);
        assertNotNull(controller);
        int rowCount = controller.getTableView().getTable().getMetafieldTableModel().getRowCount();
        int colCount = controller.getTableView().getTable().getMetafieldTableModel().getColumnCount();

        // Conform that none of the rows of any column is editable.
        for (int i = 0; i < colCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                assertFalse(controller.getTableView().getTable().getMetafieldTableModel().isCellEditable(j, i));
            }
        }

    }
}
