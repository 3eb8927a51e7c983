package com.talbero.inventory.external.inventory;

import com.talbero.external.framework.util.EFieldChanges;

import java.util.Date;

/**
 * Customer code that calculates the storage start or end date of a storage rule from the changed fields.
 */
public interface EStorageRule {

    Date calculateStorageStartDate(EFieldChanges inChanges);

    Date calculateStorageEndDate(EFieldChanges inChanges);
}
