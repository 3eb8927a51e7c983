package com.talbero.inventory.business.units;

public class Goods extends GoodsBase {
}
