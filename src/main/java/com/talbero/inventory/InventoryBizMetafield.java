package com.talbero.inventory;

public class InventoryBizMetafield {
}
