package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: reads the TbdUnit fields that the XPS cache takes from the module. */
public interface IXpeTbdUnitAccessor {

  Long getTbdunitGkey();

  Long getTbdunitPkey();

  String getTbdunitTbduEquipID();

  String getTbdunitTbduCategory();
}
