package com.talbero.inventory.business.units;

public class GoodsDeclaration extends GoodsDeclarationHbr {
}
