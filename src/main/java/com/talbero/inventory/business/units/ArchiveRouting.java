package com.talbero.inventory.business.units;

public class ArchiveRouting implements java.io.Serializable {
}
