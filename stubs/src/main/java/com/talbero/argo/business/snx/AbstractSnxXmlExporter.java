package com.talbero.argo.business.snx;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.services.business.rules.Flag;
import com.talbero.services.business.rules.FlagType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Stand-in for the host framework: the base of the SNX exporters. For each stored entity of the subclass's query whose
 * primary key was given, it makes the subclass's element, with the entity's fields read along their property paths
 * (a field that holds an entity gives its primary key) and written as text (atoms by key, booleans Y/N, dates
 * yyyy-MM-ddTHH:mm:ss in the complex's time zone).
 */
public abstract class AbstractSnxXmlExporter implements IEntityXmlExporter {

  private static final Logger LOGGER = Logger.getLogger(AbstractSnxXmlExporter.class);

  private final Map _translations;
  private final Namespace _namespace;
  private Serializable[] _primaryKeys = new Serializable[0];
  private final List<Serializable> _exportedKeys = new ArrayList<Serializable>();
  private Object _entity;

  protected AbstractSnxXmlExporter(Map inTranslations, Namespace inNamespace) {
    _translations = inTranslations;
    _namespace = inNamespace == null ? Namespace.NO_NAMESPACE : inNamespace;
  }

  /** The query of the entities this exporter exports (its entity name and the fields it reads). */
  protected abstract DomainQuery createScalarQuery();

  /** The element of the current entity. */
  protected abstract Element createOneEntityElement();

  /** Whether the elements are in the reefer-monitoring form; an exporter that has that form overrides this. */
  public void setReeferMonitoringElement(boolean inIsReeferMonitoringElement) {
  }

  /** The reefer-monitoring element of the current entity; an exporter that has that form overrides this. */
  public Element createReeferMonitoringElement() {
    return createOneEntityElement();
  }

  public void setPrimaryKeys(Serializable[] inPrimaryKeys) {
    _primaryKeys = inPrimaryKeys == null ? new Serializable[0] : inPrimaryKeys;
  }

  /** Takes the primary keys of the exporter's entities that the filter selects; no filter selects none. */
  public void setPrimaryKeysViaFilter(PredicateIntf inFilter) {
    setPrimaryKeys(inFilter == null ? null : HibernateApi.getInstance().findPrimaryKeysByDomainQuery(createScalarQuery().addDqPredicate(inFilter)));
  }

  public Iterator getElementIterator() {
    _exportedKeys.clear();
    List<Element> elements = new ArrayList<Element>();
    if (_primaryKeys.length > 0) {
      List entities = HibernateApi.getInstance().findEntitiesByDomainQuery(
          createScalarQuery().addDqPredicate(PredicateFactory.in(MetafieldId.PRIMARY_KEY, Arrays.asList(_primaryKeys))));
      for (Object entity : entities) {
        _entity = entity;
        Element element = createOneEntityElement();
        if (element != null) {
          elements.add(element);
          _exportedKeys.add(((Entity) entity).getPrimaryKey());
        }
      }
      _entity = null;
    }
    return elements.iterator();
  }

  public Serializable[] getPrimaryKeysOfExportedEntities() {
    return _exportedKeys.toArray(new Serializable[_exportedKeys.size()]);
  }

  // the current entity

  /** The value of the field of the current entity; an entity value gives its primary key. */
  protected Object getProperty(MetafieldId inField) {
    Object value;
    try {
      value = HibernatingEntity.readField(_entity, inField);
    } catch (BizFailure e) {
      LOGGER.debug("no field " + inField + " on " + _entity + ": " + e.getMessage());
      return null;
    }
    return value instanceof Entity ? ((Entity) value).getPrimaryKey() : value;
  }

  protected boolean isNonNull(MetafieldId inField) {
    return getProperty(inField) != null;
  }

  protected boolean isTrue(MetafieldId inField) {
    return Boolean.TRUE.equals(getProperty(inField));
  }

  // elements

  protected Element createElement(String inName) {
    Object name = _translations == null ? null : _translations.get(inName);
    return new Element(name == null ? inName : (String) name, _namespace);
  }

  /** Sets the attribute; an absent value is written empty. */
  protected void setAttribute(Element inElement, String inName, Object inValue) {
    String text = toText(inValue);
    inElement.setAttribute(inName, text == null ? "" : text);
  }

  /** Sets the attribute only when there is a value. */
  protected void setOptionalAttribute(Element inElement, String inName, Object inValue) {
    String text = toText(inValue);
    if (text != null) {
      inElement.setAttribute(inName, text);
    }
  }

  protected void setAttributeFromField(Element inElement, String inName, MetafieldId inField) {
    setAttribute(inElement, inName, getProperty(inField));
  }

  protected void setOptionalAttributeFromField(Element inElement, String inName, MetafieldId inField) {
    setOptionalAttribute(inElement, inName, getProperty(inField));
  }

  /** Appends {@code <flags>} with a {@code <hold id reference-id note/>} for each active hold on the entity, when it has any. */
  protected void appendFlagsElement(Element inElement, Object inEntity) {
    if (inEntity == null) {
      return;
    }
    Collection active = FlagType.findActiveFlagsOnEntity(inEntity);
    if (!active.isEmpty()) {
      Element flags = createElement("flags");
      for (Object o : active) {
        Flag flag = (Flag) o;
        Element hold = createElement("hold");
        hold.setAttribute("id", flag.getFlagFlagType().getFlgtypId());
        setOptionalAttribute(hold, "reference-id", flag.getFlagReferenceId());
        setOptionalAttribute(hold, "note", flag.getFlagNote());
        flags.addContent(hold);
      }
      inElement.addContent(flags);
    }
  }

  /** The SNX code of an equipment class: CTR, CHS, ACC, or the class key. */
  protected static String eqClass2Str(EquipClassEnum inClass) {
    return EquipClassEnum.CONTAINER.equals(inClass) ? "CTR" : EquipClassEnum.CHASSIS.equals(inClass) ? "CHS"
        : EquipClassEnum.ACCESSORY.equals(inClass) ? "ACC" : inClass == null ? null : inClass.getKey();
  }

  static String toText(Object inValue) {
    if (inValue == null) {
      return null;
    }
    if (inValue instanceof AtomizedEnum) {
      return ((AtomizedEnum) inValue).getKey();
    }
    if (inValue instanceof Boolean) {
      return ((Boolean) inValue).booleanValue() ? "Y" : "N";
    }
    if (inValue instanceof Date) {
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      df.setTimeZone(ArgoPropertyResolverProvider.getTimeZone());
      return df.format((Date) inValue);
    }
    return inValue.toString();
  }
}
