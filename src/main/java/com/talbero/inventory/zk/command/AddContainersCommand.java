/*
 * Builds a popup window where a user enters ids and adds the matching keys to the 'MyList'. OK
 * upper-cases the text, splits it into tokens and passes them to processEnteredTokens. That method
 * resolves the tokens to keys through invFindUfvKeysForEqIds, sends the keys to
 * invUpdateMyListUfvKeys with ADDING true, and resets the table passed under zTableToRefresh. Both
 * buttons finish in closeWindow, which reads the closeListener from the arguments that
 * createComponents copied into _argMap.
 */
package com.talbero.inventory.zk.command;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractCustomUiCommand;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.presentation.view.FrameworkIcons;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.framework.zk.view.ZTable;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.MyContainerListSharedUiTableManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class AddContainersCommand extends AbstractCustomUiCommand {
    public AddContainersCommand() {
    }

    public Object createComponents(final Map<String, Object> inArguments) {
        _argMap.putAll(inArguments);
        // ZK's Window(title, border, closable) gives a closable window with no title and a normal
        // border.
        final Window window = new Window(null, "normal", true);
        window.setWidth(_width);

        Div div = new Div();
        div.setAlign("center");

        div.setParent(window);

        Vbox vbox = new Vbox();
        vbox.setWidth("285px");
        vbox.setParent(div);

        Label label = new Label(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.MY_LIST_PROMPT));
        label.setParent(vbox);

        final Textbox txtbox = new Textbox();
        // TEXT_AREA_ROWS makes the box a multi-line area, so ids can be entered one per line.
        txtbox.setRows(TEXT_AREA_ROWS);
        txtbox.setWidth("280px");
        txtbox.setParent(vbox);

        CarinaButton okButton = PresentationViewHelper.createButton(FrameworkPropertyKeys.LABEL_ACTION_OK, FrameworkIcons.OK_16x16_NORMAL);
        okButton.addListener(new AbstractCarinaEventListener() {
            protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                String enteredText = txtbox.getText();
                // Upper-casing before the split means lower-case input is looked up in upper case,
                // for example "abc" becomes "ABC".
                if(enteredText != null) {
                    enteredText = enteredText.toUpperCase();
                    // The split is on each single space, comma, tab, CR or LF, so adjacent
                    // separators leave empty tokens: "ABC, DEF" becomes ["ABC", "", "DEF"], and
                    // the empty entry is passed on as-is.
                    String[] tokens = enteredText.split("[ ,\t\r\n]");
                    processEnteredTokens(tokens, inArguments);
                }
                // The window closes after OK whether or not any keys were found.
                closeWindow(window);
            }
        });
        ((ZButton)okButton.getAdapterButton()).setParent(div);

        CarinaButton cancelButton = PresentationViewHelper.createButton(FrameworkPropertyKeys.LABEL_ACTION_CANCEL, FrameworkIcons.CANCEL_16x16_NORMAL);
        cancelButton.addListener(new AbstractCarinaEventListener() {
            protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {

                closeWindow(window);
            }
        });
        ((ZButton)cancelButton.getAdapterButton()).setParent(div);

        return window;
    }
    
    private void closeWindow(Window inWindow) {
        // When a closeListener was supplied, it is called with a null event and the window is not
        // detached here, so removing it is left to that listener.
        ICarinaEventListener listener = (ICarinaEventListener)_argMap.get("closeListener");
        if(listener != null) {
            listener.actionPerformed(null);
        } else {
            inWindow.detach();   
        }
    }
    
    private void processEnteredTokens(String[] inTokens, Map<String, Object> inArguments) {
        UserContext userContext = getRequestContext().getUserContext();
        BizRequest request = new BizRequest(userContext);
        // The whole token array travels under the UNIT_ID field id. The lookup's return value must
        // be a non-null Serializable array.
        request.setParameter(UnitField.UNIT_ID.getFieldId(), inTokens);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invFindUfvKeysForEqIds");
        Serializable[] ufvGkeys = (Serializable[])response.getReturnValue();
        // With no matching keys, MyList is not updated and the table is not refreshed.
        if(ufvGkeys.length > 0) {
            request = new BizRequest(userContext);
            request.setParameter("KEYS", ufvGkeys);
            request.setParameter("ADDING", Boolean.TRUE);
            CrudDelegate.executeBizRequest(request, "invUpdateMyListUfvKeys");
            // inArguments must hold a ZTable under zTableToRefresh whose model and shared UI
            // manager are these two types. The base query is rebuilt from the manager so newly
            // added rows appear, then the selection is cleared before the refresh.
            ZTable table = (ZTable)inArguments.get("zTableToRefresh");
            ZPrimaryKeyQueryTableModel ztablemodel = (ZPrimaryKeyQueryTableModel) table.getModel();
            MyContainerListSharedUiTableManager tmgr  = (MyContainerListSharedUiTableManager)table.getSharedUiManager();
            ztablemodel.setBaseQuery((DomainQuery) tmgr.createQuery());
            table.notifyTableRowUnSelect();
            table.refresh();
        }
    }

    /**
     * Builds a plain ZK Button, separate from the CarinaButtons used in createComponents, with the
     * translated OK label, the OK icon and the component id "ok".
     */
    public static Button createOkButton() {
        String deleteButtonLabel = FrameworkPresentationUtils.getTranslation(FrameworkPropertyKeys.LABEL_ACTION_OK);
        Button deleteButton = new Button(deleteButtonLabel, FrameworkIcons.OK_16x16_NORMAL.getName());
        deleteButton.setId("ok");
        return deleteButton;
    }

    /**
     * Sets the popup width; the text box and inner box use fixed widths of 280px and 285px.
     */
    private String _width = "300px";
    private static final int TEXT_AREA_ROWS = 15;
    /**
     * Holds a copy of the createComponents arguments, so closeWindow can find closeListener later.
     */
    private Map<String, Object> _argMap = new HashMap<String, Object>();
}
