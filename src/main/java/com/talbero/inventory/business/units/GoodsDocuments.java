/*
 * Keeps customs goods documents tied to a goods declaration. The insert, update and delete hooks
 * each record a matching event on the unit reached through declaration, goods and unit.
 * validateChanges checks two limits, each read from configuration in the current user context: how
 * many documents one declaration holds, and the bounds of the number-of-documents field. The
 * static helpers look up a document by declaration and id, and create one only when the lookup
 * finds none. A new document is added to the declaration's document set and then saved.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Business entity for Goods Documents. It represents proper Documents in customs and their information.
 *
 */

public class GoodsDocuments extends GoodsDocumentsHbr implements IArchiveable{

  
  /**
   * Records a document-create event on the Unit of the goods, if there is one.
   */

  @Override
  public void preProcessInsert(FieldChanges inOutMoreChanges) {
    super.preProcessInsert(inOutMoreChanges);
    // Each link of the chain is checked, so a document whose declaration, goods or unit is missing
    // records no event and the insert still proceeds.
    if (getGdsdocGoodsDeclaration()!=null && getGdsdocGoodsDeclaration().getGdsdeclGoods() != null &&
            getGdsdocGoodsDeclaration().getGdsdeclGoods().getGdsUnit() != null ) {
      getGdsdocGoodsDeclaration().getGdsdeclGoods().getGdsUnit().recordUnitEvent(EventEnum.UNIT_DOCUMENT_CREATE, null, "");
    }
  }

  @Override
  public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
    super.preProcessUpdate(inChanges, inOutMoreChanges);
    if (getGdsdocGoodsDeclaration()!=null && getGdsdocGoodsDeclaration().getGdsdeclGoods() !=null &&
            getGdsdocGoodsDeclaration().getGdsdeclGoods().getGdsUnit() != null) {
      // Unlike insert and delete, the update event passes the caller's field changes along with
      // it.
      getGdsdocGoodsDeclaration().getGdsdeclGoods().getGdsUnit().recordUnitEvent(EventEnum.UNIT_DOCUMENT_UPDATE, inChanges, "");
    }
  }

  @Override
  public void preProcessDelete(FieldChanges inOutMoreChanges) {
    super.preProcessDelete(inOutMoreChanges);
    if (getGdsdocGoodsDeclaration()!=null && getGdsdocGoodsDeclaration().getGdsdeclGoods() != null &&
            getGdsdocGoodsDeclaration().getGdsdeclGoods().getGdsUnit() != null) {
      getGdsdocGoodsDeclaration().getGdsdeclGoods().getGdsUnit().recordUnitEvent(EventEnum.UNIT_DOCUMENT_DELETE, null, "");
    }
  }

  @Override
  public BizViolation validateChanges(FieldChanges inChanges)
  {
    BizViolation bv = super.validateChanges(inChanges);

    // This is null when there is no declaration or the declaration has no document set, and then
    // the count check is skipped.
    Set gdsDeclarationDocSet = (getGdsdocGoodsDeclaration()==null) ? null : getGdsdocGoodsDeclaration().getGdsdeclDocuments();

      if (gdsDeclarationDocSet != null)
      {
        long maxDocsAllowed =  InventoryConfig.MAX_DOCUMENTS.getValue(ContextHelper.getThreadUserContext());
        // Fails once the other documents in the set have reached the limit. With a configured maximum
        // of 5, a set already holding 5 other documents is rejected. The new violation chains onto any earlier one in bv.
        int otherDocs = 0;
        for (Object doc : gdsDeclarationDocSet) {
          // equals matches on gkey, or on the same instance when the gkey is null, so a saved
          // document in the set is not counted against itself.
          if (!equals(doc)) {
            otherDocs++;
          }
        }
        if(otherDocs >= maxDocsAllowed) {

          bv = BizViolation.create(InventoryPropertyKeys.INV_GOODS_DOCUMENTS_MAX_EXCEEDED, (Throwable) null, bv, null,
              new Object[]{maxDocsAllowed});
        }
      }

    // Both bound checks run only when this field is among the changes, and a null value skips
    // them.
    if(inChanges.hasFieldChange(InventoryField.GDSDOC_NUMBER_OF_DOCUMENTS)) {
      if (this.getGdsdocNumberOfDocuments() != null) {
        long noOfDocuments = InventoryConfig.NUMBER_OF_DOCUMENTS.getValue(ContextHelper.getThreadUserContext());
        // The two checks can each add a violation. With a configured limit of 10, a value of 12
        // fails here and a value of -1 fails below.
        if (this.getGdsdocNumberOfDocuments() > noOfDocuments)
        {
          bv = BizViolation.create(InventoryPropertyKeys.INV_NUMBER_OF_DOCUMENTS_MAX_EXCEECED, bv, noOfDocuments);
        }
        if (this.getGdsdocNumberOfDocuments() < 0)
        {
          bv = BizViolation.create(InventoryPropertyKeys.INV_NUMBER_OF_DOCUMENTS_NEGATIVE_VALUE_NOT_ALLOWED, bv, InventoryField.GDSDOC_NUMBER_OF_DOCUMENTS);
        }
      }
    }
    // If no check fails, this is whatever the superclass returned.
    return bv;
  }

  public static GoodsDocuments findOrCreateGoodsDocuments(GoodsDeclaration inGdsDecl, String inId, String inType) {
    // Repeated calls with the same declaration and id return the same document. inType is applied
    // only when a document is created.
    GoodsDocuments gdsdec = findGoodsDocuments(inGdsDecl, inId);
    if (gdsdec == null) {
      gdsdec = createGoodsDocuments(inGdsDecl, inId, inType);
    }
    return gdsdec;
  }

  @Nullable
   public static GoodsDocuments findGoodsDocuments(GoodsDeclaration inGdsDecl, String inId) {
    // The match uses the declaration's gkey and the document id, so inGdsDecl must be non-null.
    DomainQuery dq= QueryUtils.createDomainQuery("GoodsDocuments")
        .addDqPredicate(PredicateFactory.eq(InventoryField.GDSDOC_GOODS_DECLARATION, inGdsDecl.getGdsdeclGkey()))
        .addDqPredicate(PredicateFactory.eq(InventoryField.GDSDOC_ID, inId));

    //serializable may contain more than one key, but thats not logically possible.
    Serializable gdsdocGkey[] = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
    // A null or empty key array yields null. When several keys match, only the first is loaded.
    if (gdsdocGkey != null && gdsdocGkey.length != 0) {
      return (GoodsDocuments) HibernateApi.getInstance().load(GoodsDocuments.class, gdsdocGkey[0]);
    }
    else {
      return null;
    }
  }

  public static GoodsDocuments createGoodsDocuments(GoodsDeclaration inGdsDecl, String inId, String inType) {
    GoodsDocuments gdsDoc = new GoodsDocuments();
    gdsDoc.setGdsdocGoodsDeclaration(inGdsDecl);
    gdsDoc.setGdsdocId(inId);
    gdsDoc.setGdsdocType(inType);
    Set<GoodsDocuments> gdsDocSet = inGdsDecl.getGdsdeclDocuments();
    // If the declaration has no set yet, one is created, so the new document joins the collection
    // that validateChanges counts.
    if (gdsDocSet == null) {
      gdsDocSet = new HashSet<GoodsDocuments>();
      inGdsDecl.setGdsdeclDocuments(gdsDocSet);
    }
    gdsDocSet.add(gdsDoc);
    // The document is saved only after its declaration, id, type and set membership are in place.
    HibernateApi.getInstance().save(gdsDoc);
    return gdsDoc;
  }

  /**
   * Names ArchiveGoodsDocuments as the type this entity archives to.
   */
  public Class getArchiveClass() {
    return ArchiveGoodsDocuments.class;
  }

  /**
   * Returns true with no condition on the instance.
   */
  public boolean doArchive() {
    return true;
  }
}
