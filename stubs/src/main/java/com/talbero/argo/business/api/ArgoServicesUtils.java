package com.talbero.argo.business.api;

import com.talbero.framework.util.ValueObject;
import com.talbero.services.ServicesArchiveField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for the host framework: services helpers: value objects of holds and permissions (impediments) for archiving. */
public class ArgoServicesUtils {

  /** One value object per impediment with the entity it applies to (class, primary key, natural key). */
  public static List createVosForImpediments(Collection inImpediments) {
    List<ValueObject> vos = new ArrayList<ValueObject>();
    for (Object o : inImpediments) {
      IImpediment imp = (IImpediment) o;
      ValueObject vo = new ValueObject("ArchiveHoldsPermissions");
      vo.setFieldValue(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_CLASS, imp.getAppliedToClass());
      vo.setFieldValue(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_PRIMARY_KEY, imp.getAppliedToPrimaryKey());
      vo.setFieldValue(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_NATURAL_KEY, imp.getAppliedToNaturalKey());
      vos.add(vo);
    }
    return vos;
  }
}
