package com.talbero.inventory.business.units;

public class ReeferRqmnts extends ReeferRqmntsHbr {
}
