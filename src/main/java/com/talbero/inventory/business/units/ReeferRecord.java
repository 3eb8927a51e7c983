package com.talbero.inventory.business.units;

public class ReeferRecord extends ReeferRecordHbr {
}
