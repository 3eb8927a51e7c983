/*
 * Creates, finds and deletes the declarations of a unit's goods and adds documents to them,
 * enforcing per-user-context limits read from InventoryConfig. Declarations are looked up in the
 * store by goods gkey and sequence, while the count for the limit comes from the goods' in-memory
 * declaration set, so creation and purge keep that set in step with the store.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A declaration of the goods of a unit, numbered by its sequence, with its documents. The number of
 * declarations per goods and of documents per declaration is limited by settings.
 */
public class GoodsDeclaration extends GoodsDeclarationHbr implements IArchiveable {

  /**
   * Returns the first stored declaration with this goods gkey and sequence, creating one, subject
   * to the limit, only when the query finds none.
   */
  public static GoodsDeclaration findOrCreateGoodsDeclaration(GoodsBase inGoods, long inSeq) {
    DomainQuery dq = QueryUtils.createDomainQuery("GoodsDeclaration")
        .addDqPredicate(PredicateFactory.eq(InventoryField.GDSDECL_GOODS, inGoods.getGdsGkey()))
        .addDqPredicate(PredicateFactory.eq(InventoryField.GDSDECL_SEQ, Long.valueOf(inSeq)));
    List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    return found.isEmpty() ? createGoodsDeclaration(inGoods, inSeq) : (GoodsDeclaration) found.get(0);
  }

  public static GoodsDeclaration createGoodsDeclaration(GoodsBase inGoods, long inSeq) {
    Set decls = inGoods.getGdsDeclaration();
    long max = InventoryConfig.MAX_DECLARATIONS.getValue(ContextHelper.getThreadUserContext());
    // The limit counts existing declarations: with a maximum of 3 and 3 already present the fourth
    // throws; a null set counts as zero.
    if (decls != null && decls.size() >= max) {
      throw BizFailure.create(InventoryPropertyKeys.INV_GOODS_DECLARATION_MAX_EXCEEDED, null, max);
    }
    GoodsDeclaration decl = new GoodsDeclaration();
    decl.setGdsdeclGoods(inGoods);
    decl.setGdsdeclSeq(Long.valueOf(inSeq));
    // Creating the set and attaching it to the goods lets the next call count this declaration.
    if (decls == null) {
      decls = new HashSet();
      inGoods.setGdsDeclaration(decls);
    }
    decls.add(decl);
    HibernateApi.getInstance().save(decl);
    return decl;
  }

  public GoodsDocuments addDocument(String inId, String inType) {
    // Same rule for documents: a maximum of 5 with 5 documents refuses the sixth; a null document
    // set counts as zero.
    long max = InventoryConfig.MAX_DOCUMENTS.getValue(ContextHelper.getThreadUserContext());
    if (getGdsdeclDocuments() != null && getGdsdeclDocuments().size() >= max) {
      throw BizFailure.create(InventoryPropertyKeys.INV_GOODS_DOCUMENTS_MAX_EXCEEDED, null, max);
    }
    return GoodsDocuments.createGoodsDocuments(this, inId, inType);
  }

  /** Deletes the declaration, which is refused while it still has documents. */
  public void purge() {
    // The check queries the store for documents pointing at this declaration instead of trusting
    // the in-memory document set.
    DomainQuery dq = QueryUtils.createDomainQuery("GoodsDocuments")
        .addDqPredicate(PredicateFactory.eq(InventoryField.GDSDOC_GOODS_DECLARATION, getGdsdeclGkey()));
    if (!HibernateApi.getInstance().findEntitiesByDomainQuery(dq).isEmpty()) {
      throw BizFailure.create(InventoryPropertyKeys.INV_CANNOT_DELETE_DECLARATION, null, getGdsdeclSeq());
    }
    // Removing the declaration from the goods' set first keeps it from counting toward the
    // declaration limit afterwards.
    if (getGdsdeclGoods() != null && getGdsdeclGoods().getGdsDeclaration() != null) {
      getGdsdeclGoods().getGdsDeclaration().remove(this);
    }
    HibernateApi.getInstance().delete(this);
  }

  public Class getArchiveClass() {
    return ArchiveGoodsDeclaration.class;
  }

  public boolean doArchive() {
    return true;
  }
}
