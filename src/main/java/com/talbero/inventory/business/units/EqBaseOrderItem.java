package com.talbero.inventory.business.units;

public class EqBaseOrderItem extends EqBaseOrderItemHbr {
}
