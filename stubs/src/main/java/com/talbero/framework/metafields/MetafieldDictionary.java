package com.talbero.framework.metafields;

import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.framework.business.atoms.FieldImportanceEnum;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.business.atoms.TemperatureUnitEnum;
import com.talbero.framework.configuration.metafield.business.DbMetafield;
import com.talbero.framework.configuration.metafield.providers.IMetafieldDictionaryScopedProvider;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.MetafieldEntity;
import com.talbero.framework.metafields.entity.MetafieldEntityImpl;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.util.unit.MeasurementUnit;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host framework: the "metafieldDictionary" (and "MetafieldDictionaryProvider")
 * bean. Every field id is a field; what it tells comes from the id itself (a measured field's
 * stored unit from its name: ...Kg, ...Cm, ...Mm, ...Temp...C) and from the DbMetafield overrides
 * kept in the stand-in store for the scope (the user's, or the one given): the override keyed by
 * the narrowest of the scope's keys (or by none) gives importance and user unit; a field's widget entry
 * is the list a variform field of its id names (a damage type's or component's: of every equipment class). There are no column sizes, validation rules or custom fields here.
 */
public class MetafieldDictionary implements IMetafieldDictionary, IMetafieldDictionaryScopedProvider {

  private static final Map<String, MetafieldEntityImpl> ENTITIES = new HashMap<String, MetafieldEntityImpl>();
  private final ScopeCoordinates _scope;

  public MetafieldDictionary() {
    this(null);
  }

  private MetafieldDictionary(ScopeCoordinates inScope) {
    _scope = inScope;
  }

  public IMetafieldDictionary getMetafieldDictionary() {
    return this;
  }

  public IMetafieldDictionary getMetafieldDictionary(ScopeCoordinates inScope) {
    return new MetafieldDictionary(inScope);
  }

  /** Nothing is cached. */
  public void reset() {
  }

  public Metafield findMetafield(MetafieldId inField) {
    return inField == null ? null : new Field(inField, findOverride(inField));
  }

  private DbMetafield findOverride(MetafieldId inField) {
    ScopeCoordinates scope = _scope;
    if (scope == null) {
      UserContext uc = UserContext.getThreadUserContext();
      scope = uc == null ? ScopeCoordinates.GLOBAL_SCOPE : uc.getScopeCoordinate();
    }
    List overrides = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("DbMetafield")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("mfdoId"), inField.getFieldId())));
    for (int level = scope.getDepth(); level >= 0; level--) {
      Object key = level == 0 ? null : scope.getScopeLevelCoord(level);
      for (Object o : overrides) {
        DbMetafield mfdo = (DbMetafield) o;
        if (key == null ? mfdo.getMfdoScopeGkey() == null : key.toString().equals(mfdo.getMfdoScopeGkey())) {
          return mfdo;
        }
      }
    }
    return null;
  }

  /**
   * The field's widget entry: the list a variform field of its id names, or null when none names one; for a damage type or
   * component field (MYI003's serve the inspections of every equipment class), the list of those of every class.
   */
  public GuiWidgetEntry findGuiWidgetEntry(MetafieldId inField) {
    String lovKey = VariformDefinitions.findLovKey(inField.getFieldId());
    GuiWidgetEntry entry = lovKey == null ? null : new GuiWidgetEntry();
    if (entry != null) {
      entry.setLovCollectionKey(lovKey.endsWith("_DAMAGE_TYPE") ? ArgoLovFactory.DAMAGE_TYPE.getKey()
          : lovKey.endsWith("_COMPONENT") ? ArgoLovFactory.COMPONENT.getKey() : lovKey);
    }
    return entry;
  }

  public Set<Metafield> getEnabledCustomedMetafields(String inCategory) {
    return Collections.emptySet();
  }

  public IFieldValidator getValidator() {
    return new IFieldValidator() {
      public void validateString(MetafieldId inField, String inValue) {
      }
    };
  }

  public MetafieldEntity getEntityEntry(EntityId inEntityId) {
    synchronized (ENTITIES) {
      MetafieldEntityImpl entry = ENTITIES.get(inEntityId.getEntityName());
      if (entry == null) {
        entry = new MetafieldEntityImpl(HiberCache.entityName2EntityClass(inEntityId.getEntityName()).getName());
        ENTITIES.put(inEntityId.getEntityName(), entry);
      }
      return entry;
    }
  }

  /** The unit a field is stored in, told by the end of its name, or null. */
  static MeasurementUnit dataUnit(MetafieldId inField) {
    String name = inField.getMfidRightMostNode().getFieldId();
    return name.endsWith("Kg") ? MassUnitEnum.KILOGRAMS : name.endsWith("Cm") ? LengthUnitEnum.CENTIMETERS
        : name.endsWith("Mm") ? LengthUnitEnum.MILLIMETERS : name.contains("Temp") && name.endsWith("C")
        ? TemperatureUnitEnum.C : null;
  }

  private static final class Field implements Metafield, Measured {
    private final MetafieldId _id;
    private final DbMetafield _override;

    Field(MetafieldId inId, DbMetafield inOverride) {
      _id = inId;
      _override = inOverride;
    }

    public MetafieldId getMetafieldId() {
      return _id;
    }

    public String getFieldId() {
      return _id.getFieldId();
    }

    /** No column sizes are known, so no limit. */
    public int getDbSize() {
      return Integer.MAX_VALUE;
    }

    public String getGroupId() {
      return null;
    }

    public GuiWidgetEntry getGuiWidget() {
      return null;
    }

    public FieldImportanceEnum getImportance() {
      return _override != null && _override.getMfdoImportance() != null ? _override.getMfdoImportance()
          : FieldImportanceEnum.OPTIONAL;
    }

    public Measured getMeasured() {
      return getDataUnit() == null && getUserUnit() == null ? null : this;
    }

    public MeasurementUnit getDataUnit() {
      return dataUnit(_id);
    }

    public MeasurementUnit getUserUnit() {
      return _override != null && _override.getMfdoMeasuredUserUnit() != null ? _override.getMfdoMeasuredUserUnit()
          : getDataUnit();
    }

    public boolean isCustomField() {
      return false;
    }

    public boolean isHidden() {
      return getImportance() == FieldImportanceEnum.NOT_USED;
    }

    public boolean isSyntheticField() {
      return false;
    }
  }
}
