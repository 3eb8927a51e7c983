/*
 * Shows a dialog for finding a unit by entering digits. OK runs a finder query and Cancel hides
 * the dialog. If no unit or several units match, an error message is shown in the dialog and it
 * stays open. If exactly one matches, the dialog closes and the unit's inspector form opens in a
 * non-modal dialog. The _dialog field is set by execute and read by both button listeners and the
 * finder method, so those only work after execute has run.
 */
package com.talbero.inventory.ulc.server.application.controller;

import com.talbero.argo.ArgoRefField;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.help.HelpManager;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.ulc.server.extension.ULCHelp;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.view.form.FindUnitFormView;
import com.ulcjava.base.application.event.ActionEvent;

import java.io.Serializable;

public class ShowInspectorCommand implements ICommand {

    /**
     * Overwritten on each execute call; the cancel listener and findUnitByEnteredDigits always act
     * on the latest dialog.
     */
    private ULCCarinaDialog _dialog;

    public void execute() {
        final FindUnitFormView view = new FindUnitFormView();
        // put cursor at beginning of entry box
        view.getDigitsEntryTextField().setCaretPosition(0);
        String titleKey = "variform.INV055.title";
        PropertyKey titlePropertyKey = PropertyKeyFactory.valueOf(titleKey);
        _dialog = ViewHelper.createDialog(ControllerHelper.getMainFrame(),view.getComponent(),
                titlePropertyKey, false);
        // Pressing Enter in the dialog triggers the OK button and so starts the search.
        _dialog.setDefaultButton(view.getOkButton());
        view.getOkButton().addActionListener(new AbstractCarinaActionListener() {

            @Override
            protected void safeActionPerformed(ActionEvent inEvent) {
                findUnitByEnteredDigits(view);
            }
        });
        view.getCancelButton().addActionListener(new AbstractCarinaActionListener() {

            @Override
            protected void safeActionPerformed(ActionEvent inEvent) {
                // Cancel only hides the dialog; nothing else is cleared.
                _dialog.setVisible(false);
            }
        });
        ULCHelp help = HelpManager.getHelp();
        // The help button uses topic "INV055", the same code as in the title key.
        help.enableHelpOnButton(view.getHelpButton(), "INV055");
        _dialog.setVisible(true);
    }

    private void findUnitByEnteredDigits(final FindUnitFormView inView) {
        // Find the unit based on the digits entered (at least minDigits are required).
        // If more than one unit is found, ask user to be more specific
        // If just one unit found, shut the dialog and show the Unit Screen

        Object entry = inView.getDigitsEntryTextField().getValue();
        // A non-string value is converted with toString, and a null entry stays null so it fails
        // the length check below.
        String inDigits = (entry != null ? entry.toString():null);

        int minDigits = 4;
        // For example, "123" has length 3, which is below 4, so the message gets "4" as its
        // argument, the caret returns to the start and no query is run.
        if (inDigits == null || inDigits.length() < minDigits) {
            String message = ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_MORE_DIGITS,
                    new String[]{String.valueOf(minDigits)});
            inView.getErrorLabel().setText(message);
            inView.getDigitsEntryTextField().setCaretPosition(0);
            // Repacking resizes the dialog to fit the new message text.
            _dialog.pack();
            return;
        }

        // Use Finder to find units matching the specified digits

        FinderQuery query = new FinderQuery();
        query.setFinderApiName("invFindUfvByDigits");
        // The entered digits go in as the equipment-id parameter of the finder named above, with
        // the three boolean flags passed as set here.
        query.setQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId(), inDigits);
        query.setQueryParameter("ignoreDeparted", Boolean.FALSE);
        query.setQueryParameter("searchChassis", Boolean.TRUE);
        query.setQueryParameter("searchExactMatch", Boolean.TRUE);

        UserContext userContext = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
        BizResponse bizResponse = CrudDelegate.doFinderQuery(userContext, query);
        QueryResult result = bizResponse.getQueryResult();
        // The match count is read from row 0 and a null count counts as 0; the cast expects a
        // Long. For example, 3L gives nFound 3 and takes the "many" branch with "3" in the
        // message.
        Object value = result.getValue(0, InventoryBizMetafield.QUERY_RESULT_COUNT);
        int nFound = value == null ? 0 : ((Long)value).intValue();
        if (nFound == 0) {
            String message = ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NONE,
                    new String[]{inDigits});
            inView.getErrorLabel().setText(message);
            // Selecting the whole entry lets the user's next typing replace the digits that found
            // nothing.
            inView.getDigitsEntryTextField().selectAll();
            _dialog.pack();
        } else if (nFound > 1) {
            String message = ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY,
                    new String[]{String.valueOf(nFound)});
            inView.getErrorLabel().setText(message);
            inView.getDigitsEntryTextField().setCaretPosition(0);
            _dialog.pack();
        } else {
            // we found a unique unit - continue by hiding the dialog and opening the editor form for this unit
            _dialog.setVisible(false);
            // The key comes from row 0, the same row as the count, since exactly one unit matched.
            Serializable ufvGkey = (Serializable)result.getValue(0, UnitField.UFV_GKEY);
            VariformUiCommand command = new VariformUiCommand("INSPECTOR_UNIT");
            // open the unit form in a non-modal dialog
            command.setAttribute("destination", DestinationEnum.DIALOG);
            command.setAttribute("modalDialog", false);
            // Opens the "INSPECTOR_UNIT" form for the entity "UnitFacilityVisit", with the single
            // found key as its primary key.
            command.execute("UnitFacilityVisit", new Serializable[]{ufvGkey});
        }
    }
}
