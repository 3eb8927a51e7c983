package com.talbero.inventory.business.units;

public class TbdUnit extends TbdUnitHbr {
}
