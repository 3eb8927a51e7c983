/*
 * Edits a guarantee row taken from a shared table managed by the parent form, rather than loading
 * one by gkey. initForm picks the first selected row from the parent's table manager and
 * fetchCurrentValues hands that same value object to the form; on submit the start and end days
 * are written back into it as formatted strings and the table is refreshed. The shared date format
 * turns those strings into dates when widgets are filled and back into strings on submit.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoExtractField;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.attributes.IAttributeHolder;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;

public class GuaranteeInvoiceItemController extends FormController {
    @Override
    public ValueHolder fetchCurrentValues(Serializable inEntityGkey) throws BizViolation {
        // Ignores the gkey; the value object stays null until initForm has found a selection.
        return _guaranteeVao;
    }

    @Override
    public boolean initForm() {
        if (getAttributes().containsKey("parent")) {
            // requireNonNull throws when the parent or uiManager attribute key exists but holds
            // null.
            final IAttributeHolder parentFormController = Objects.requireNonNull((IAttributeHolder) getAttribute("parent"));
            if (parentFormController.getAttributes().containsKey("uiManager")) {
                _uiManager = Objects.requireNonNull((ISharedUiTableManager) parentFormController.getAttribute("uiManager"));
                // Only the first selected row is used; an empty selection makes get(0) throw.
                _guaranteeVao = (ValueObject) _uiManager.getCurrentSelection().get(0);
            }
        }
        // Returns false without running the parent's initForm when no guarantee row was found.
        return _guaranteeVao != null && super.initForm();
    }

    @Override
    protected void executeSubmitCommand() {
        try {
            ICarinaWidget gnteStartDate = getFormWidget(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
            ICarinaWidget gnteEndDate = getFormWidget(ArgoExtractField.GNTE_GUARANTEE_END_DAY);
            if (gnteStartDate != null && gnteStartDate.getValue() != null) {
                // SimpleDateFormat is not thread safe, so every use of the shared static instance
                // locks on it.
                synchronized (DATE_FORMAT) {
                    _guaranteeVao.setFieldValue(ArgoExtractField.GNTE_GUARANTEE_START_DAY, DATE_FORMAT.format(gnteStartDate.getValue()));
                }
            }
            if (gnteEndDate != null && gnteEndDate.getValue() != null) {
                synchronized (DATE_FORMAT) {
                    _guaranteeVao.setFieldValue(ArgoExtractField.GNTE_GUARANTEE_END_DAY, DATE_FORMAT.format(gnteEndDate.getValue()));
                }
            }
            List<ValueObject> tableValues = _uiManager.createCustomModel(null);
            if (tableValues != null) {
                if (tableValues.contains(_guaranteeVao)) {
                    tableValues.set(tableValues.indexOf(_guaranteeVao),_guaranteeVao);
                }
            }
            _uiManager.getTableController().refresh();
        } catch (BizViolation inBizViolation) {
            // On a BizViolation the message is shown and the window stays open; it is hidden only
            // after a successful refresh.
            MessageDialog.showMessageDialog(inBizViolation, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
            return;
        }
        this.getFormUiProcessor().hideWindow(this);
    }

    @Override
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
        Object newValue = inValue;
        try {
            synchronized (DATE_FORMAT) {
                // Strict parsing rejects strings whose fields are out of range instead of rolling
                // them over.
                DATE_FORMAT.setLenient(false);
                // A string value is expected in DATE_FORMAT's pattern; a parse failure is rethrown
                // as a BizFailure. Null (an empty day) and values of other types are set as they are.
                if (inValue instanceof String) {
                    newValue = DATE_FORMAT.parse((String) inValue);
                }
            }
        } catch (ParseException inE) {
            throw BizFailure.wrap(inE);
        }
        super.setWidgetValue(inWidget, newValue);
    }

    private ISharedUiTableManager _uiManager;
    private ValueObject _guaranteeVao;
    /**
     * The pattern matches the day strings written on submit and parsed in setWidgetValue, with a
     * literal T between date and time.
     */
    private final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
}
