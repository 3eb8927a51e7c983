package com.talbero.framework.ulc.server.application.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.IconId;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCWindow;
import com.ulcjava.base.application.border.ULCEmptyBorder;
import com.ulcjava.base.application.border.ULCTitledBorder;
import com.ulcjava.base.application.util.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for the host framework: helpers of the desktop screens (widgets, buttons, dialogs, entity values); the dialogs it makes are kept. */
public class ViewHelper {
    public static final Color ERROR_COLOR = Color.red;
    private static final List<ULCCarinaDialog> DIALOGS = new ArrayList<ULCCarinaDialog>();

    public static String getTranslation(PropertyKey inKey, Object... inParms) {
        return FrameworkPresentationUtils.getTranslation(inKey, inParms);
    }

    public static Object getEntityFieldValue(String inEntityName, Serializable inPrimaryKey, MetafieldId inField) {
        return FrameworkPresentationUtils.getEntityFieldValue(inEntityName, inPrimaryKey, inField);
    }

    public static ValueObject getEntityFieldValues(String inEntityName, Serializable inPrimaryKey, MetafieldIdList inFields, boolean inBypass) {
        return FrameworkPresentationUtils.getEntityFieldValues(inEntityName, inPrimaryKey, inFields, inBypass);
    }

    public static String getFieldValueAsString(MetafieldId inField, Object inValue) {
        return FrameworkPresentationUtils.getFieldValueAsString(inField, inValue);
    }

    public static boolean displayMessagesIfNeeded(MessageCollector inMessages, MessageLevel inLevel, PropertyKey inHeader, PropertyKey inTitle) {
        return FrameworkPresentationUtils.displayMessagesIfNeeded(inMessages, inLevel, inHeader, inTitle);
    }

    /** Shows the violations of an iterator (a violation chain); true when there were any. */
    public static boolean displayMessagesIfNeeded(Iterator inMessages, MessageLevel inLevel, PropertyKey inHeader, PropertyKey inTitle) {
        List<Object> messages = new ArrayList<Object>();
        while (inMessages.hasNext()) {
            messages.add(inMessages.next());
        }
        if (!messages.isEmpty()) {
            MessageDialog.showMessageDialog(messages, inHeader, inTitle);
        }
        return !messages.isEmpty();
    }

    public static String getStringRepresentation(BizResponse inResponse) {
        return inResponse == null ? null : inResponse.toCompactString();
    }

    public static IFormWidget createDefaultWidget(MetafieldId inField) {
        return createDefaultWidget(new FieldUsageImp(inField));
    }

    public static IFormWidget createDefaultWidget(FieldUsage inFieldUsage) {
        return new AbstractFormWidgetFactory() {
        }.createFormWidget(inFieldUsage);
    }

    public static ULCCarinaButton createButton(PropertyKey inLabel, IconId inIconId) {
        ULCCarinaButton button = new ULCCarinaButton(inLabel == null ? null : getTranslation(inLabel));
        if (inIconId != null) {
            button.setIcon(inIconId.getIcon());
        }
        return button;
    }

    public static ULCCarinaButton createButton(String inLabel, IconId inIconId) {
        ULCCarinaButton button = new ULCCarinaButton(inLabel);
        if (inIconId != null) {
            button.setIcon(inIconId.getIcon());
        }
        return button;
    }

    public static ULCCarinaButton createOkButton() {
        return new ULCCarinaButton("OK");
    }

    public static ULCCarinaButton createCancelButton() {
        return new ULCCarinaButton("Cancel");
    }

    public static ULCCarinaButton createCloseButton() {
        return new ULCCarinaButton("Close");
    }

    public static ULCCarinaButton createHelpButton() {
        return new ULCCarinaButton("Help");
    }

    public static void setHTMLToolTipText(ULCComponent inComponent, PropertyKey inText) {
        inComponent.setToolTipText(getTranslation(inText));
    }

    public static void setHTMLToolTipText(ULCComponent inComponent, String inText) {
        inComponent.setToolTipText(inText);
    }

    /** Enables or disables the component and, for a container, all it holds. */
    public static void setEnabled(ULCComponent inComponent, boolean inEnabled) {
        inComponent.setEnabled(inEnabled);
        if (inComponent instanceof ULCContainer) {
            for (ULCComponent child : ((ULCContainer) inComponent).getComponents()) {
                setEnabled(child, inEnabled);
            }
        }
    }

    public static ULCContainer createTitledBorderPane(ULCComponent inComponent, PropertyKey inTitle) {
        return createTitledBorderPane(inComponent, inTitle == null ? null : getTranslation(inTitle));
    }

    public static ULCContainer createTitledBorderPane(ULCComponent inComponent, String inTitle) {
        ULCBoxPane pane = new ULCBoxPane(true);
        pane.setBorder(new ULCTitledBorder(inTitle));
        pane.add(ULCBoxPane.BOX_EXPAND_EXPAND, inComponent);
        return pane;
    }

    public static ULCContainer createEmptyBorderPane(ULCComponent inComponent) {
        ULCBoxPane pane = new ULCBoxPane(true);
        pane.setBorder(new ULCEmptyBorder(5, 5, 5, 5));
        pane.add(ULCBoxPane.BOX_EXPAND_EXPAND, inComponent);
        return pane;
    }

    public static ULCCarinaDialog createDialog(ULCWindow inOwner, ULCComponent inContent, PropertyKey inTitle, boolean inModal) {
        return createDialog(inOwner, inContent, inTitle == null ? null : getTranslation(inTitle), inModal);
    }

    public static ULCCarinaDialog createDialog(ULCWindow inOwner, ULCComponent inContent, String inTitle, boolean inModal) {
        ULCCarinaDialog dialog = new ULCCarinaDialog();
        dialog.setTitle(inTitle);
        dialog.setModal(inModal);
        dialog.add(inContent);
        DIALOGS.add(dialog);
        return dialog;
    }

    /** The desktop dialogs made, the last made last. */
    public static List<ULCCarinaDialog> getCreatedDialogs() {
        return DIALOGS;
    }

    public static ULCDialog createOverlayDialog(ULCComponent inContent, String inTitle) {
        ULCDialog dialog = new ULCDialog();
        dialog.setTitle(inTitle);
        dialog.add(inContent);
        return dialog;
    }

    /** The table variform of that id in the module's variform definitions, or null. */
    public static TableVariform findTable(String inVariformId) {
        return VariformDefinitions.findTable(inVariformId);
    }

    /** The form variform of that id in the module's variform definitions, or null. */
    public static Form findForm(String inVariformId) {
        return VariformDefinitions.findForm(inVariformId);
    }
}
