package com.talbero.inventory.business.units;

public class StorageRule extends StorageRuleHbr {
}
