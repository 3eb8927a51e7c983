package com.talbero.inventory.zk.view.icons.provider;

import com.talbero.inventory.zk.view.icons.SlotIcon;

/**
 * Model renderer of the crane application, which shows the work sequence on slot icons.
 */
public interface ICraneAppModelRenderProvider extends IModelRenderProvider {

    void addSeqEqtypeId(SlotIcon inIcon);
}
