package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;

import java.io.Serializable;

/** Stand-in for the host framework: the business unit manager (line operators and other units, equipment state owner and operator). */
public interface IBizUnitManager {

  Serializable findOrCreateEquipmentState(Equipment inEquipment);

  ScopedBizUnit findOrCreateScopedBizUnit(String inString0, BizRoleEnum inBizRoleEnum1);

  void upgradeEqOperator(Serializable inSerializable0, ScopedBizUnit inScopedBizUnit1, DataSourceEnum inDataSourceEnum2);

  void upgradeEqOwner(Serializable inSerializable0, ScopedBizUnit inScopedBizUnit1, DataSourceEnum inDataSourceEnum2);
}
