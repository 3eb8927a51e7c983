package com.talbero.inventory.external.inventory;

public abstract class AbstractRecordGuarantee implements ERecordGuarantee {
}
