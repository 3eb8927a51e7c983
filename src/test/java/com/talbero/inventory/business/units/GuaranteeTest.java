package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.*;

/** A storage guarantee recorded through GuaranteeManager moves the unit's guarantee-thru day and party until voided; the customer must be on account. */
public class GuaranteeTest {

  private static Date day(int inOffset) {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, 12);
    cal.add(Calendar.DATE, inOffset);
    return cal.getTime();
  }

  private static Guarantee guarantee(UnitFacilityVisit inUfv, LineOperator inCustomer, double inAmount) {
    ChargeableUnitEvent cue = new ChargeableUnitEvent();
    cue.setBexuEventType(GuaranteeManager.STORAGE);
    cue.setBexuUfvGkey(inUfv.getUfvGkey());
    HibernateApi.getInstance().save(cue);
    Guarantee gnte = new Guarantee();
    gnte.setGnteGuaranteeType(GuaranteeTypeEnum.PAID);
    gnte.setGnteAppliedToClass(BillingExtractEntityEnum.INV);
    gnte.setGnteAppliedToPrimaryKey(cue.getBexuGkey());
    gnte.setGnteGuaranteeCustomer(inCustomer);
    gnte.setGnteGuaranteeAmount(inAmount);
    gnte.setGnteGuaranteeStartDay(day(-2));
    gnte.setGnteGuaranteeEndDay(day(0));
    return gnte;
  }

  @Test
  public void guaranteeFromTheDayAfterTheLastFreeDaySetsTheThruDayUntilVoided() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          LineOperator onAccount = LineOperator.findOrCreateLineOperator("T1OAC");
          onAccount.setBzuCreditStatus(CreditStatusEnum.OAC);
          LineOperator unknown = LineOperator.findOrCreateLineOperator("T1NOCR");
          UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(),
              Container.findOrCreateContainer("GNTU1000017", "2200", DataSourceEnum.TESTING), "G01", "guaranteed");
          ufv.setUfvLastFreeDay(day(-3));

          assertRefused(guarantee(ufv, unknown, 100.0), InventoryPropertyKeys.UFV__GUARANTEE_PARTY_NOT_OAC);
          assertRefused(guarantee(ufv, onAccount, 0.0), ArgoPropertyKeys.BILLING_GUARANTEE_AMOUNT_SHOULD_NOT_BE_ZERO);
          assertNull(ufv.getUfvGuaranteeThruDay());

          Guarantee gnte = guarantee(ufv, onAccount, 100.0);
          GuaranteeManager.recordGuarantee(gnte);
          assertNotNull(gnte.getGnteGkey());
          assertEquals(gnte.getGnteGuaranteeEndDay(), ufv.getUfvGuaranteeThruDay());
          assertSame(onAccount, ufv.getUfvGuaranteeParty());

          gnte.setGnteVoidedOrExpiredDate(new Date());
          GuaranteeManager.voidGuarantee(gnte);
          assertNull(ufv.getUfvGuaranteeThruDay());
          assertNull(ufv.getUfvGuaranteeParty());
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /**
   * The pay-invoice screen's prepay (invPrepayGuarantee) sends each charge's extract key as text: the guarantee is
   * recorded as PRE_PAY on that extract of the unit, for two units; an amount of 0 is refused.
   */
  @Test
  public void prepayRecordsAPrePayGuaranteeOnTheExtract() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    String[] ids = {"GNTU3000014", "GNTU3000035"};
    Serializable[] cueGkeys = new Serializable[2];
    Serializable[] customer = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      LineOperator onAccount = LineOperator.findOrCreateLineOperator("T30OAC");
      onAccount.setBzuCreditStatus(CreditStatusEnum.OAC);
      customer[0] = onAccount.getBzuGkey();
      for (int i = 0; i < ids.length; i++) {
        ChargeableUnitEvent cue = new ChargeableUnitEvent();
        cue.setBexuEventType("LOAD");
        cue.setBexuUfvGkey(InventoryTestUtils.makeUfv(ids[i], UfvTransitStateEnum.S40_YARD).getUfvGkey());
        HibernateApi.getInstance().save(cue);
        cueGkeys[i] = cue.getBexuGkey();
      }
    }).throwIfError();
    for (int i = 0; i < ids.length; i++) {
      BizResponse response = prepay(uc, cueGkeys[i], ids[i], customer[0], 75.0);
      assertFalse(response.getMessages().toString(), response.hasError());
      Serializable cueGkey = cueGkeys[i];
      String guaranteeId = (String) response.getReturnValue();
      new PersistenceTemplate(uc).invokeRunnable(() -> {
        Guarantee gnte = Guarantee.findGuaranteeByGuaranteeId(guaranteeId);
        assertEquals(GuaranteeTypeEnum.PRE_PAY, gnte.getGnteGuaranteeType());
        assertEquals(cueGkey, gnte.getGnteAppliedToPrimaryKey());
      }).throwIfError();
    }
    assertTrue(prepay(uc, cueGkeys[0], ids[0], customer[0], 0.0).getMessages().toString()
        .contains(ArgoPropertyKeys.BILLING_GUARANTEE_AMOUNT_SHOULD_NOT_BE_ZERO.getKey()));
  }

  private static BizResponse prepay(UserContext inUc, Serializable inCueGkey, String inUnitId, Serializable inCustomer, double inAmount) {
    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(InventoryBizMetafield.EXTRACT_GKEY, inCueGkey.toString());
    changes.setFieldChange(InventoryField.UNIT_ID, inUnitId);
    changes.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_TYPE, GuaranteeTypeEnum.PRE_PAY);
    changes.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER, inCustomer);
    changes.setFieldChange(ArgoExtractField.GNTE_QUANTITY, 1.0);
    changes.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT, inAmount);
    BizRequest request = new BizRequest(inUc);
    request.addCrudOperation(new CrudOperation(null, 2, "Guarantee", changes, null));
    return CrudDelegate.executeBizRequest(request, "invPrepayGuarantee");
  }

  private static void assertRefused(Guarantee inGnte, Object inKey) {
    try {
      GuaranteeManager.recordGuarantee(inGnte);
      fail("recorded");
    } catch (BizViolation e) {
      assertEquals(inKey, e.getMessageKey());
    }
  }
}
