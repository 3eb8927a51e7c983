package com.talbero.inventory.business.units;

public class EqBaseOrder extends EqBaseOrderHbr {
}
