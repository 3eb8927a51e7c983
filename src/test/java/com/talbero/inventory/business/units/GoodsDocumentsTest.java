/*
 * Checks that a goods document can still be changed when its declaration already holds the
 * configured maximum number of documents. One transaction builds a yard unit, gives it a goods
 * declaration and fills that declaration up to the MAX_DOCUMENTS setting. A crud request sent
 * afterwards then changes the type of the last document added, and the test checks both the
 * response and the entity.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The documents of a unit's goods declaration, saved through the entity form's crud request. */
public class GoodsDocumentsTest {

  /** A declaration holding as many documents as the setting allows takes a change to one of them. */
  @Test
  public void documentOfAFullDeclarationIsUpdated() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    // A one-element array lets the lambda pass the last added document out to the code after the
    // transaction, because a lambda may only capture effectively final locals.
    GoodsDocuments[] doc = new GoodsDocuments[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      GoodsDeclaration decl = GoodsDeclaration.createGoodsDeclaration(
          InventoryTestUtils.makeUfv("GDCU1000015", UfvTransitStateEnum.S40_YARD).getUfvUnit().ensureGoods(), 1);
      // The limit is read inside the transaction, from the thread's user context. With a limit of
      // 3 the loop adds GDC0, GDC1 and GDC2, and doc[0] ends as GDC2. The test needs the setting
      // to be at least 1, because doc[0] is dereferenced below.
      long max = InventoryConfig.MAX_DOCUMENTS.getValue(ContextHelper.getThreadUserContext());
      for (int i = 0; i < max; i++) {
        doc[0] = decl.addDocument("GDC" + i, "CUSTOMS");
      }
    }).throwIfError();
    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(InventoryField.GDSDOC_TYPE, "PERMIT");
    BizRequest request = new BizRequest(uc);
    // The operation targets that one document by its primary key, and the changes carry only the
    // new type.
    request.addCrudOperation(new CrudOperation(null, 2, "GoodsDocuments", changes, new Serializable[]{doc[0].getGdsdocGkey()}));

    BizResponse response = CrudDelegate.processBizRequest(request);
    // The response's messages become the failure text, so a refused request shows why it was
    // refused.
    assertFalse(String.valueOf(response.getMessages()), response.hasError());
    assertEquals("PERMIT", doc[0].getGdsdocType());
  }
}
