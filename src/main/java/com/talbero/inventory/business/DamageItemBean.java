/*
 * Mutable holder for one damage description: a damage type, the equipment component it affects,
 * and its severity. The constructor sets all three at once, and each setter replaces just one.
 * Nothing is validated, so any field may be null and later readers must allow for that.
 */
package com.talbero.inventory.business;

import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;

public class DamageItemBean {

    public DamageItemBean(EquipDamageType inDamageType, EqComponent inComponent, EqDamageSeverityEnum inSeverity) {
        _damageType = inDamageType;
        _component = inComponent;
        _severity = inSeverity;
    }

    public EquipDamageType getDamageType() {
        return _damageType;
    }

    public void setDamageType(final EquipDamageType inDamageType) {
        _damageType = inDamageType;
    }

    public EqComponent getComponent() {
        return _component;
    }

    public void setComponent(final EqComponent inComponent) {
        _component = inComponent;
    }

    public EqDamageSeverityEnum getSeverity() {
        return _severity;
    }

    public void setSeverity(final EqDamageSeverityEnum inSeverity) {
        _severity = inSeverity;
    }

    private EquipDamageType _damageType;
    private EqComponent _component;
    private EqDamageSeverityEnum _severity;
}
