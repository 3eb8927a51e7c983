package com.talbero.framework.presentation.ui;

import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.list.AtomizedEnumLov;
import com.talbero.framework.presentation.lovs.list.DomainQueryLov;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.util.AtomizedEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the host framework: the widget a form makes for a field when no client draws it.
 * It keeps its value, state, list-of-values key and listeners; setting a value with an event, or
 * firing "onChange", tells the form value listeners. The widget of a Boolean entity field is a check
 * box: unchecked (FALSE) until set, and FALSE when set to no value. A picked entry's text is held as the field's typed value,
 * and the entry's label is the widget's shown value. With no key, an atom field lists its atom's values and a reference
 * field the rows of the entity it refers to, valued by primary key and labelled by their id. A form's widget lists by the
 * value of the parent its field's definition names, and drops a value its list no longer offers when the parent's value or its
 * list's key changes.
 */
public class CarinaWidget implements ICarinaLovWidget {
    private final FieldUsage _fieldUsage;
    private final List<AbstractCarinaFormValueListener> _valueListeners = new ArrayList<AbstractCarinaFormValueListener>();
    private final List<ICarinaEventListener> _eventListeners = new ArrayList<ICarinaEventListener>();
    private final boolean _checkBox;
    private final Class _fieldClass;
    private Object _value;
    private boolean _enabled;
    private boolean _visible = true;
    private boolean _required;
    private String _labelText;
    private String _shortLabelText;
    private LovKey _lovKey;
    private LovExtraEntry _lovExtraEntry;
    private FormController _form;

    public CarinaWidget(FieldUsage inFieldUsage) {
        _fieldUsage = inFieldUsage;
        _enabled = inFieldUsage == null || inFieldUsage.getDisplayMode() != DisplayMode.VIEW_ONLY;
        _required = inFieldUsage != null && inFieldUsage.isRequired();
        _lovKey = inFieldUsage == null ? null : inFieldUsage.getLovKey();
        _fieldClass = getMetafieldId() == null ? null : HiberCache.getFieldClass(getMetafieldId());
        _checkBox = _fieldClass == Boolean.class;
        _value = _checkBox ? Boolean.FALSE : null;
    }

    public MetafieldId getMetafieldId() {
        return _fieldUsage == null ? null : _fieldUsage.getMetafieldId();
    }

    public FieldUsage getFieldUsage() {
        return _fieldUsage;
    }

    public Object getValue() {
        return _value;
    }

    /** The value as shown: the label of the picked entry of the widget's list, else the value's text. */
    public String getUiValue() {
        String text = _value == null ? "" : String.valueOf(_value);
        Lov lov = _value == null ? null : getLov();
        return lov == null ? text : lov.findLabel(PresentationContextUtils.getRequestContext(), text);
    }

    public void setValue(Object inValue) {
        setValue(inValue, false);
    }

    public void setValue(Object inValue, boolean inFireEvent) {
        Object old = _value;
        _value = inValue == null && _checkBox ? Boolean.FALSE : typedValue(inValue);
        if (inFireEvent) {
            fireValueChanged(old);
        }
    }

    /**
     * A text set on the widget (a picked entry's value) as the host's widget hands it: the atom of that key for an atom
     * field, the primary key for a reference field; for a field whose type is not known here, the typed value of its
     * list's entry of that value.
     */
    private Object typedValue(Object inValue) {
        if (!(inValue instanceof String) || getMetafieldId() == null) {
            return inValue;
        }
        if (_fieldClass != null) {
            Object atom = AtomizedEnum.class.isAssignableFrom(_fieldClass) ? AtomizedEnum.getEnum(_fieldClass, (String) inValue) : null;
            boolean key = HibernatingEntity.class.isAssignableFrom(_fieldClass) && ((String) inValue).matches("\\d+");
            return atom != null ? atom : key ? Long.valueOf((String) inValue) : inValue;
        }
        Lov lov = getLov();
        for (LovValue entry : lov == null ? new ArrayList<LovValue>() : lov.getCollection(PresentationContextUtils.getRequestContext(), null)) {
            if (inValue.equals(entry.getValue())) {
                return entry.getTypedValue();
            }
        }
        return inValue;
    }

    /** Tells the value listeners, then each widget of the form whose list depends on this one ("lovParent") drops a value its new list lacks. */
    protected void fireValueChanged(Object inOldValue) {
        for (AbstractCarinaFormValueListener listener : new ArrayList<AbstractCarinaFormValueListener>(_valueListeners)) {
            listener.valueChanged(new CarinaFormValueEvent(this, inOldValue));
        }
        for (ICarinaWidget child : _form == null || getMetafieldId() == null ? new ICarinaWidget[0] : _form.getFormWidgets()) {
            if (child instanceof CarinaWidget && child.getFieldUsage() != null
                    && getMetafieldId().getFieldId().equals(child.getFieldUsage().getAttribute("lovParent"))) {
                ((CarinaWidget) child).dropValueNotListed();
            }
        }
    }

    /** Drops (with a value event) a value the widget's list no longer offers. */
    private void dropValueNotListed() {
        Lov lov = getValue() == null ? null : getLov();
        if (lov != null && lov.findValue(PresentationContextUtils.getRequestContext(), String.valueOf(getValue())) == null) {
            setValue(null, true);
        }
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean inEnabled) {
        _enabled = inEnabled;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean inVisible) {
        _visible = inVisible;
    }

    public boolean isRequired() {
        return _required;
    }

    public void setRequired(boolean inRequired) {
        _required = inRequired;
    }

    public void setWidgetLabelText(String inText) {
        _labelText = inText;
    }

    public void setWidgetShortLabelText(String inText) {
        _shortLabelText = inText;
    }

    public void addFormValueListener(AbstractCarinaFormValueListener inListener) {
        _valueListeners.add(inListener);
    }

    public void addEventListener(ICarinaEventListener inListener) {
        _eventListeners.add(inListener);
    }

    public void fireEvent(String inEventName) {
        if ("onChange".equals(inEventName)) {
            fireValueChanged(_value);
        } else {
            for (ICarinaEventListener listener : new ArrayList<ICarinaEventListener>(_eventListeners)) {
                listener.actionPerformed(new CarinaUIEvent(this));
            }
        }
    }

    /** Lists by the key, and drops a value the new list no longer offers. */
    public void setLovKey(LovKey inLovKey) {
        _lovKey = inLovKey;
        dropValueNotListed();
    }

    public LovKey getLovKey() {
        return _lovKey;
    }

    /** The form whose widget this is (the parent of its list comes from it). */
    void setForm(FormController inForm) {
        _form = inForm;
    }

    /**
     * The list of values of the key, from the request's list-of-values factory; with no key, the list of the field's type. The
     * key its definition names, where that names its parent ("lovParent": a field of its form, else an attribute of its form),
     * depends on the parent's value.
     */
    public Lov getLov() {
        if (_lovKey == null) {
            return typeLov(_fieldClass);
        }
        LovKey key = _lovKey;
        String parent = _fieldUsage == null ? null : (String) _fieldUsage.getAttribute("lovParent");
        if (parent != null && _form != null && _lovKey.equals(_fieldUsage.getLovKey())) {
            ICarinaWidget parentWidget = _form.getFormWidget(MetafieldIdFactory.valueOf(parent));
            key = new ParentDependentLovKey(_lovKey.getKey(), parentWidget != null ? parentWidget.getValue() : _form.getAttribute(parent));
        }
        return PresentationContextUtils.getRequestContext().getLovFactory().fetchLov(key, PresentationContextUtils.getRequestContext());
    }

    /**
     * The list of a field of the type: an atom's values, or the rows of an entity, labelled by the field named as its key field
     * with "Id" for "Gkey" (bzuGkey: bzuId); null for another type.
     */
    private static Lov typeLov(Class inType) {
        if (inType != null && AtomizedEnum.class.isAssignableFrom(inType)) {
            return new AtomizedEnumLov(inType);
        }
        MetafieldId field = inType != null && HibernatingEntity.class.isAssignableFrom(inType) ? HibernatingEntity.findIdField(inType) : null;
        return field == null ? null
                : new DomainQueryLov(QueryUtils.createDomainQuery(inType.getSimpleName()).addDqField(field).addDqOrdering(Ordering.asc(field)), Style.LABEL_ONLY);
    }

    public void selectSingleChoiceElement() {
        Lov lov = getLov();
        if (lov != null) {
            Collection<LovValue> values = lov.getCollection(PresentationContextUtils.getRequestContext(), null);
            if (values.size() == 1) {
                setValue(values.iterator().next().getValue(), true);
            }
        }
    }

    public void setLovExtraEntry(LovExtraEntry inExtraEntry) {
        _lovExtraEntry = inExtraEntry;
    }
}
