/*
 * Checks that UnitFinder.findUfvByPaidThurDayForFacilty picks, from several visits of one
 * container at the test yard's facility, the visit whose time window covers a given paid-thru
 * date. The test first purges earlier units for the container and sets up the line operator in its
 * own session. It then builds three visits on generic truck-in and vessel-out visits: two
 * rectified to departed with in and out times, and a third left open with only an in time. After
 * ending and restarting the session, it reloads the visits and queries three dates in turn.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Test suite for find paid thru day on UnitFinder.
 */

public class UnitFinderPeaPaidThruDaySaTestSuite extends AbstractInventoryTestCase {

  private static final Logger LOGGER = Logger.getLogger(UnitFinderPeaPaidThruDaySaTestSuite.class);


  /**
   * @param inS Name.
   */
  public UnitFinderPeaPaidThruDaySaTestSuite(String inS) {
    super(inS);
  }

  /**
   * Returns a JUnit 3 suite that holds every test method declared in this class.
   */
  public static Test suite() {
    return new TestSuite(UnitFinderPeaPaidThruDaySaTestSuite.class);
  }


  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // _user must be set here, because every fromLocalTime call in the test reads its time zone.
    _user = getTestUserContextAtYrd1111();
    LogUtils.setFrameworkLogLevel(Level.WARN);
    LogUtils.setLogLevel(getClass(), Level.INFO);

  }

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
    // Sets logging back to ERROR so the WARN and INFO levels chosen in setUp do not carry over
    // into later tests.
    LogUtils.setFrameworkLogLevel(Level.ERROR);
    LogUtils.setLogLevel(getClass(), Level.ERROR);
  }


  public void testFindRightUFVRecordForPtd() throws BizViolation {

    // Remove any units left over for the test container.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      // Runs in its own transaction so that units from an earlier run cannot also match the
      // container and change which visit the finder returns.
      protected void doInTransaction() {
        purgeUnitsByEqId(CTR1);
      }
    });

    // Opens and closes its own session, so it has to run before startHibernateAtYard1111 opens the
    // session the rest of the test uses.
    findOrCreateLine(BizRoleEnum.LINEOP);
    startHibernateAtYard1111();
    Facility facility = ContextHelper.getThreadFacility();

    Complex complex = facility.getFcyComplex();
    CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
    CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

    // The same container backs all three visits, so the finder has to choose between them by time
    // alone.
    Container ctr1 = findOrCreateTestCtr(CTR1, "2200");
    LineOperator lineOp = (LineOperator) HibernateApi.getInstance().load(LineOperator.class, _lineGkey);

    // Create the first UFV and set its in and out time.
    UnitFacilityVisit ufvFirstVisit =
            getMngr().createContainerizedUnit(null,
                                              facility,
                                              ibCv, obCv,
                                              ctr1,
                                              null, null, null);

    Date inTimeFirst = fromLocalTime(2008, 3, 1, 1);
    Date outTimeFirst = fromLocalTime(2008, 3, 17, 1);
    // The first visit ends before the second visit's in time, so the two windows do not overlap
    // and a date can belong to only one of them.
    rectifyToDeparted(ufvFirstVisit, inTimeFirst, outTimeFirst);

    // Create the second UFV and set its in and out time.
    UnitFacilityVisit ufvSecondVisit =
            getMngr().createContainerizedUnit(null,
                                              facility,
                                              ibCv, obCv,
                                              ctr1,
                                              null, null, null);

    Date inTimeSecond = fromLocalTime(2008, 4, 4, 1);
    Date outTimeSecond = fromLocalTime(2008, 4, 15, 1);
    rectifyToDeparted(ufvSecondVisit, inTimeSecond, outTimeSecond);


    // Create the third UFV and set its in time.
    UnitFacilityVisit ufvThirdVisit =
            getMngr().createContainerizedUnit(null,
                                              facility,
                                              ibCv, obCv,
                                              ctr1,
                                              null, null, null);

    // The third visit gets an in time but no out time, which leaves its window open-ended.
    Date inTimeThird = fromLocalTime(2008, 5, 1, 1);
    ufvThirdVisit.setUfvTimeIn(inTimeThird);
    _hibernateApi.save(ufvThirdVisit);


    // Ending and restarting the session makes the reloads below read the saved state rather than
    // the objects held in memory.
    endHibernate();

    startHibernateAtYard1111();

    ufvFirstVisit = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvFirstVisit.getUfvGkey() );
    ufvSecondVisit = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvSecondVisit.getUfvGkey() );
    ufvThirdVisit = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvThirdVisit.getUfvGkey() );

    Equipment eq = Equipment.findEquipment(CTR1);
    UnitFinder ufp = getFndr();

    // Now call findUfvByPaidThurDayForFacilty with a date within the first visit.

    Date ptdDate = fromLocalTime(2008, 3, 10, 0);
    // This paid-thru time falls between the first visit's in time and its out time.
    UnitFacilityVisit ufv = ufp.findUfvByPaidThurDayForFacilty(ContextHelper.getThreadFacility(), eq,
            ptdDate);
    assertEquals("Wrong Unit Facility Visit is selected. Expected first visit",
            ufv.getUfvUnit(), ufvFirstVisit.getUfvUnit());


    // We now want to only select the UFV for the second visit option.
    ptdDate = fromLocalTime(2008, 4, 15, 0);
    // Hour 0 on the second visit's out day is one hour before its out time, which checks that a
    // date near the end of a window still resolves to that visit.
    ufv = ufp.findUfvByPaidThurDayForFacilty(ContextHelper.getThreadFacility(), eq,
            ptdDate);
    assertEquals("Wrong Unit Facility Visit is selected. Expected second visit",
            ufv.getUfvUnit(), ufvSecondVisit.getUfvUnit());



    // We now want to only select the UFV for the third visit option.
    ptdDate = fromLocalTime(2008, 6, 15, 0);
    // This date comes after the third visit's in time, and only the open-ended third visit covers
    // it.
    ufv = ufp.findUfvByPaidThurDayForFacilty(ContextHelper.getThreadFacility(), eq,
            ptdDate);
    assertEquals("Wrong Unit Facility Visit is selected. Expected third visit",
            ufv.getUfvUnit(), ufvThirdVisit.getUfvUnit());

    endHibernate();
  }




  /**
   * Uses minute 0 and the current user's time zone.
   */
  protected Date fromLocalTime(int inYear, int inMonth, int inDay, int inHour) {
    // Calls the more generic method below, obtaining the time zone from the current _user.
    Date date = fromLocalTime(inYear, inMonth, inDay, inHour, 0, _user.getTimeZone());
    return date;
  }

  /**
   * Finds or creates/updates the line operator.
   *
   * @param inBizRole Which BizRole to associate this line operator to.
   * @return The new line's gkey.
   */
  private Serializable findOrCreateLine(BizRoleEnum inBizRole) {
    startHibernateWithUser(_user);
    LineOperator lineOp = LineOperator.findOrCreateLineOperator(_lineId);
    lineOp.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
    // The gkey is kept in a field because the test loads the LineOperator again inside its own
    // session.
    _lineGkey = lineOp.getPrimaryKey();
    endHibernate();
    return _lineGkey;
  }

  /**
   * Brings a visit to departed with fixed times, so the finder has a closed window to match
   * against.
   */
  private void rectifyToDeparted(UnitFacilityVisit inUfv, Date inInTime, Date inOutTime) throws BizViolation {
    RectifyParms parms = new RectifyParms();
    parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
    parms.setTimeIn(inInTime);
    parms.setTimeOut(inOutTime);
    // The time of loading is set to the out time, so both values mark the end of the visit.
    parms.setTimeOfLoading(inOutTime);
    getMngr().rectifyUfv(inUfv, parms);
  }

  protected Date fromLocalTime(int inYear, int inMonth, int inDay, int inHour, int inMinute, TimeZone inTimeZone) {
    Calendar calendar = Calendar.getInstance(inTimeZone);
    calendar.set(Calendar.YEAR, inYear);
    // Calendar.MONTH counts from zero, so an inMonth of 3 selects the fourth month of the year,
    // and every caller relies on this.
    calendar.set(Calendar.MONTH, inMonth);
    calendar.set(Calendar.DAY_OF_MONTH, inDay);
    calendar.set(Calendar.HOUR_OF_DAY, inHour);
    calendar.set(Calendar.MINUTE, inMinute);
    // Calendar.getInstance starts at the current instant, so seconds and milliseconds are cleared
    // to make each result repeatable.
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    return calendar.getTime();
  }

  /**
   * All visits created by the test belong to this single container id.
   */
  private static final String CTR1 = "MURUPTDTST1";

  private UserContext _user;
  private Serializable _lineGkey;
  /**
   * A unique id for each run keeps the line operator apart from those left by other runs.
   */
  private String _lineId = ArgoTestUtil.getUniqueId("UPTD");




  }
