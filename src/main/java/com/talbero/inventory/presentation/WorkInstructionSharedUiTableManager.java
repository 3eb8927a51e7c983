/*
 * Enables the inspect action of a work instruction table only when the first selected work
 * instruction has a value in its WI_UYV field. It also makes the unit id the field copied to the
 * clipboard.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class WorkInstructionSharedUiTableManager extends DefaultSharedUiTableManager {


  @Override
  public void onSelectionChanged(List<Serializable> inSerializableList) {
    // Only the first selected key is examined, so other selected rows do not affect the action. An
    // empty selection leaves the action unchanged.
    if (!inSerializableList.isEmpty()) {
      ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("WorkInstruction", inSerializableList.get(0), new MetafieldIdList(new MetafieldId[]{MovesField.WI_UYV}), false);
      enableActionElements(ArgoUserActions.INV_INSPECT_UFV, vao.getFieldValue(MovesField.WI_UYV) != null);
    }

  }

  @Nullable
  public MetafieldId getClipboardCopyMetafieldId() {
    // Copying selected rows to the clipboard takes this unit id field.
    return UnitField.WI_UNIT_ID;
  }
}
