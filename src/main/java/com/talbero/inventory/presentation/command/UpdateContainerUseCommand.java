package com.talbero.inventory.presentation.command;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper command for opening the INV022 variform that sets container use details.  The variform is run against
 * equipment state entities, so this command looks up the equipment state GKEY of each selected entity and sends that
 * list of GKEYs to the INV022 editing command.  Multiple units are edited by editing all their equipment states at once.
 */
@SuppressWarnings("serial")
public class UpdateContainerUseCommand extends AbstractBaseCommand {

    /**
     * Entity name of the selected keys. It is resolved from the arguments first, then the
     * entityname attribute, then the parent variform command. As a field, it keeps its value
     * across calls.
     */
    private String _appliesToEntityName;

    @SuppressWarnings("unchecked")
    @Override
    public Object execute(@Nullable Map<String, Object> inArguments) {
        final VariformUiCommand command = new VariformUiCommand("INV022");
        // Non-null arguments always overwrite the field, even with null, which then falls through
        // to the attribute lookup below.
        if (inArguments != null) {
            _appliesToEntityName = (String) inArguments.get("entityname");
        }
        if (_appliesToEntityName == null) {
            _appliesToEntityName = (String) getAttribute("entityname");
        }
        // getSourceAsArray is overridden below, so the variform receives equipment state keys
        // rather than the selected keys.
        command.execute("EquipmentState", getSourceAsArray());
        return null;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    public Serializable[] getSourceAsArray() {
        Serializable[] inPrimaryKeys = super.getSourceAsArray();
        if (_appliesToEntityName == null) {
            // fall back to the entity name of the parent variform command
            Object parent = getAttribute("parent");
            if (parent != null && parent instanceof VariformUiCommand) {
                final VariformUiCommand parentCmd = (VariformUiCommand) parent;
                _appliesToEntityName = (String) parentCmd.getAttribute("entityname");
            }
        }
        // Each key is replaced by its equipment state key, keeping the order. A key whose lookup
        // returns null becomes null.
        for (int i = 0; i < inPrimaryKeys.length; i++) {
            Serializable primaryKey = inPrimaryKeys[i];
            inPrimaryKeys[i] = lookUpEquipmentStatePrimaryKey(_appliesToEntityName, primaryKey);
        }
        return inPrimaryKeys;
    }

    @Nullable
    private Serializable lookUpEquipmentStatePrimaryKey(String inEntityName, Serializable inPrimaryKey) {
        // Keys that already belong to EquipmentState pass through unchanged, with no lookup.
        if ("EquipmentState".equals(inEntityName)) {
            return inPrimaryKey;
        }
        final MetafieldId field = UnitField.getQualifiedField(UnitField.EQS_GKEY, inEntityName);
        final Serializable eqsPk = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(inEntityName, inPrimaryKey, field);
        return  eqsPk;
    }
}
