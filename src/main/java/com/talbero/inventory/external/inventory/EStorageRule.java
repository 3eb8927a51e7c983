package com.talbero.inventory.external.inventory;

public interface EStorageRule {
}
