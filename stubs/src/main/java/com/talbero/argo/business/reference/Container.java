package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;

/** Stand-in for the host framework: a container, kept by the stand-in persistence. */
public class Container extends Equipment {

  public static Container findContainer(String inId) {
    return (Container) find("Container", inId);
  }

  public static Container findContainerWithoutValidation(String inId) {
    return findContainer(inId);
  }

  public static Container findOrCreateContainer(String inId, DataSourceEnum inDataSource) throws BizViolation {
    return findOrCreateContainer(inId, null, inDataSource);
  }

  public static Container findOrCreateContainer(String inId, String inEqTypeId, DataSourceEnum inDataSource) throws BizViolation {
    Container ctr = findContainer(inId);
    return ctr != null ? ctr : (Container) create(new Container(), EquipClassEnum.CONTAINER, inId, inEqTypeId, inDataSource);
  }

  public static Container resolveCtrFromEq(Equipment inEq) {
    return inEq instanceof Container ? (Container) inEq : null;
  }

  /** Takes the reefer type from its EDI code: A air cooled, W water cooled, F fantainer, P porthole, N none. */
  public void setReeferTypeFromEdiCode(String inCode) {
    if (inCode == null || inCode.length() == 0) {
      return;
    }
    switch (Character.toUpperCase(inCode.charAt(0))) {
      case 'A':
        setEqRfrType(EquipRfrTypeEnum.INTEG_AIR);
        break;
      case 'W':
        setEqRfrType(EquipRfrTypeEnum.INTEG_H20);
        break;
      case 'F':
        setEqRfrType(EquipRfrTypeEnum.FANTAINER);
        break;
      case 'P':
        setEqRfrType(EquipRfrTypeEnum.PORTHOLE);
        break;
      case 'N':
        setEqRfrType(EquipRfrTypeEnum.NON_RFR);
        break;
      default:
        setEqRfrType(EquipRfrTypeEnum.INTEG_UNK);
    }
  }

  public void updateLifeCycleState(LifeCycleStateEnum inState) {
    setLifeCycleState(inState);
  }
}
