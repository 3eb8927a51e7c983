package com.talbero.argo.business.snx;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.argo.util.IPropertyResolverRegistry;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.util.BizViolation;
import com.talbero.reference.business.locale.RefCountry;
import com.talbero.services.business.rules.EventType;

import java.util.Date;
import java.util.TimeZone;

/**
 * Stand-in for the host framework: the resolvers of the host's own reference entities named in SNX attributes (by id;
 * an unknown id is a bad reference), of the SNX equipment classes CTR, CHS, ACC, of dates (yyyy-MM-ddTHH:mm:ss or yyyy-MM-dd, in the
 * complex's time zone), of Y/N (or true/false) flags and of plain texts. Also answers the complex and time zone an SNX import works in.
 */
public class ArgoPropertyResolverProvider extends AbstractPropertyResolverProvider {

  public void register(IPropertyResolverRegistry inRegistry) {
    inRegistry.put(EquipClassEnum.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) throws BizViolation {
        EquipClassEnum eqClass = "CTR".equals(inValue) ? EquipClassEnum.CONTAINER : "CHS".equals(inValue) ? EquipClassEnum.CHASSIS
            : "ACC".equals(inValue) ? EquipClassEnum.ACCESSORY : EquipClassEnum.getEnum(inValue);
        if (eqClass == null) {
          throw AbstractSnxEntityImporter.invalidValue(inName, inValue);
        }
        return eqClass;
      }
    });
    inRegistry.put(Facility.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) throws BizViolation {
        return found(inName, inValue, Facility.findFacility(inValue, getComplex()));
      }
    });
    inRegistry.put(LineOperator.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) throws BizViolation {
        return found(inName, inValue, LineOperator.findLineOperatorById(inValue));
      }
    });
    inRegistry.put(RoutingPoint.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) throws BizViolation {
        return found(inName, inValue, RoutingPoint.findRoutingPoint(inValue));
      }
    });
    inRegistry.put(SpecialStow.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) throws BizViolation {
        return found(inName, inValue, SpecialStow.findSpecialStow(inValue));
      }
    });
    inRegistry.put(EquipGrade.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) throws BizViolation {
        return found(inName, inValue, EquipGrade.findEquipGrade(inValue));
      }
    });
    inRegistry.put(EquipCondition.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) throws BizViolation {
        return found(inName, inValue, EquipCondition.findEquipCondition(inValue));
      }
    });
    inRegistry.put(MnrStatus.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) throws BizViolation {
        return inValue.length() == 0 ? null : MnrStatus.findOrCreateMnrStatus(inValue);
      }
    });
    inRegistry.put(CarrierService.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) throws BizViolation {
        return found(inName, inValue, CarrierService.findCarrierService(inValue));
      }
    });
    inRegistry.put(RefCountry.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) throws BizViolation {
        return found(inName, inValue, RefCountry.findCountry(inValue));
      }
    });
    inRegistry.put(ArgoCalendar.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) throws BizViolation {
        return found(inName, inValue, ArgoCalendar.findCalendar(inValue));
      }
    });
    inRegistry.put(EventType.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) throws BizViolation {
        return found(inName, inValue, EventType.findEventType(inValue));
      }
    });
    inRegistry.put(Date.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) throws BizViolation {
        return valid(inName, inValue, XmlUtil.toDate(inValue, getTimeZone()));
      }
    });
    inRegistry.put(String.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) {
        return inValue;
      }
    });
    inRegistry.put(Boolean.class, new IPropertyResolver() {
      public Object resolve(String inName, String inValue) throws BizViolation {
        return valid(inName, inValue, "Y".equalsIgnoreCase(inValue) || "true".equalsIgnoreCase(inValue) ? Boolean.TRUE
            : "N".equalsIgnoreCase(inValue) || "false".equalsIgnoreCase(inValue) ? Boolean.FALSE : null);
      }
    });
  }

  /** The value read, null for an empty text; a text that reads as no value is an invalid value. */
  static Object valid(String inName, String inValue, Object inRead) throws BizViolation {
    if (inRead == null && inValue.trim().length() > 0) {
      throw AbstractSnxEntityImporter.invalidValue(inName, inValue);
    }
    return inRead;
  }

  /** The entity found, null for an empty id; an id that finds nothing is a bad reference. */
  static Object found(String inName, String inValue, Object inEntity) throws BizViolation {
    if (inEntity == null && inValue.length() > 0) {
      throw AbstractSnxEntityImporter.badReference(inName, inValue);
    }
    return inEntity;
  }

  public static Complex getComplex() {
    return ContextHelper.getThreadComplex();
  }

  public static TimeZone getTimeZone() {
    Complex complex = getComplex();
    return complex == null ? ContextHelper.getThreadUserTimezone() : complex.getTimeZone();
  }
}
