/*
 * Builds the query for an archived hold and permission history table of the record shown by the
 * parent command. The parent's "entityname" attribute and the first key in its "source" attribute
 * identify that record, and getNaturalKey and getPrimaryKey read field values from it. createQuery
 * filters ArchiveHoldsPermissions rows by the natural key, by the applied-to class taken from this
 * table's attribute, and by the primary key when one is found, with the highest gkey first.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.services.ServicesArchiveField;

import java.io.Serializable;
import java.util.List;

public class ArchiveFlagHistoryUiTableManager extends DefaultSharedUiTableManager {

  public String getBaseEntityName() {
    // Null when there is no VariformUiCommand parent.
    return getBaseParentCommand() == null ? null : (String) getBaseParentCommand().getAttribute("entityname");
  }

  protected VariformUiCommand getBaseParentCommand() {
    Object parent = getAttribute("parent");
    return parent != null && parent instanceof VariformUiCommand ? (VariformUiCommand) parent : null;
  }

  /**
   * Takes the first key in the parent's "source" list, or null when the list is empty.
   */
  protected Serializable getBaseEntityGkey() {
    Serializable entityGkey = null;
    List<Serializable> gkeys = (List<Serializable>) getBaseParentCommand().getAttribute("source");
    entityGkey = (gkeys.isEmpty() ?
                  null :
                  gkeys.get(0));
    return entityGkey;
  }

  /**
   * The field to read is named by this table's "arNaturalKeyField" attribute, so the table
   * configuration chooses which natural key column is matched.
   */
  private Serializable getNaturalKey() {
    return (Serializable) FrameworkPresentationUtils.getEntityFieldValue(getBaseEntityName(), getBaseEntityGkey(), MetafieldIdFactory.valueOf((String) getAttribute(_arNaturalKeyField)));
  }

  /**
   * Reads the unit's original gkey, reached through the visit's unit field, from the base record;
   * the result is null when no metafield id is resolved.
   */
  protected Serializable getPrimaryKey() {
    String baseEntityName = getBaseEntityName();
    MetafieldId metafieldId = getMetafieldIdForEntity(baseEntityName);
    return (metafieldId == null ?
            null :
            (Serializable) FrameworkPresentationUtils.getEntityFieldValue(getBaseEntityName(), getBaseEntityGkey(), metafieldId)
    );
  }

  /**
   * Returns the same compound id, visit unit then original gkey, whatever entity name is passed.
   */
  private MetafieldId getMetafieldIdForEntity(String inBaseEntityName) {
    return MetafieldIdFactory.getCompoundMetafieldId(InventoryArchiveField.AR_UFV_UNIT, InventoryArchiveField.AR_UNIT_ORIGINAL_GKEY);

  }

  @Override
  public DataQuery createQuery() {
    Serializable primaryKey = getPrimaryKey();
    final DomainQuery domainQuery = QueryUtils.createDomainQuery("ArchiveHoldsPermissions")
            .addDqPredicate(PredicateFactory.eq(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_NATURAL_KEY, getNaturalKey()))
            .addDqPredicate(PredicateFactory.eq(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_CLASS, getAttribute(_arEvntAppliedToClass)));
    // Without a primary key, the query matches on the natural key and the class alone.
    if (primaryKey != null) {
      domainQuery.addDqPredicate(PredicateFactory.eq(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_PRIMARY_KEY, primaryKey));
    }
    // Descending order on the flag gkey puts rows with higher gkeys first.
    domainQuery.addDqOrdering(Ordering.desc(ServicesArchiveField.AR_FLAG_GKEY));
    return domainQuery;
  }

  /**
   * Attribute names under which the table configuration supplies the applied-to class value and
   * the natural key field id.
   */
  private final String _arEvntAppliedToClass = "arEvntAppliedToClass";
  private final String _arNaturalKeyField = "arNaturalKeyField";
}
