package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.IWrappingWidget;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;

/**
 * Stand-in for the host framework: a button that opens another widget in a dialog; the value is
 * the wrapped widget's.
 */
public class OpenInDialogFormWidget extends AbstractFormWidget implements IWrappingWidget {
    private final AbstractFormWidget _wrapped;
    private final ULCButton _openButton = new ULCButton();
    private String _helpContext;
    private PropertyKey _nullValueLabel;
    private PropertyKey _nonNullValueLabel;

    public OpenInDialogFormWidget(AbstractFormWidget inWrapped) {
        this(inWrapped, null);
    }

    public OpenInDialogFormWidget(AbstractFormWidget inWrapped, IFormWidgetDialogCallback inCallback) {
        super(inWrapped.getFieldUsage());
        _wrapped = inWrapped;
    }

    protected ULCComponent createComponent() {
        return _openButton;
    }

    public IFormWidget getWrappedWidget() {
        return _wrapped;
    }

    public Object getValue() {
        return _wrapped.getValue();
    }

    public void setValue(Object inValue, boolean inFireEvent) {
        _wrapped.setValue(inValue, inFireEvent);
        PropertyKey label = inValue == null ? _nullValueLabel : _nonNullValueLabel;
        if (label != null) {
            _openButton.setText(FrameworkPresentationUtils.getTranslation(label));
        }
    }

    public ULCButton getOpenButton() {
        return _openButton;
    }

    public void setHelpContext(String inHelpContext) {
        _helpContext = inHelpContext;
    }

    public void setNullValueButtonLabel(PropertyKey inLabel) {
        _nullValueLabel = inLabel;
    }

    public void setNonNullValueButtonLabel(PropertyKey inLabel) {
        _nonNullValueLabel = inLabel;
    }

    /** Told when the dialog of the wrapped widget opens. */
    public interface IFormWidgetDialogCallback {
    }
}
