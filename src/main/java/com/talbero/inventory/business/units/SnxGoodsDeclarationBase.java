package com.talbero.inventory.business.units;

/**
 * The SNX (XML) format of the goods declaration, shared by its importer and exporter.
 */
public interface SnxGoodsDeclarationBase {
}
