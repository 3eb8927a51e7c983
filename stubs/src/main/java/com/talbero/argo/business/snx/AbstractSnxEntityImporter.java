package com.talbero.argo.business.snx;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Stand-in for the host framework: the base of the SNX importers. A subclass parses one SNX element in parseElement; this
 * base reads the element's attributes and children, converts attribute text to the class of the target field (text,
 * numbers, Y/N or true/false, dates in the complex's time zone, atoms by key, other classes through the registered
 * property resolvers), sets the fields of entities, and makes the BizViolations of a bad element.
 */
public abstract class AbstractSnxEntityImporter {

  private static final Logger LOGGER = Logger.getLogger(AbstractSnxEntityImporter.class);
  private static final PropertyKey SNX_INVALID_VALUE = PropertyKeyFactory.valueOf("SNX_INVALID_VALUE");
  private static final PropertyKey SNX_BAD_REFERENCE = PropertyKeyFactory.valueOf("SNX_BAD_REFERENCE");
  private static final PropertyKey SNX_REQUIRED_ATTRIBUTE_NOT_FOUND = PropertyKeyFactory.valueOf("SNX_REQUIRED_ATTRIBUTE_NOT_FOUND");
  private static final PropertyKey SNX_REQUIRED_ELEMENT_NOT_FOUND = PropertyKeyFactory.valueOf("SNX_REQUIRED_ELEMENT_NOT_FOUND");
  private static final PropertyKey SNX_ERROR = PropertyKeyFactory.valueOf("SNX_ERROR");

  static {
    new ArgoPropertyResolverProvider();
  }

  private String _identifier;

  /** Parses one SNX element into the domain model. */
  public abstract void parseElement(Element inElement) throws BizViolation;

  // violations

  public static BizViolation invalidValue(String inPropertyName, String inPropertyValue) {
    return BizViolation.create(SNX_INVALID_VALUE, null, inPropertyName, inPropertyValue);
  }

  protected static BizViolation badReference(String inPropertyName, String inPropertyValue) {
    return BizViolation.create(SNX_BAD_REFERENCE, null, inPropertyName, inPropertyValue);
  }

  protected static BizViolation requiredAttributeNotFound(String inAttributeName) {
    return BizViolation.create(SNX_REQUIRED_ATTRIBUTE_NOT_FOUND, null, inAttributeName);
  }

  protected static BizViolation requiredElementNotFound(String inElementName) {
    return BizViolation.create(SNX_REQUIRED_ELEMENT_NOT_FOUND, null, inElementName);
  }

  protected static BizViolation genericViolation(String inMessage) {
    return BizViolation.create(SNX_ERROR, null, inMessage);
  }

  // identification of the element being imported, for the log

  protected void recordIdentifier(Element inElement, String inAttributeName) {
    _identifier = inElement.getName() + " " + inAttributeName + "=" + inElement.getAttributeValue(inAttributeName, inElement.getNamespace());
    LOGGER.debug("importing " + _identifier);
  }

  protected void recordIdentifier(Element inElement, Map<String, Object> inIdentifiers) {
    _identifier = inElement.getName() + " " + inIdentifiers;
    LOGGER.debug("importing " + _identifier);
  }

  // elements and attributes

  protected static Element getOptionalChildElement(Element inElement, String inName) {
    return inElement.getChild(inName, inElement.getNamespace());
  }

  protected static Element getRequiredChildElement(Element inElement, String inName) throws BizViolation {
    Element child = getOptionalChildElement(inElement, inName);
    if (child == null) {
      throw requiredElementNotFound(inName);
    }
    return child;
  }

  protected static String getOptionalAttributeString(Element inElement, String inName, String inDefault) {
    String value = inElement.getAttributeValue(inName, inElement.getNamespace());
    return value == null ? inDefault : value;
  }

  protected static String getRequiredAttributeStringValue(Element inElement, String inName) throws BizViolation {
    String value = inElement.getAttributeValue(inName, inElement.getNamespace());
    if (value == null) {
      throw requiredAttributeNotFound(inName);
    }
    return value;
  }

  protected static Long getRequiredAttributeLongValue(Element inElement, String inName) throws BizViolation {
    return (Long) getRequiredAttributeValue(inElement, inName, Long.class);
  }

  protected static Object getRequiredAttributeValue(Element inElement, String inName, Class inClass) throws BizViolation {
    Object value = convert(inName, getRequiredAttributeStringValue(inElement, inName), inClass);
    if (value == null) {
      throw invalidValue(inName, inElement.getAttributeValue(inName, inElement.getNamespace()));
    }
    return value;
  }

  protected static Object getOptionalAttributeValue(Element inElement, String inName, Class inClass, Object inDefault)
      throws BizViolation {
    String text = inElement.getAttributeValue(inName, inElement.getNamespace());
    if (text == null) {
      return inDefault;
    }
    Object value = convert(inName, text, inClass);
    return value == null ? inDefault : value;
  }

  /** True when the element's update-mode attribute asks to replace the existing children rather than merge with them. */
  protected static boolean updateModeIsReplace(Element inElement) {
    return "REPLACE".equalsIgnoreCase(inElement.getAttributeValue("update-mode", inElement.getNamespace()));
  }

  /** Removes (and deletes) the members of the existing set that the element no longer names. */
  protected static void replace(Collection inExisting, Collection inReferenced) {
    for (Iterator it = inExisting.iterator(); it.hasNext();) {
      Object member = it.next();
      if (!inReferenced.contains(member)) {
        it.remove();
        HibernateApi.getInstance().delete(member);
      }
    }
  }

  // properties

  protected void setOptionalProperty(Element inElement, String inName, Entity inEntity, MetafieldId inField) throws BizViolation {
    setOptionalProperty(inElement, inName, inEntity, inField, fieldClass(inEntity, inField));
  }

  protected void setOptionalProperty(Element inElement, String inName, Entity inEntity, MetafieldId inField, Class inClass)
      throws BizViolation {
    String text = inElement.getAttributeValue(inName, inElement.getNamespace());
    if (text != null) {
      inEntity.setFieldValue(inField, convert(inName, text, inClass));
    }
  }

  protected void setOptionalProperty(Element inElement, String inName, Entity inEntity, MetafieldId inField, IPropertyResolver inResolver)
      throws BizViolation {
    String text = inElement.getAttributeValue(inName, inElement.getNamespace());
    if (text != null) {
      inEntity.setFieldValue(inField, inResolver.resolve(inName, text));
    }
  }

  protected void setRequiredProperty(Element inElement, String inName, Entity inEntity, MetafieldId inField) throws BizViolation {
    setRequiredProperty(inElement, inName, inEntity, inField, fieldClass(inEntity, inField));
  }

  protected void setRequiredProperty(Element inElement, String inName, Entity inEntity, MetafieldId inField, Class inClass)
      throws BizViolation {
    inEntity.setFieldValue(inField, getRequiredAttributeValue(inElement, inName, inClass));
  }

  protected void setRequiredDateProperty(Element inElement, String inName, Entity inEntity, MetafieldId inField) throws BizViolation {
    setRequiredProperty(inElement, inName, inEntity, inField, Date.class);
  }

  protected void setOptionalStringProperty(Element inElement, String inName, Entity inEntity, MetafieldId inField) throws BizViolation {
    setOptionalProperty(inElement, inName, inEntity, inField, String.class);
  }

  protected void setOptionalLongProperty(Element inElement, String inName, Entity inEntity, MetafieldId inField) throws BizViolation {
    setOptionalProperty(inElement, inName, inEntity, inField, Long.class);
  }

  protected void setOptionalDoubleProperty(Element inElement, String inName, Entity inEntity, MetafieldId inField) throws BizViolation {
    setOptionalProperty(inElement, inName, inEntity, inField, Double.class);
  }

  protected void setOptionalBooleanProperty(Element inElement, String inName, Entity inEntity, MetafieldId inField) throws BizViolation {
    setOptionalProperty(inElement, inName, inEntity, inField, Boolean.class);
  }

  protected void setOptionalDateProperty(Element inElement, String inName, Entity inEntity, MetafieldId inField) throws BizViolation {
    setOptionalProperty(inElement, inName, inEntity, inField, Date.class);
  }

  /** Sets the fields that the children {@code <field id="property" value="..."/>} of a dynamic-flex-fields child name. */
  protected void parseCustomDynamicFlexFields(Entity inEntity, Element inElement) throws BizViolation {
    Element flexElement = getOptionalChildElement(inElement, "dynamic-flex-fields");
    if (flexElement != null) {
      for (Object o : flexElement.getChildren("field", flexElement.getNamespace())) {
        Element field = (Element) o;
        setOptionalProperty(field, "value", inEntity, MetafieldIdFactory.valueOf(getRequiredAttributeStringValue(field, "id")));
      }
    }
  }

  /** Applies the holds and grants the permissions that the children hold and permission (id, reference-id, note) of the flags child name. */
  protected void parseFlagsElement(Element inElement, Object inEntity) throws BizViolation {
    Element flags = getOptionalChildElement(inElement, "flags");
    if (flags == null) {
      return;
    }
    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
    for (Object o : flags.getChildren()) {
      Element flag = (Element) o;
      String id = getRequiredAttributeStringValue(flag, "id");
      String ref = getOptionalAttributeString(flag, "reference-id", null);
      String note = getOptionalAttributeString(flag, "note", null);
      if ("hold".equals(flag.getName())) {
        sm.applyHold(id, inEntity, null, ref, note);
      } else if ("permission".equals(flag.getName())) {
        sm.applyPermission(id, inEntity, null, ref, note);
      }
    }
  }

  protected static Facility findFacilityForSnxMessage(EdiPostingContext inContext) {
    return inContext.getFacility();
  }

  protected static void validateFacility(Facility inFacility, String inElementName, boolean inAllowNull) throws BizViolation {
    if (inFacility == null && !inAllowNull) {
      throw genericViolation("no facility for <" + inElementName + ">");
    }
  }

  // conversion

  /** The text converted to the class; null for an empty text unless a resolver of the class says otherwise. */
  protected static Object convert(String inName, String inText, Class inClass) throws BizViolation {
    IPropertyResolver resolver = inClass == null ? null : AbstractPropertyResolverProvider.getResolver(inClass);
    if (resolver != null) {
      return resolver.resolve(inName, inText);
    }
    if (inClass == null || inClass == String.class || inClass == Object.class) {
      return inText;
    }
    String text = inText.trim();
    if (text.length() == 0) {
      return null;
    }
    try {
      if (inClass == Long.class) {
        return Long.valueOf(text);
      }
      if (inClass == Double.class) {
        return Double.valueOf(text);
      }
      if (inClass == Integer.class) {
        return Integer.valueOf(text);
      }
    } catch (NumberFormatException e) {
      throw invalidValue(inName, inText);
    }
    Object value;
    if (inClass == Boolean.class) {
      value = "Y".equalsIgnoreCase(text) || "true".equalsIgnoreCase(text) ? Boolean.TRUE
          : "N".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
    } else if (inClass == Date.class) {
      value = XmlUtil.toDate(text, ArgoPropertyResolverProvider.getTimeZone());
    } else if (AtomizedEnum.class.isAssignableFrom(inClass)) {
      value = AtomizedEnum.getEnum(inClass, text);
    } else {
      throw genericViolation("no SNX resolver for " + inClass.getName() + " (" + inName + ")");
    }
    if (value == null) {
      throw invalidValue(inName, inText);
    }
    return value;
  }

  /** The class of a field of the entity: the parameter of its setter at the end of the field's property path. */
  private static Class fieldClass(Entity inEntity, MetafieldId inField) {
    Class c = inEntity.getClass();
    String[] nodes = inField.getFieldId().split("\\.");
    for (int i = 0; i < nodes.length; i++) {
      String cap = Character.toUpperCase(nodes[i].charAt(0)) + nodes[i].substring(1);
      for (Method m : c.getMethods()) {
        if (Modifier.isStatic(m.getModifiers())) {
          continue;
        }
        if (i < nodes.length - 1 && m.getName().equals("get" + cap) && m.getParameterTypes().length == 0) {
          c = m.getReturnType();
          break;
        }
        if (i == nodes.length - 1 && m.getName().equals("set" + cap) && m.getParameterTypes().length == 1) {
          return box(m.getParameterTypes()[0]);
        }
      }
    }
    return String.class;
  }

  private static Class box(Class inType) {
    return inType == long.class ? Long.class : inType == double.class ? Double.class : inType == boolean.class ? Boolean.class
        : inType == int.class ? Integer.class : inType;
  }
}
