/*
 * Checks how the guarantee thru day of a unit facility visit follows changes to the start and end
 * days of its guarantees. Setup builds a line operator, an agent, and a storage rule whose
 * free-day mapping matches the visit's first agent. It then stowplans and discharges one container
 * to get its storage chargeable unit event. Two guarantees are recorded against that event through
 * the billing web service handler, and their keys are kept in static lists that the purge helpers
 * in setUp read. The test then shifts the guarantee day ranges, either through updateGuarantee or
 * by saving the entities and recalculating directly, and after each step rereads the visit in a
 * new session and asserts the expected day or null, first without and then with a paid thru day.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EntityMappingPredicate;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.BillingWebServiceHandlerImpl;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.FieldValue;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Calls inherited helpers such as sessions, stowplan, discharge, updateGuarantee and purges, and
 * opens and ends Hibernate sessions around each block of entity work.
 */
public class GuaranteeThruDayUpdateSaTestSuite extends AbstractInventoryTestCase {

  /**
   * JUnit 3 entry point; the TestSuite built from the class runs each public void test method,
   * here only testUpdateUfvGTD.
   */
  public static Test suite() {
    return new TestSuite(GuaranteeThruDayUpdateSaTestSuite.class);
  }


  public GuaranteeThruDayUpdateSaTestSuite(String s) {
    super(s);
  }

  //    Two guarantees are recorded for a discharged unit and their start and end days are moved around;
  //    after each change the guarantee thru day of the unit facility visit is verified, with and without
  //    a paid thru day set.


  public void testUpdateUfvGTD() throws BizViolation, ParseException {

    // This one unique string is used as the agent id; UNIT_ID_1 is the container id of the stowed
    // and discharged unit.
    String AGNT_ID = ArgoTestUtil.getUniqueId("AGNT", 4);

    Unit unit = null;

    try {

      // Turns on the storage CUE setting for the complex, and the outer finally block resets it
      // even when an assertion fails. createCueByStowDischarge also sets it and nullifies it in
      // its own finally block, so the setting is already nullified when that call returns.
      setStorageCueCpx();

      // The rule allows one free day and maps to this agent through UFV_AGENT1, and the agent is
      // set on the visit below so that the mapping can match it.
      createLineOperatorAndSetRuleDto(AGNT_ID, STORAGE_RULE_ID, LINE_ID_1, 1);


      // Returns the gkey of the STORAGE chargeable unit event raised for the discharged container,
      // and every later session rehydrates the event and its visit from this key.
      Long extractGkey = createCueByStowDischarge(UNIT_ID_1, VESSEL_VISIT_ID, LINE_ID_1);


      startHibernateAtYard1111();
      ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
      // The visit's gkey is kept so that each new session rehydrates the visit rather than reusing
      // an entity loaded in a session that has ended.
      Serializable ufvGkey = ufv.getUfvGkey();
      // The time in is 2009-09-05 04:00 at offset -0500, set before any guarantee is recorded, so
      // every expected day below is for a visit that entered on the 5th.
      String inTimeStr = "2009-09-05T04:00:00 -0500";
      ufv.setUfvTimeIn(DateUtil.xmlDateStringToDate(inTimeStr));

      // Looks up the scoped business unit by id in the AGENT role and resolves it to the Agent
      // that createLineOperatorAndSetRuleDto found or created.
      Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit.findScopedBizUnit(AGNT_ID, BizRoleEnum.AGENT));
      ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
      // Ends the yard session before the web service requests run in a session opened with the
      // test user context.
      endHibernate();

      startHibernateWithUser(_userContext);
      // Modify the input XML string with the newly create extract gkey
      String xmlStringWithExtractGkey = RECORD_GUARANTEE_REQUEST_N4USER_1.replaceAll(EXTRACT_GKEY, String.valueOf(extractGkey));

      // Try to create a Guarantee

      createGuaranteeRecord(xmlStringWithExtractGkey, extractGkey);

      // The second template differs in its days (8th to 8th), its amount and its transaction
      // reference. After this call _gnteGkeys holds every guarantee found for the event, because
      // createGuaranteeRecord clears and refills it.
      xmlStringWithExtractGkey = RECORD_GUARANTEE_REQUEST_N4USER_2.replaceAll(EXTRACT_GKEY, String.valueOf(extractGkey));

      // Try to create a Guarantee

      createGuaranteeRecord(xmlStringWithExtractGkey, extractGkey);

      endHibernate();
      // A new session is opened so that the visit is reread after both guarantee records exist.
      startHibernateWithUser(_userContext);
      ufv = UnitFacilityVisit.hydrate(ufvGkey);

      Guarantee gnte_1 = null;
      Guarantee gnte_2 = null;

      // Exactly two keys are required, and indexes 0 and 1 from here on follow the order in which
      // getGuaranteeListForCUEs returned the guarantees.
      assertEquals("Expected 2 Guarantee records. Aborting test!", 2, _gnteGkeys.size());

      gnte_1 = Guarantee.hydrate(_gnteGkeys.get(0));
      Serializable firstGnteGkey = gnte_1.getGnteGkey();

      gnte_2 = Guarantee.hydrate(_gnteGkeys.get(1));
      Serializable secondGnteGkey = gnte_2.getGnteGkey();
      ufv.getUfvCalculatedLastFreeDayDate();
      assertNotNull("GuranteeThruDay Can't be null", ufv.getUfvGuaranteeThruDay());
      // Case 1 has guarantees for the 6th to 7th and the 8th to 8th, and it expects the 8th.
      // Truncating to Calendar.DATE drops the time of day before the comparison with a midnight
      // date.
      assertEquals("Case-1 Expected GTD is 08th ", DateUtil.xmlDateStringToDate("2009-09-08"), DateUtils.truncate(ufv.getUfvGuaranteeThruDay(), Calendar.DATE));
      endHibernate();




      // From here updateGuarantee runs between sessions, and each FieldChanges set is applied to
      // the guarantee gkeys listed with it.
      FieldChanges updateGnteFcs = new FieldChanges();
      Date gnteEndDayForFirst = DateUtil.xmlDateStringToDate("2009-09-09");
      updateGnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY, gnteEndDayForFirst);
      // Only the end day of the first guarantee changes, so its range becomes the 6th to 9th.
      BizResponse updateGnteResp = updateGuarantee(new Serializable[]{firstGnteGkey}, updateGnteFcs);
      assertTrueResponseSuccess(updateGnteResp);


      Date gnteStartDayForSecond = DateUtil.xmlDateStringToDate("2009-09-09");
      Date gnteEndDayForSecond = DateUtil.xmlDateStringToDate("2009-09-09");
      updateGnteFcs = new FieldChanges();
      updateGnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY, gnteStartDayForSecond);
      updateGnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY, gnteEndDayForSecond);
      // The second guarantee becomes the 9th to 9th, so both guarantees now end on the 9th.
      updateGnteResp = updateGuarantee(new Serializable[]{secondGnteGkey}, updateGnteFcs);
      assertTrueResponseSuccess(updateGnteResp);

      startHibernateWithUser(_userContext);
      gnte_1 = Guarantee.hydrate(_gnteGkeys.get(0));
      gnte_2 = Guarantee.hydrate(_gnteGkeys.get(1));
      cue = ChargeableUnitEvent.hydrate(extractGkey);
      ufv = UnitFacilityVisit.hydrate(ufvGkey);

      // Case 2 expects the 9th, and the failure message carries the storage view of the visit and
      // both guarantees.
      assertEquals("Case-2 Expected GTD is 09th check for ufv " + constructStorageUfv(ufv) + " with Guarantees " +gnte_1 + " and "+gnte_2,
                                                                   DateUtil.xmlDateStringToDate("2009-09-09"),
                                                      DateUtils.truncate(ufv.getUfvGuaranteeThruDay(), Calendar.DATE));
      endHibernate();
      // move gte out of date range

      FieldChanges updateGnteFcs1 = new FieldChanges();
      Date gnteStartDayForFirst1 = DateUtil.xmlDateStringToDate("2009-09-07");
      Date gnteEndDayForFirst1 = DateUtil.xmlDateStringToDate("2009-09-07");
      // The start-day field is given the end-day variable, which holds the same date, so the first
      // guarantee covers only the 7th.
      updateGnteFcs1.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY, gnteEndDayForFirst1);
      updateGnteFcs1.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY, gnteEndDayForFirst1);
      BizResponse updateGnteResp1 = updateGuarantee(new Serializable[]{firstGnteGkey}, updateGnteFcs1);
      assertTrueResponseSuccess(updateGnteResp1);


      // The second guarantee becomes the 8th to 9th.
      Date gnteStartDayForSecond1 = DateUtil.xmlDateStringToDate("2009-09-08");
      Date gnteEndDayForSecond1 = DateUtil.xmlDateStringToDate("2009-09-09");
      updateGnteFcs1 = new FieldChanges();
      updateGnteFcs1.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY, gnteStartDayForSecond1);
      updateGnteFcs1.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY, gnteEndDayForSecond1);
      updateGnteResp1 = updateGuarantee(new Serializable[]{secondGnteGkey}, updateGnteFcs1);
      assertTrueResponseSuccess(updateGnteResp1);

      startHibernateWithUser(_userContext);
      gnte_1 = Guarantee.hydrate(_gnteGkeys.get(0));
      gnte_2 = Guarantee.hydrate(_gnteGkeys.get(1));
      ufv = UnitFacilityVisit.hydrate(ufvGkey);
      // Case 3 expects no thru day for the ranges 7th to 7th and 8th to 9th.
      assertNull("Case-3 Expected GTD is null for ufv " + constructStorageUfv(ufv) + " with Guarantees " +gnte_1 + " and "+gnte_2, ufv.getUfvGuaranteeThruDay());
      endHibernate();

      //-------------------------------------------Update Paid thru Day-------------------------------------------
      startHibernateWithUser(_userContext);
      ufv = UnitFacilityVisit.hydrate(ufvGkey);
      // A paid thru day of the 8th is saved and flushed in its own session before the next updates
      // run.
      ufv.setUfvPaidThruDay(DateUtil.xmlDateStringToDate("2009-09-08"));
      HibernateApi.getInstance().save(ufv);
      HibernateApi.getInstance().flush();
      endHibernate();

      Date gnteEndDay = DateUtil.xmlDateStringToDate("2009-09-10");
      FieldChanges updateGnteFcs2 = new FieldChanges();
      Date gnteStartDayForFirst2= DateUtil.xmlDateStringToDate("2009-09-09");
      Date gnteEndDayForFirst2 = gnteEndDay;
      updateGnteFcs2.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY, gnteStartDayForFirst2);
      updateGnteFcs2.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY, gnteEndDayForFirst2);
      // Case 4.1 moves the first guarantee to the 9th to 10th, starting the day after the paid
      // thru day. The update is addressed through _gnteGkeys.get(0), which is the same key as
      // firstGnteGkey.
      BizResponse updateGnteResp2 = updateGuarantee(new Serializable[]{_gnteGkeys.get(0)}, updateGnteFcs2);
      assertTrueResponseSuccess(updateGnteResp2);

      startHibernateWithUser(_userContext);
      cue = ChargeableUnitEvent.hydrate(extractGkey);
      gnte_1 = Guarantee.hydrate(_gnteGkeys.get(0));
      gnte_2 = Guarantee.hydrate(_gnteGkeys.get(1));
      ufv = UnitFacilityVisit.hydrate(ufvGkey);
      Date gtd = ufv.getUfvGuaranteeThruDay();

      assertNotNull("Ufv Gtd is null " + constructStorageUfv(ufv), ufv.getUfvGuaranteeThruDay());
      assertEquals("Case-4.1 Expected GTD is 10th for ufv " + constructStorageUfv(ufv),
          gnteEndDay, DateUtils.truncate(gtd, Calendar.DATE));
      endHibernate();


      //Update gnte-2 with start day after end day of gnte_1
      gnteEndDay = xmlDateStringToDate("2009-09-12");
      // The local helper returns the start of the local day, so the second guarantee becomes the
      // 11th to 12th and begins the day after the first one ends.
      Date gnteStartDayForSecond2 = xmlDateStringToDate("2009-09-11");
      Date gnteEndDayForSecond2 = gnteEndDay;

      FieldChanges updateGnteFcs3 = new FieldChanges();
      updateGnteFcs3.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY, gnteStartDayForSecond2);
      updateGnteFcs3.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY, gnteEndDayForSecond2);
      BizResponse updateGnteResp3 = updateGuarantee(new Serializable[]{_gnteGkeys.get(1)}, updateGnteFcs3);
      assertTrueResponseSuccess(updateGnteResp3);

      startHibernateWithUser(_userContext);
      gnte_1 = Guarantee.hydrate(_gnteGkeys.get(0));
      gnte_2 = Guarantee.hydrate(_gnteGkeys.get(1));
      ufv = UnitFacilityVisit.hydrate(ufvGkey);
      gtd = ufv.getUfvGuaranteeThruDay();

      assertNotNull("Ufv Gtd is null " + constructStorageUfv(ufv), ufv.getUfvGuaranteeThruDay());
      // isSameDay compares calendar days only, which suits an expected value taken from the local
      // start-of-day helper; Case 4.2 expects the 12th.
      assertTrue("Case-4.2 Expected GTD is 12th for ufv " + constructStorageUfv(ufv),
          DateUtils.isSameDay(gnteEndDay, gtd));
      endHibernate();

      // Alter the first gte start day on 11th  end day on 14th with same day frame
      FieldChanges updateGnteFcs4 = new FieldChanges();
      // Case 5 first moves the first guarantee to the 11th to 14th.
      Date gnteStartDayForFirst3 = DateUtil.xmlDateStringToDate("2009-09-11");
      Date gnteEndDayForFirst3 = DateUtil.xmlDateStringToDate("2009-09-14");

      updateGnteFcs4.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY, gnteStartDayForFirst3);
      updateGnteFcs4.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY, gnteEndDayForFirst3);
      BizResponse updateGnteResp4 = updateGuarantee(new Serializable[]{_gnteGkeys.get(0)}, updateGnteFcs4);
      assertTrueResponseSuccess(updateGnteResp4);

      //Move The Gnte-2 Out of Range

      Date gnteStartDayForSecond3 = xmlDateStringToDate("2009-09-15");
      // The second guarantee then moves to the 15th to 16th.
      Date gnteEndDayForSecond3= xmlDateStringToDate("2009-09-16");
      FieldChanges updateGnteFcs5 = new FieldChanges();
      updateGnteFcs5.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY,gnteStartDayForSecond3);
      updateGnteFcs5.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY,gnteEndDayForSecond3);
      BizResponse updateGnteResp5 = updateGuarantee(new Serializable[]{_gnteGkeys.get(1)}, updateGnteFcs5);
      assertTrueResponseSuccess(updateGnteResp5);

      startHibernateWithUser(_userContext);
      cue = ChargeableUnitEvent.hydrate(extractGkey);
      gnte_1 = Guarantee.hydrate(_gnteGkeys.get(0));
      gnte_2 = Guarantee.hydrate(_gnteGkeys.get(1));
      // Recalculates the thru day directly from the event and the second guarantee before the
      // visit is reread, in addition to what updateGuarantee did.
      GuaranteeManager.updateUfvGuaranteeThruDayAndParty(cue, gnte_2);

      ufv = UnitFacilityVisit.hydrate(ufvGkey);
      gtd = ufv.getUfvGuaranteeThruDay();
      // Case 5 expects null while the paid thru day is still the 8th and the guarantees cover the
      // 11th to 14th and the 15th to 16th.
      assertNull("Case-5 Expected GTD should be null but found " + gtd + " for ufv " + constructStorageUfv(ufv), gtd);

      //Clear the paid thru day
      ufv.setUfvPaidThruDay(null);
      // The cleared paid thru day is saved and flushed in the same session, so Case 6 starts
      // without one.
      HibernateApi.getInstance().save(ufv);
      HibernateApi.getInstance().flush();
      endHibernate();


      //---------------------------------------------------------------------------------------------------------------
      gnteEndDay = xmlDateStringToDate("2009-09-07");
      // Case 6 edits the guarantee entities directly instead of calling updateGuarantee. The first
      // guarantee becomes the 6th to 7th, and its end day comes from the local start-of-day
      // helper.
      startHibernateWithUser(_userContext);
      cue = ChargeableUnitEvent.hydrate(extractGkey);
      gnte_1 = Guarantee.hydrate(_gnteGkeys.get(0));
      gnte_2 = Guarantee.hydrate(_gnteGkeys.get(1));
      gnte_1.setGnteGuaranteeStartDay(DateUtil.xmlDateStringToDate("2009-09-06"));
      gnte_1.setGnteGuaranteeEndDay(gnteEndDay);

      //Move the Gnte-2 range here
      gnte_2.setGnteGuaranteeStartDay(DateUtil.xmlDateStringToDate("2009-09-12"));
      // The second guarantee becomes the 12th to 14th.
      gnte_2.setGnteGuaranteeEndDay(DateUtil.xmlDateStringToDate("2009-09-14"));

      HibernateApi.getInstance().save(gnte_1);
      HibernateApi.getInstance().save(gnte_2);

      // Both guarantee changes are flushed before the session ends, and the explicit call in the
      // next session recalculates the thru day from the saved ranges.
      HibernateApi.getInstance().flush();
      endHibernate();


      startHibernateWithUser(_userContext);
      cue = ChargeableUnitEvent.hydrate(extractGkey);
      gnte_1 = Guarantee.hydrate(_gnteGkeys.get(0));
      gnte_2 = Guarantee.hydrate(_gnteGkeys.get(1));
      // Makes the same recalculation call as Case 5, again passing the second guarantee.
      GuaranteeManager.updateUfvGuaranteeThruDayAndParty(cue, gnte_2);

      ufv = UnitFacilityVisit.hydrate(ufvGkey);
      gtd = ufv.getUfvGuaranteeThruDay();
      // Case 6 expects the 7th, which is the end of the first guarantee, while no paid thru day is
      // set.
      assertTrue("Case-6 Expected GTD is " + gnteEndDay + " but found "  + gtd + "null for ufv " + constructStorageUfv(ufv), DateUtils.isSameDay(gnteEndDay, gtd));
      // The paid thru day is set to null again before this last session ends.
      ufv.setUfvPaidThruDay(null);
      HibernateApi.getInstance().save(ufv);
      endHibernate();

    }
    finally {
      // Runs even when an assertion fails, so the storage CUE setting is reset after the test.
      nullifyStorageCueCpx();
    }


  }

  /**
   * Passes an XML document to the billing web service handler to create a Guarantee record.
   * @param inXmlStringWithExtractGkey
   * @param inExtractGkey
   */
  private void createGuaranteeRecord(String inXmlStringWithExtractGkey, Long inExtractGkey) {

    // The request text has its placeholder already replaced, and assertNotNull fails the test if
    // parsing yields no document.
    Document xmlDocument =  XmlUtil.parse(inXmlStringWithExtractGkey);
    assertNotNull(xmlDocument);


    MessageCollector inOutMessageCollector = MessageCollectorFactory.createMessageCollector();
    EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();

    Element element = xmlDocument.getRootElement();
    try {
      // The handler gets a fresh message collector and message, the test user context and the root
      // billing element, and the last argument is null.
      new BillingWebServiceHandlerImpl().processUpdate(inOutMessageCollector, inOutMessage, _userContext, element, null);

      // The key is added only after processUpdate returns. Each call adds the same event key
      // again.
      _extractGkeys.add(inExtractGkey);

      // Get the created gte gkey form the respective cues
      List gteList = Guarantee.getGuaranteeListForCUEs(_extractGkeys, BillingExtractEntityEnum.INV);


       // Clearing first means that _gnteGkeys ends up holding the guarantees of every event in
       // _extractGkeys, not only those of this request, so after two calls on one event it holds
       // both.
       _gnteGkeys.clear();

      // A null list or null entries are skipped, which leaves _gnteGkeys short, and the size check
      // in the test then reports that.
      if (gteList != null) {
        for (Iterator iterator = gteList.iterator(); iterator.hasNext();) {
          Guarantee guarantee = (Guarantee) iterator.next();
          if (guarantee != null) {
            assertNotNull(guarantee);
            Long gkey = guarantee.getGnteGkey();

            _gnteGkeys.add(gkey);
          }
        }
      }



    } catch (Exception inBizViolation) {
      // Any exception, not only a BizViolation, becomes a test failure that shows its text.
      fail("Guarantee creation failed due to " + inBizViolation.toString());
    }
  }

  /**
   * Uses minute 0 in the test user's time zone. Calendar months are zero-based, so (2009, 8, 5, 4)
   * gives 5 September 2009 at 04:00 local time.
   */
  protected Date fromLocalTime(int inYear, int inMonth, int inDay, int inHour) {
     return fromLocalTime(inYear, inMonth, inDay, inHour, 0, _userContext.getTimeZone());
  }

  /**
   * Starts from the current instant in the given zone and overwrites every field from year down to
   * millisecond, so the result does not depend on when it is called.
   */
  protected Date fromLocalTime(int inYear, int inMonth, int inDay, int inHour, int inMinute, TimeZone inTimeZone) {
      Calendar calendar = Calendar.getInstance(inTimeZone);
      calendar.set(Calendar.YEAR, inYear);
      calendar.set(Calendar.MONTH, inMonth);
      calendar.set(Calendar.DATE, inDay);
      calendar.set(Calendar.HOUR_OF_DAY, inHour);
      calendar.set(Calendar.MINUTE, inMinute);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);

      return calendar.getTime();
  }



  /**
   * Returns an advised or active unit for the equipment, looked up on the given vessel visit and
   * then on the generic vessel visit of its complex. If neither lookup yields one, it creates a
   * containerized unit inbound on the given visit.
   */
  private Unit findOrCreatePreadvisedVesselUnit(CarrierVisit inVesselVisit, Equipment inPrimaryEq, String inStowPosition, String inDoorDirection)
              throws BizViolation {
      // Accepts only a VESSEL carrier visit that has a facility, with non-null equipment. Any
      // other input throws IllegalArgumentException before a lookup runs.
      if (inVesselVisit.getCvCarrierMode() != LocTypeEnum.VESSEL) {
        throw new IllegalArgumentException("expected a VESSEL CarrierVisit " + inVesselVisit);
      }
      Facility facility = inVesselVisit.getCvFacility();
      if (facility == null) {
        throw new IllegalArgumentException("can not create inbound unit for a generic CarrierVisit");
      }

      if (inPrimaryEq == null) {
        throw new IllegalArgumentException("inPrimaryEq is null");
      }

      Complex complex = facility.getFcyComplex();

      // try with the given vessel visit
      Unit unit = findUnitByDeclaredIbCarrier(inPrimaryEq, inVesselVisit);
      // Falls back to the complex's generic vessel visit when no unit is declared inbound on the
      // given visit.
      if (unit == null) {
          // try with generic vessel
          unit = findUnitByDeclaredIbCarrier(inPrimaryEq, CarrierVisit.getGenericVesselVisit(complex));
      }

      // an advised or active unit is reused
      if (unit != null) {
        final UnitVisitStateEnum unitState = unit.getUnitVisitState();
        // A unit found in any other visit state is not reused and falls through to the creation of
        // a new unit.
        if (UnitVisitStateEnum.ADVISED.equals(unitState) || UnitVisitStateEnum.ACTIVE.equals(unitState) ) {
            if (UnitVisitStateEnum.ADVISED.equals(unit.getUnitVisitState())) {
                // pre-advise should be recorded
                final LocPosition inboundPos = LocPosition.createVesselPosition(inVesselVisit, inStowPosition, inDoorDirection);
                // For an ADVISED unit, the vessel position built from the stow position and door
                // direction is recorded at the facility. An ACTIVE unit is returned unchanged.
                unit.adviseToFacility(facility, inboundPos, null);
            }
            return unit;
        }
      }

      // not found, create a new unit

      CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);

        // The new unit is inbound on the given vessel visit and outbound on the complex's generic
        // carrier visit.
        UnitFacilityVisit ufv = getMngr().createContainerizedUnit(null, facility, inVesselVisit, obCv, inPrimaryEq, inStowPosition, inDoorDirection, null);

        unit = ufv.getUfvUnit();
      return unit;
  }

    /**
     * Runs in one yard transaction that finds or creates the agent, a STORAGE calendar and the
     * storage rule. It then sets up the line operator with credit status OAC and a per-unit
     * guarantee limit of 12000, and attaches a rule that grants inFreeDaysAllowed free days when
     * the visit's first agent equals this agent. Returns the line operator's gkey.
     */
    private Serializable createLineOperatorAndSetRuleDto(final String inMappingBizUnitId, final String inStorageRuleId, final String inLineId, final int inFreeDaysAllowed) {

       // One-element arrays let the anonymous callback pass gkeys back out, because it can only
       // read final locals.
       final Serializable[] lineGkey = new Serializable[1];
       final Serializable[] agentGkey = new Serializable[1];

       sessionForYard1111().invoke(new CarinaPersistenceCallback() {
          protected void doInTransaction() {
            Agent agent = Agent.findOrCreateAgent(inMappingBizUnitId, inMappingBizUnitId);
            agentGkey[0] = agent.getBzuGkey();
            ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, inStorageRuleId, "Test Storage Calendar", false);

            StorageRule storageRule = StorageRule.findOrCreateStorageRule(inStorageRuleId, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, "YARD_IN",
                "YARD_OUT", calendar);
            TestCase.assertNotNull(storageRule);

             LineOperator lineOperator = LineOperator.findOrCreateLineOperator(inLineId);
             lineOperator.setFieldValue(ArgoRefField.BZU_NAME, inLineId);
             lineOperator.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000d);
             lineOperator.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);

             lineGkey[0] = lineOperator.getBzuGkey();
             // No sibling predicate is passed, so the line's storage rule holds only this agent
             // condition.
             ValueHolder storageRuleDto = createRule(UnitField.UFV_AGENT1, agent, inStorageRuleId, storageRule.getSruleGkey(), inFreeDaysAllowed, null);
             lineOperator.setLineStorageRuleDto(storageRuleDto);
          }
        });

       return lineGkey[0];
    }

    /**
     * Stowplans the container for the line on the vessel visit, discharges it, and returns the
     * gkey of the STORAGE event found for the resulting visit. A missing event fails the assertion
     * before any key is read.
     */
    private Long createCueByStowDischarge(String inCtrId, String inCvId, String inLineId) {

        Long extractGkey = null;

        try  {
          setStorageCueCpx();
          FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(inCtrId, inCvId, inLineId);
          // The line operator id is set explicitly on top of the default stowplan changes.
          stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, inLineId);

          BizResponse response = stowPlanContainer(stowChanges);
          assertTrueResponseSuccess(response);
          // The event lookup after discharge is keyed on the visit gkey taken from the stowplan
          // response.
          Serializable ufvGkey = extractUfvGkeyFromResponse(response);

          BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(inCvId, inCtrId));
          assertTrueResponseSuccess(dischResponse);

          startHibernateAtYard1111();
          ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, inCtrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
          assertNotNull("unfortunately CUE with id " + inCtrId + " not found", cue);
          extractGkey = cue.getBexuGkey();
          endHibernate();
        } finally {
          // Nullified even when an assertion or call in the try block fails.
          nullifyStorageCueCpx();
        }

        return extractGkey;
    }

    /**
     * Builds an entity mapping predicate as a value object: inMetafieldId EQ the agent gkey, not
     * negated, showing the agent id as its UI value and chained to inSibling. Its mapped values
     * are the storage rule key and the free-day count, so one free day gives the value 1 with the
     * display text "1".
     */
    private ValueHolder createRule(MetafieldId inMetafieldId, Agent inAgent, String inSruleId, Long inSruleGkey, int inAmountOfFreeDays, ValueHolder inSibling) {
      ValueObject vao = new ValueObject("EntityMappingPredicate");

      FieldValue fv1 = new FieldValue(InventoryBizMetafield.STORAGE_RULE_TABLE_KEY, inSruleGkey, inSruleId);
      FieldValue fv2 = new FieldValue(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE, inAmountOfFreeDays,  String.valueOf(inAmountOfFreeDays));

      FieldValue[] fv = { fv1, fv2 };

      vao.setFieldValue(ArgoField.EMAPP_METAFIELD, inMetafieldId);
      vao.setFieldValue(ArgoField.EMAPP_VERB, PredicateVerbEnum.EQ);
      vao.setFieldValue(ArgoField.EMAPP_VALUE, inAgent.getBzuGkey());
      vao.setFieldValue(ArgoField.EMAPP_NEGATED, Boolean.FALSE);
      vao.setFieldValue(ArgoField.EMAPP_UI_VALUE, inAgent.getBzuId());
      vao.setFieldValue(ArgoField.EMAPP_NEXT_PREDICATE, inSibling);
      vao.setFieldValue(ArgoField.EMAPP_SUB_PREDICATE, null);

      vao.setFieldValue(ArgoBizMetafield.EMAPP_MAPPED_VALUES, fv);
      return vao;
    }


  /**
   * Parses an XML date and returns the start of that day in local time, inside a session for the
   * test user. For "2009-09-12" it gives local midnight of the 12th.
   */
  private Date xmlDateStringToDate(String inXmlDateStr) {
    startHibernateWithUser(_userContext);
    Date localDate = null;
    try {
      localDate = DateUtil.xmlDateStringToDate(inXmlDateStr);
    } catch (ParseException e) {
      LOGGER.error("Failed to parse input date string ", e);
      endHibernate();
    }

    localDate = ArgoUtils.getLocalTimeStartOfDay(localDate);
    endHibernate();
    return localDate;
  }

  /**
   * The user context must be set before cleanUp, because every purge opens its session with it.
   * Cleanup removes what the static key lists and this class's generated ids point to, and then
   * the first line is created.
   */
  protected void setUp() throws Exception {
    super.setUp();
    _userContext = getTestUserContextAtYrd1111();
    cleanUp();
    createLines();
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * Obsoletable delete is turned off for the purges and restored in the finally block even if a
   * purge throws. The order is guarantees, then the events they were recorded against, then the
   * unit and the vessel visit. Lines and storage rules are deleted after the flag is restored.
   */
  private void cleanUp() {
    HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
    try  {
        purgeGuarantees();
        purgeExtractEvents();
        purgeUnits();
        purgeVesselVisit();
    } finally {
        HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
    }
    deleteLines();
    deleteStorageRules();
  }


  /**
   * Deletes each event whose gkey is in _extractGkeys using carefulDelete, all in one session.
   */
  private void purgeExtractEvents() {
    startHibernateWithUser(_userContext);
    if (_extractGkeys != null) {
      for (Iterator iterator = _extractGkeys.iterator(); iterator.hasNext();) {
        Long extractGkey =  (Long) iterator.next();
        ChargeableUnitEvent cue = (ChargeableUnitEvent) HibernateApi.getInstance().get(ChargeableUnitEvent.class, extractGkey);
        ArgoUtils.carefulDelete(cue);
        LOGGER.info("ChargeableUnitEvent '" + cue + "' deleted !");
      }
    }
    endHibernate();
  }

  /**
   * Loads each guarantee by its Long gkey from the static list that createGuaranteeRecord fills,
   * and deletes it.
   */
  private void purgeGuarantees() {
    startHibernateWithUser(_userContext);

    if (_gnteGkeys != null) {
      for (Iterator iterator = _gnteGkeys.iterator(); iterator.hasNext();) {
        Serializable gnteGkey =  (Serializable) iterator.next();
        Guarantee guarantee = (Guarantee) HibernateApi.getInstance().get(Guarantee.class, (Long) gnteGkey);
        ArgoUtils.carefulDelete(guarantee);
        LOGGER.info("Guarantee '" + guarantee + "' deleted !");
      }
    }
    endHibernate();

  }

  /**
   * Deletes the storage rule with STORAGE_RULE_ID when one exists and does nothing otherwise.
   */
  private void deleteStorageRules() {
    startHibernateWithUser(_userContext);
    StorageRule rule = StorageRule.findStorageRule(STORAGE_RULE_ID);

    if (rule != null) {
       ArgoUtils.carefulDelete(rule);
       LOGGER.info("Storage rule '" + rule + "' deleted !");
    }
    endHibernate();
  }

  /**
   * Purges the units for the single container id that the test uses.
   */
  private void purgeUnits() {
      startHibernateWithUser(_userContext);

      purgeUnitsByEqId(UNIT_ID_1);

      endHibernate();
  }

  /**
   * Clears the line's storage rule DTO and updates the line, then deletes the rule predicate and
   * finally the line itself.
   */
  private void deleteLines() {
    startHibernateWithUser(_userContext);
    LineOperator lineOperator = LineOperator.findLineOperatorById(LINE_ID_1);

    if (lineOperator != null) {
      // The predicate is fetched before the DTO is cleared, so it can still be deleted afterwards.
      EntityMappingPredicate rules = lineOperator.getLineopDemurrageRules();
      lineOperator.setLineStorageRuleDto(null);
      Roastery.getHibernateApi().update(lineOperator);
      ArgoUtils.carefulDelete(rules);

      ArgoUtils.carefulDelete(lineOperator);
      LOGGER.info("Line Operator '" + lineOperator + "' deleted !");
    }
    endHibernate();
  }



  /**
   * Purges the carrier visit with VESSEL_VISIT_ID that the stowplan and discharge use.
   */
  private void purgeVesselVisit() {
    startHibernateWithUser(_userContext);
    purgeCarrierVisit(VESSEL_VISIT_ID);
    endHibernate();
  }

  /**
   * Finds or creates the line operator LINE_ID_1 so that it exists before the test builds its
   * rule.
   */
  private void createLines() {
    startHibernateWithUser(_userContext);
    LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(LINE_ID_1);
    assertNotNull(lineOperator1);
    
    endHibernate();
  }

    /**
     * A container id, unique per class load, used for the stowplan, the discharge and the natural
     * key of the guarantee requests.
     */
    private static final String UNIT_ID_1 = ArgoTestUtil.getUniqueId("RMTU");
    
    private static final String LINE_ID_1 = ArgoTestUtil.getUniqueId("LNE_ONE", 4);
    private static String LINE_ID_2 = ArgoTestUtil.getUniqueId("LNE_TWO", 4);
    /**
     * The id of the storage rule and its calendar, which deleteStorageRules looks up again by this
     * value.
     */
    private static String STORAGE_RULE_ID = ArgoTestUtil.getUniqueId("TST_RUL", 5);
    private static final String VESSEL_VISIT_ID = ArgoTestUtil.getUniqueId("GCT", 5);

    /**
     * A placeholder in both request templates that String.replaceAll replaces with the event gkey;
     * it has no regex metacharacters, so it matches literally.
     */
    private static final String EXTRACT_GKEY = "EXTRACT_GKEY";

    /**
     * Static, so keys survive from one test instance to the next and setUp's purge can remove
     * guarantees from an earlier run. createGuaranteeRecord clears and refills it.
     */
    private static List<Serializable> _gnteGkeys = new ArrayList<Serializable>();
    /**
     * Holds the event gkeys that createGuaranteeRecord adds, which getGuaranteeListForCUEs and
     * purgeExtractEvents then read.
     */
    private static List _extractGkeys = new ArrayList();

    private static final String STORAGE = "STORAGE";


    /**
     * Set in setUp for the yard and used for every session and every web service call.
     */
    private UserContext _userContext;

  /**
   * The first guarantee request is of type OAC and runs from the 6th to the 7th at 13:00 -0500,
   * for 111.00, with customer LINE_ID_1 as LINEOP. UNIT_ID_1 and LINE_ID_1 are built into the
   * string when the class loads.
   */
  private static String RECORD_GUARANTEE_REQUEST_N4USER_1 ="" +
       "<billing>\n" +
       "        <record-guarantee-request>\n" +
       "                        <action>CREATE</action> \n" +
       "            <appliedToClass>INV</appliedToClass>\n" +
       "            <!-- Chargeable Unit Event Gkey-->\n" +
       "            <appliedToPrimaryKey>" + EXTRACT_GKEY + "</appliedToPrimaryKey>\n" +
       "            <appliedToNaturalKey>" + UNIT_ID_1 + "</appliedToNaturalKey>\n" +
       "            <n4UserId>testuser</n4UserId>\n" +
       "               <!-- OAC / CREDIT_PREAUTHORIZE / WAIVER -->\n" +
       "            <guaranteeType>OAC</guaranteeType>\n" +
       "            <!-- in String XML_DATE_TIME_ZONE_FORMAT = \"yyyy-MM-dd'T'HH:mm:ss Z\"-->\n" +
       "            <guaranteeStartDay>2009-09-06T13:00:00 -0500</guaranteeStartDay>\n" +
       "            <guaranteeEndDay>2009-09-07T13:00:00 -0500</guaranteeEndDay>\n" +
       "            <guaranteeAmount>111.00</guaranteeAmount>\n" +
       "            <voidedOrExpiredDate></voidedOrExpiredDate>\n" +
       "            <notes>Recorded using generic webservice tester </notes>\n" +
       "            <!-- CREDIT / PAYPAL / CHECK / MONEY_ORDER / CASH / DEBIT -->\n" +
       "            <paymentType>CREDIT</paymentType>\n" +
       "            <guaranteeCustomer>" + LINE_ID_1 + "</guaranteeCustomer>      \n" +
       "            <guaranteeCustomerBizRole>LINEOP</guaranteeCustomerBizRole>\n" +
       "            <authorizationNbr>1234</authorizationNbr>\n" +
       "            <authorizationExpiration>2009-01-30T13:00:00 -0500</authorizationExpiration>\n" +
       "            <transactionReference>8787</transactionReference>\n" +
       "            <customerReferenceId>ABCD1212</customerReferenceId>\n" +
       "        </record-guarantee-request>\n" +
       "    </billing>";

  /**
   * The second guarantee request matches the first except for its days (8th to 8th), its amount of
   * 222.00 and its transaction reference.
   */
  private static String RECORD_GUARANTEE_REQUEST_N4USER_2 ="" +
       "<billing>\n" +
       "        <record-guarantee-request>\n" +
       "                        <action>CREATE</action> \n" +
       "            <appliedToClass>INV</appliedToClass>\n" +
       "            <!-- Chargeable Unit Event Gkey-->\n" +
       "            <appliedToPrimaryKey>" + EXTRACT_GKEY + "</appliedToPrimaryKey>\n" +
       "            <appliedToNaturalKey>" + UNIT_ID_1 + "</appliedToNaturalKey>\n" +
       "            <n4UserId>testuser</n4UserId>\n" +
       "               <!-- OAC / CREDIT_PREAUTHORIZE / WAIVER -->\n" +
       "            <guaranteeType>OAC</guaranteeType>\n" +
       "            <!-- in String XML_DATE_TIME_ZONE_FORMAT = \"yyyy-MM-dd'T'HH:mm:ss Z\"-->\n" +
       "            <guaranteeStartDay>2009-09-08T13:00:00 -0500</guaranteeStartDay>\n" +
       "            <guaranteeEndDay>2009-09-08T13:00:00 -0500</guaranteeEndDay>\n" +
       "            <guaranteeAmount>222.00</guaranteeAmount>\n" +
       "            <voidedOrExpiredDate></voidedOrExpiredDate>\n" +
       "            <notes>Recorded using generic webservice tester </notes>\n" +
       "            <!-- CREDIT / PAYPAL / CHECK / MONEY_ORDER / CASH / DEBIT -->\n" +
       "            <paymentType>CREDIT</paymentType>\n" +
       "            <guaranteeCustomer>" + LINE_ID_1 + "</guaranteeCustomer>      \n" +
       "            <guaranteeCustomerBizRole>LINEOP</guaranteeCustomerBizRole>\n" +
       "            <authorizationNbr>1234</authorizationNbr>\n" +
       "            <authorizationExpiration>2009-01-30T13:00:00 -0500</authorizationExpiration>\n" +
       "            <transactionReference>9191</transactionReference>\n" +
       "            <customerReferenceId>ABCD1212</customerReferenceId>\n" +
       "        </record-guarantee-request>\n" +
       "    </billing>";

    /**
     * Logs the deletions made during cleanup and date parse failures.
     */
    private static final Logger LOGGER = Logger.getLogger(GuaranteeThruDayUpdateSaTestSuite.class);


}
