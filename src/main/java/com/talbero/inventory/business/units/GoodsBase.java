package com.talbero.inventory.business.units;

public class GoodsBase extends GoodsBaseHbr {
}
