package com.talbero.inventory.external.inventory;

import com.talbero.external.framework.AbstractExtensionCallback;

/**
 * Base class of the customer code for ERecordGuarantee.
 */
public abstract class AbstractRecordGuarantee extends AbstractExtensionCallback implements ERecordGuarantee {
}
