package com.talbero.inventory.zk.view.icons.provider;

public interface IModelRenderProvider {
}
