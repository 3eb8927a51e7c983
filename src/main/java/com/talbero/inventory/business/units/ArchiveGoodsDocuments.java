/*
 * Concrete archive goods documents entity; its empty body adds nothing to
 * ArchiveGoodsDocumentsHbr.
 */
package com.talbero.inventory.business.units;

public class ArchiveGoodsDocuments extends ArchiveGoodsDocumentsHbr {
}
