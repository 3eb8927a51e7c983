/*
 * Tests recording and voiding of storage guarantees on a unit facility visit. The helper guarantee
 * saves a storage chargeable event for the visit and wraps it in an unsaved paid guarantee running
 * from two days ago to today. assertRefused records such a guarantee and expects a BizViolation
 * with a given message key. The first test runs in one transaction: the refusals first, then a
 * valid guarantee, then voiding it. The second test feeds RecordGuaranteeImpl a request element
 * that holds only an applied-to class.
 */
package com.talbero.inventory.business.units;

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
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.RecordGuaranteeImpl;
import com.talbero.inventory.business.api.UnitManager;

import java.util.Calendar;
import java.util.Date;

import org.jdom.Element;
import org.junit.Test;

import static org.junit.Assert.*;

/** A storage guarantee recorded through GuaranteeManager moves the unit's guarantee-thru day and party until voided; the customer must be on account. */
public class GuaranteeTest {

  /**
   * Sets only the hour, so minutes and seconds stay those of the current time. day(0) is today at
   * about noon and day(-3) is three calendar days earlier at the same clock time.
   */
  private static Date day(int inOffset) {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, 12);
    cal.add(Calendar.DATE, inOffset);
    return cal.getTime();
  }

  /**
   * The chargeable event is saved so that it has a gkey the guarantee can point at. The guarantee
   * itself is left unsaved, so recordGuarantee is what must give it a gkey, as the main test
   * checks.
   */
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
    // With the last free day set to day(-3) in the test, a start of day(-2) is the day after the
    // last free day, the case the test name describes.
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
          // Only this operator is put on account. T1NOCR keeps whatever credit status it was
          // created with, and the first refusal expects UFV__GUARANTEE_PARTY_NOT_OAC for it.
          onAccount.setBzuCreditStatus(CreditStatusEnum.OAC);
          LineOperator unknown = LineOperator.findOrCreateLineOperator("T1NOCR");
          UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(),
              Container.findOrCreateContainer("GNTU1000017", "2200", DataSourceEnum.TESTING), "G01", "guaranteed");
          ufv.setUfvLastFreeDay(day(-3));

          // Each refusal breaks one rule only: first a positive amount with a party not on
          // account, then an on-account party with a zero amount. Neither may set the visit's thru
          // day, as the next assertion checks.
          assertRefused(guarantee(ufv, unknown, 100.0), InventoryPropertyKeys.UFV__GUARANTEE_PARTY_NOT_OAC);
          assertRefused(guarantee(ufv, onAccount, 0.0), ArgoPropertyKeys.BILLING_GUARANTEE_AMOUNT_SHOULD_NOT_BE_ZERO);
          assertNull(ufv.getUfvGuaranteeThruDay());

          Guarantee gnte = guarantee(ufv, onAccount, 100.0);
          GuaranteeManager.recordGuarantee(gnte);
          assertNotNull(gnte.getGnteGkey());
          // A recorded guarantee copies its end day and its customer onto the visit.
          assertEquals(gnte.getGnteGuaranteeEndDay(), ufv.getUfvGuaranteeThruDay());
          assertSame(onAccount, ufv.getUfvGuaranteeParty());

          // The voided date is set before voidGuarantee is called, and after voiding both visit
          // fields must be null again.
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

  /** A record-guarantee request that names no action is refused with a message, not a null pointer. */
  @Test
  public void recordRequestWithoutAnActionIsRefused() throws Exception {
    Element root = new Element("argo");
    Element req = new Element("record-guarantee");
    req.addContent(new Element(RecordGuaranteeImpl.APPLIED_TO_CLASS).setText("INV"));
    try {
      // Only the applied-to class is given and every other argument is null; the test expects a
      // required-field violation rather than any other exception.
      new RecordGuaranteeImpl().recordGuarantee(null, MessageCollectorFactory.createMessageCollector(), null, root, req);
      fail("recorded");
    } catch (BizViolation e) {
      assertEquals(InventoryPropertyKeys.VALIDATION_REQUIRED_FIELD, e.getMessageKey());
    }
  }

  /**
   * fail throws an AssertionError, not a BizViolation, so a guarantee that gets recorded escapes
   * the catch and fails the test.
   */
  private static void assertRefused(Guarantee inGnte, Object inKey) {
    try {
      GuaranteeManager.recordGuarantee(inGnte);
      fail("recorded");
    } catch (BizViolation e) {
      assertEquals(inKey, e.getMessageKey());
    }
  }
}
