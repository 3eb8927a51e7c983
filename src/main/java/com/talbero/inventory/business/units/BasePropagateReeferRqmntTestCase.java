/*
 * Test helpers check that reefer monitor settings pass from a line operator to its units. They set
 * a line's four monitor times and its off-power limit through a CRUD request, create yard or
 * inbound reefer units, and assert that each unit's reefer requirements match the line's values or
 * are empty. Each read or write runs between startHibernateAtYard1111 and endHibernate, so
 * entities are hydrated again by gkey in every session rather than held across sessions. A
 * classpath Groovy plugin can also be run by reflection inside a persistence callback, where
 * setExtendedTimes is called before execute.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IBizUnitManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.event.groovy.GroovyClassCache;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplatePropagationRequired;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Abstract base for reefer propagation tests; subclasses use its setup and assertion helpers,
 * which run sessions and CRUD requests against yard 1111.
 */
public abstract class BasePropagateReeferRqmntTestCase extends AbstractInventoryTestCase {

	public BasePropagateReeferRqmntTestCase(final String inS) {
		super(inS);
	}

	/**
	 * A first session looks up the line by id. The CRUD request then updates that line if it
	 * exists or creates it if not. A second session hydrates the line and sets its propagate flag,
	 * and the method returns the line's gkey.
	 */
	public Serializable findOrCreateLineWithReeferDefaults(final String inLineId, final Date inMonitor1, final Date inMonitor2, final Date inMonitor3, final Date inMonitor4, final Integer inOffLimit) {
		startHibernateAtYard1111();
		LineOperator line = LineOperator.findLineOperatorById(inLineId);
		endHibernate();
		
		// A missing line leaves this null, which sends the request down the path that passes the
		// id instead of a gkey.
		final Serializable existingGkey = line == null ? null : line.getBzuGkey();
		final Serializable createdGkey = updateLineOpWithReeferDefaults(inLineId, existingGkey, inMonitor1, inMonitor2, inMonitor3, inMonitor4, inOffLimit);
		// An existing gkey takes priority over the response's created key. For example, a line
		// that already exists with gkey 42 returns 42 whatever getCreatedPrimaryKey gives.
		final Serializable lineGkey = existingGkey == null ? createdGkey : existingGkey;

		startHibernateAtYard1111();
		ScopedBizUnit lineBizUnit = ScopedBizUnit.hydrate(lineGkey);
		line = LineOperator.resolveLineOprFromScopedBizUnit(lineBizUnit);

		// make sure check box is checked
        lineBizUnit.setFieldValue(ArgoRefField.LINEOP_PROPAGATE_REEFER_CHANGES, Boolean.TRUE);
		endHibernate();

        return lineGkey;
	}
	
	/**
	 * Fails the test unless the response succeeded, then returns the created key. On the update
	 * path the caller ignores this value and keeps its own gkey.
	 */
	public Serializable updateLineOpWithReeferDefaults(final String inLineId, final Serializable inLineGkey, final Date inMonitor1, final Date inMonitor2, final Date inMonitor3, final Date inMonitor4, final Integer inOffLimit) {
		BizResponse messageCollector = updateLineOpWithReeferMonitorTimes(inLineId, inLineGkey, inMonitor1, inMonitor2, inMonitor3, inMonitor4, inOffLimit);
		assertTrueResponseSuccess(messageCollector);
		return messageCollector.getCreatedPrimaryKey();
	}
	
	/**
	 * With no gkey the request carries BZU_ID and an empty key array; with a gkey it carries that
	 * single key and no id. All four monitor times and the off-power limit are set either way, so
	 * a null argument is sent as a null value.
	 */
	public BizResponse updateLineOpWithReeferMonitorTimes(final String inLineId, final Serializable inLineGkey, final Date inMonitor1, final Date inMonitor2, final Date inMonitor3, final Date inMonitor4, final Integer inOffLimit) {
		final FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(ArgoRefField.LINEOP_REEFER_TIME_MONITOR1, inMonitor1);
		// if line gkey is not present, pass id value
		if (inLineGkey == null) {
			fcs.setFieldChange(ArgoRefField.BZU_ID, inLineId);
		}
		fcs.setFieldChange(ArgoRefField.LINEOP_REEFER_TIME_MONITOR2, inMonitor2);
		fcs.setFieldChange(ArgoRefField.LINEOP_REEFER_TIME_MONITOR3, inMonitor3);
		fcs.setFieldChange(ArgoRefField.LINEOP_REEFER_TIME_MONITOR4, inMonitor4);
		fcs.setFieldChange(ArgoRefField.LINEOP_REEFER_OFF_POWER_TIME_LIMIT, inOffLimit);
		
	    final BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		final Serializable[] primaryKeys = inLineGkey == null ?  new Serializable[0] : new Serializable[] {inLineGkey};
		final CrudOperation crud = new CrudOperation(null,
											   2,
											   "LineOperator",
											   fcs,
											   primaryKeys);
		req.addCrudOperation(crud);
		// Returns the response without checking it; callers such as updateLineOpWithReeferDefaults
		// do the success assertion.
		return CrudDelegate.executeBizRequest(req, "argCreateOrUpdateLineOperator");
	}
	
	/**
	 * Sends an update for the GoodsBase with the given gkey, setting its four reefer monitor time
	 * fields, and returns the collector so the caller can inspect the outcome.
	 */
	public MessageCollector updateUnitReeferMonitorTimes(final Serializable inGoodsgkey, final Date inMonitor1, final Date inMonitor2, final Date inMonitor3, final Date inMonitor4, final Integer inOffLimit) {
		final FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(UnitField.GDS_RFREQ_TIME_MONITOR1, inMonitor1);
		fcs.setFieldChange(UnitField.GDS_RFREQ_TIME_MONITOR2, inMonitor2);
		fcs.setFieldChange(UnitField.GDS_RFREQ_TIME_MONITOR3, inMonitor3);
		fcs.setFieldChange(UnitField.GDS_RFREQ_TIME_MONITOR4, inMonitor4);

	    final BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		return CrudDelegate.requestUpdate(getTestUserContextAtYrd1111(), "GoodsBase", inGoodsgkey, fcs);
	}

	/**
	 * Fills slots 0 to 3 from the inherited getDate, passing each hour value as its second
	 * argument. The array must have at least four elements, or the write to slot 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void createMonitorDatesForHoursTime(Date[] inMonitorDates, final int inMonitor1, final int inMonitor2, final int inMonitor3, final int inMonitor4) {
		if (inMonitorDates == null) {
			inMonitorDates = new Date[4];
		}
		
		
		inMonitorDates[0] = getDate(0, inMonitor1, 0, 0, 0).getTime();
		inMonitorDates[1] = getDate(0, inMonitor2, 0, 0, 0).getTime();
		inMonitorDates[2] = getDate(0, inMonitor3, 0, 0, 0).getTime();
		inMonitorDates[3] = getDate(0, inMonitor4, 0, 0, 0).getTime();
	}

	/**
	 * Like the int overload, except that a null hour leaves that slot unchanged. For example,
	 * (arr, 2, null, 6, null) writes only slots 0 and 2.
	 */
	public void createMonitorDatesForHoursTime(Date[] inMonitorDates, final Integer inMonitor1, final Integer inMonitor2, final Integer inMonitor3, final Integer inMonitor4) {
		if (inMonitorDates == null) {
			inMonitorDates = new Date[4];
		}
		
		
		if (inMonitor1 != null)
			inMonitorDates[0] = getDate(0, inMonitor1.intValue(), 0, 0, 0).getTime();
		if (inMonitor2 != null)
			inMonitorDates[1] = getDate(0, inMonitor2.intValue(), 0, 0, 0).getTime();
		if (inMonitor3 != null)
			inMonitorDates[2] = getDate(0, inMonitor3.intValue(), 0, 0, 0).getTime();
		if (inMonitor4 != null)
			inMonitorDates[3] = getDate(0, inMonitor4.intValue(), 0, 0, 0).getTime();
	}

	/**
	 * Builds four dates 30 minutes apart, starting from the current time in the yard user's time
	 * zone. For example, a start at 10:00 gives 10:00, 10:30, 11:00 and 11:30.
	 */
	public void createMonitorDatesWith30MinsSlop(Date[] inMonitorDates) {
		if (inMonitorDates == null) {
			inMonitorDates = new Date[4];
		}
		
		final Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		inMonitorDates[0] = calendar.getTime();
		// 30 * 60 * 1000L is 1,800,000 ms; the L suffix keeps the multiplication in long.
		calendar.setTimeInMillis(calendar.getTimeInMillis() + 30 * 60 * 1000L);
		inMonitorDates[1] = calendar.getTime();
		calendar.setTimeInMillis(calendar.getTimeInMillis() + 30 * 60 * 1000L);
		inMonitorDates[2] = calendar.getTime();
		calendar.setTimeInMillis(calendar.getTimeInMillis() + 30 * 60 * 1000L);
		inMonitorDates[3] = calendar.getTime();
	}
	
	/**
	 * Both entities are loaded in the same session, so assertEquals compares the line against the
	 * unit's line operator as loaded there.
	 */
	public void assertUnitLineOperator(final Serializable inUfvGkey, final Serializable inLineGkey) {
		startHibernateAtYard1111();
		final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
		final ScopedBizUnit line = ScopedBizUnit.hydrate(inLineGkey);
		assertEquals("Unit line is not updated", line, ufv.getUfvUnit().getUnitLineOperator());
		endHibernate();
	}
	
	/**
	 * For each visit, the unit must have goods. If the line's propagate flag is checked, the goods
	 * must have reefer requirements matching the line's monitor hours and off-power limit; if not,
	 * the requirements must be null. An empty gkey array checks only that the line resolves.
	 */
	public void assertPropagateSuccess(final Serializable[] inUfvGkeys, final Serializable inLineGkey) {
		startHibernateAtYard1111();
		final ScopedBizUnit scopeline = ScopedBizUnit.hydrate(inLineGkey);
		final LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(scopeline);
		assertNotNull("Line Operator is null", line);
		for (final Serializable ufvGkey : inUfvGkeys) {
			final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			final Unit unit = ufv.getUfvUnit();
			final GoodsBase unitGoods = unit.getUnitGoods();
			assertNotNull("Unit Goods is null for unit [" + unit.getUnitId() + "]", unitGoods);
			final ReeferRqmnts gdsReeferRqmnts = unitGoods.getGdsReeferRqmnts();
			if (line.isPropagateChangesChecked()) {
				assertNotNull("ReeferRqmnts is null for unit [" + unit.getUnitId() + "]", gdsReeferRqmnts);
				assertRfrMonitorsWithLineRfrDefaults(line, gdsReeferRqmnts);
			} else {
				assertNull("ReeferRqmnts is null for unit [" + unit.getUnitId() + "]", gdsReeferRqmnts);
			}
		}
		endHibernate();
	}
	
	/**
	 * Monitor 1 must always be given as "HH:mm", because assertHoursAndMintues rejects an empty
	 * string. For monitors 2 to 4, a null expected value requires the stored value to be null. The
	 * off time is compared with assertEquals, so null expects null.
	 */
	public void assertUnitReeferMonitorTimes(final Serializable[] inUfvGkeys, final String inTime01, final String inTime02, final String inTime03, final String inTime04, final Integer inOffTime) {
		assertNotNull(inUfvGkeys);
		
		startHibernateAtYard1111();
		for (final Serializable ufvGkey : inUfvGkeys) {
			final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			final Unit unit = ufv.getUfvUnit();
			final GoodsBase unitGoods = unit.getUnitGoods();
			assertNotNull("Unit Goods is null for unit [" + unit.getUnitId() + "]", unitGoods);
			final ReeferRqmnts gdsRfrRqmnts = unitGoods.getGdsReeferRqmnts();
			assertNotNull("ReeferRqmnts is null for unit [" + unit.getUnitId() + "]", gdsRfrRqmnts);

			assertHoursAndMintues(inTime01, getHoursAndMins2(gdsRfrRqmnts.getRfreqTimeMonitor1()));

			if (inTime02 == null) {
				assertNull(gdsRfrRqmnts.getRfreqTimeMonitor2());
			} else {
				assertHoursAndMintues(inTime02, getHoursAndMins2(gdsRfrRqmnts.getRfreqTimeMonitor2()));
			}
			if (inTime03 == null) {
				assertNull(gdsRfrRqmnts.getRfreqTimeMonitor3());
			} else {
				assertHoursAndMintues(inTime03, getHoursAndMins2(gdsRfrRqmnts.getRfreqTimeMonitor3()));
			}
			if (inTime04 == null) {
				assertNull(gdsRfrRqmnts.getRfreqTimeMonitor4());
			} else {
				assertHoursAndMintues(inTime04, getHoursAndMins2(gdsRfrRqmnts.getRfreqTimeMonitor4()));
			}
			assertEquals("OffTimeLimit is updated wrongly", inOffTime, gdsRfrRqmnts.getRfreqMinutesBeforeUnplugWarning());
		}
		endHibernate();
	}
	
	/**
	 * Compares an "HH:mm" string with the given hour and minute values.
	 *
	 * @param inHM expected time as "HH:mm"
	 * @param inHms actual hour of day and minute
	 */
	private void assertHoursAndMintues(final String inHM, final int[] inHms) {
		// Needs a non-empty string containing a colon; without one, split[1] throws
		// ArrayIndexOutOfBoundsException.
		assertTrue(StringUtils.isNotEmpty(inHM));
		final String[] split = StringUtils.split(inHM, ":"); 
		// parseInt accepts a leading zero, so "07:30" becomes 7 and 30, to be compared with hour
		// of day and minute.
		assertEquals("Hours are updated wrongly ", Integer.parseInt(split[0]), inHms[0]);
		assertEquals("Minutes are updated wrongly", Integer.parseInt(split[1]), inHms[1]);
	}
	
	/**
	 * A unit with no reefer requirements passes. A unit that has them must have all four monitors
	 * and the unplug warning minutes null. The line must still resolve from its gkey.
	 */
	public void assertPropagateIsNotDone(final Serializable[] inUfvGkeys, final Serializable inLineGkey) {
		startHibernateAtYard1111();
		final ScopedBizUnit scopeline = ScopedBizUnit.hydrate(inLineGkey);
		final LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(scopeline);
		assertNotNull("Line Operator is null", line);
		for (final Serializable ufvGkey : inUfvGkeys) {
			final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			final Unit unit = ufv.getUfvUnit();
			final GoodsBase unitGoods = unit.getUnitGoods();
			assertNotNull("Unit Goods is null for unit [" + unit.getUnitId() + "]", unitGoods);
			final ReeferRqmnts gdsReeferRqmnts = unitGoods.getGdsReeferRqmnts();
			if (gdsReeferRqmnts != null) {
				assertUnitRfrMonitorsNull(gdsReeferRqmnts);
			}
		}
		endHibernate();
	}

	/**
	 * Changes the unit's line operator inside a yard session and then calls enableStatistics. The
	 * session opened here is still open when the method returns.
	 */
	public void updateUnitLineOperator(final Serializable inUfvGkey, final Serializable inLineGkey) {
		startHibernateAtYard1111();
		final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
		final ScopedBizUnit line = ScopedBizUnit.hydrate(inLineGkey);
		ufv.getUfvUnit().updateLineOperator(line);
		enableStatistics();
	}

	/**
	 * Compares hour of day only, so minutes are not checked: a line at 06:00 and a unit at 06:45
	 * pass. getHoursFromMonitorDate asserts non-null, so all four monitors must be set on both the
	 * line and the unit.
	 */
	private void assertRfrMonitorsWithLineRfrDefaults(final LineOperator inLine, final ReeferRqmnts inGdsReeferRqmnts) {
		assertEquals("Monitor time1 is updated wrongly", getHoursFromMonitorDate(inLine.getLineopReeferTimeMonitor1()), getHoursFromMonitorDate(inGdsReeferRqmnts.getRfreqTimeMonitor1()));
		assertEquals("Monitor time2 is updated wrongly", getHoursFromMonitorDate(inLine.getLineopReeferTimeMonitor2()), getHoursFromMonitorDate(inGdsReeferRqmnts.getRfreqTimeMonitor2()));
		assertEquals("Monitor time3 is updated wrongly", getHoursFromMonitorDate(inLine.getLineopReeferTimeMonitor3()), getHoursFromMonitorDate(inGdsReeferRqmnts.getRfreqTimeMonitor3()));
		assertEquals("Monitor time4 is updated wrongly", getHoursFromMonitorDate(inLine.getLineopReeferTimeMonitor4()), getHoursFromMonitorDate(inGdsReeferRqmnts.getRfreqTimeMonitor4()));
		assertEquals("OffTimeLimit is updated wrongly",
				inLine.getLineopReeferOffPowerTimeLimit(), inGdsReeferRqmnts.getRfreqMinutesBeforeUnplugWarning());
	}

	private void assertUnitRfrMonitorsNull(final ReeferRqmnts inGdsReeferRqmnts) {
		assertNull("Monitor time1 is updated wrongly", inGdsReeferRqmnts.getRfreqTimeMonitor1());
		assertNull("Monitor time2 is updated wrongly", inGdsReeferRqmnts.getRfreqTimeMonitor2());
		assertNull("Monitor time3 is updated wrongly", inGdsReeferRqmnts.getRfreqTimeMonitor3());
		assertNull("Monitor time4 is updated wrongly", inGdsReeferRqmnts.getRfreqTimeMonitor4());
		assertNull("OffTimeLimit is updated wrongly", inGdsReeferRqmnts.getRfreqMinutesBeforeUnplugWarning());
	}


	/**
	 * Reads the hour of day in the yard user's time zone; for example, 14:30 there gives 14.
	 */
	private Integer getHoursFromMonitorDate(final Date inMonitorDate) {
		assertNotNull("getHoursFromMonitorDate() date is null,", inMonitorDate);
		final TimeZone timeZone = getTestUserContextAtYrd1111().getTimeZone();
		final Calendar c = Calendar.getInstance(timeZone);
		c.setTime(inMonitorDate);
		return c.get(Calendar.HOUR_OF_DAY);
	}
	
	private String getHoursAndMins(final Date inMonitorDate) {
		assertNotNull("getHoursFromMonitorDate() date is null,", inMonitorDate);
		final TimeZone timeZone = getTestUserContextAtYrd1111().getTimeZone();
		final Calendar c = Calendar.getInstance(timeZone);
		c.setTime(inMonitorDate);
		final String hour = String.valueOf(c.get(Calendar.HOUR));
		final String minutes = String.valueOf(c.get(Calendar.MINUTE));
		return String.format("00", hour) + ":" + String.format("00d", minutes);
	}

	/**
	 * Returns {hour of day, minute} in the yard user's time zone. HOUR_OF_DAY keeps afternoon
	 * hours on the 24-hour clock, so 18:05 gives {18, 5}.
	 */
	private int[] getHoursAndMins2(final Date inMonitorDate) {
		final int[] hms = new int[2];
		
		assertNotNull("getHoursFromMonitorDate() date is null,", inMonitorDate);
		final TimeZone timeZone = getTestUserContextAtYrd1111().getTimeZone();
		final Calendar c = Calendar.getInstance(timeZone);
		c.set(Calendar.AM_PM, Calendar.AM);
		c.setTime(inMonitorDate);
		final String hour = String.valueOf(c.get(Calendar.HOUR));
		final String minutes = String.valueOf(c.get(Calendar.MINUTE));
		hms[0] = c.get(Calendar.HOUR_OF_DAY);
		hms[1] = c.get(Calendar.MINUTE);
		return hms;
	}

	/**
	 * A null hour stays null, so an optional monitor can be left unset.
	 */
	private Date getDate(final Integer inMonitorTime) {
		if (inMonitorTime == null) {
			return null;
		}
		return getDate(0, inMonitorTime.intValue(), 0, 0, 0).getTime();
	}


	/**
	 * Gets or creates the equipment state first, because its key is needed for both calls that
	 * follow. It then sets the line as both the equipment owner and the operator, using the
	 * thread's data source.
	 */
	private static void upgradeEqOwnerAndOperator(ScopedBizUnit inLine, Equipment inEq) {
        IBizUnitManager bizUnitManager = (IBizUnitManager)Roastery.getBean("bizUnitManager");
        Serializable eqsGkey = bizUnitManager.findOrCreateEquipmentState(inEq);
        bizUnitManager.upgradeEqOwner(eqsGkey, inLine, ContextHelper.getThreadDataSource());
        bizUnitManager.upgradeEqOperator(eqsGkey, inLine, ContextHelper.getThreadDataSource());
    }

	
	/**
	 * In one session this creates the line, container, owner and operator, and a yard visit in
	 * state S40_YARD. It then sets the reefer equipment type, marks the unit as requiring power,
	 * and assigns the line. It returns the visit gkey.
	 */
	public Serializable createYardReeferUnitForLine(final String inCtrId, final String inLineId, EquipType inEquipType) {
		Serializable ufvGkey = null;
		Serializable unitGkey = null;

		startHibernateAtYard1111();
		final LineOperator line = LineOperator.findOrCreateLineOperator(inLineId);
		assertNotNull(line);
		Container ctr = null;
		try {
			ctr = Container.findOrCreateContainer(inCtrId, "4200", DataSourceEnum.TESTING);
		} catch (BizViolation inBizViolation) {
			failOnException("Failed while findOrCreateContainer!", inBizViolation);
		}
		assertNotNull(ctr);

        // Runs before makeUfv, so the container already has the line as owner and operator when
        // the unit is created.
        upgradeEqOwnerAndOperator(line, ctr);

		UnitFacilityVisit ufv = null;
		try {
			ufv = makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD);
			ufvGkey = ufv.getUfvGkey();
		} catch (BizViolation inBizViolation) {
			failOnException("Ufv creation failed!", inBizViolation);
		}
		assertNotNull(ufv);
		Unit unit = ufv.getUfvUnit();
		EquipType rfrEqType = null;
		// A caller-supplied type also gets an empty ReeferRqmnts attached. With no type, 23R1 is
		// used and no requirements object is attached here.
		if (inEquipType != null) {
			rfrEqType = inEquipType;
			final ReeferRqmnts reeferRqmnts = new ReeferRqmnts();
			// Keeps any existing requirements and does nothing when the unit has no goods.
			if (unit.getUnitGoods() != null && unit.getUnitGoods().getGdsReeferRqmnts() == null) {
				unit.getUnitGoods().setGdsReeferRqmnts(reeferRqmnts);
			}
		} else {
			rfrEqType = EquipType.findOrCreateEquipType(EQ_TYPE_ID_23R1);
			assertNotNull(rfrEqType);
		}
		unit.getUnitPrimaryUe().getUeEquipment().setFieldValue(ArgoRefField.EQ_EQUIP_TYPE, rfrEqType);
		// Power is required before the line is assigned below, and the unit is hydrated again by
		// gkey before that assignment.
		unit.updateRequiresPower(true);
		unitGkey = unit.getUnitGkey();

		// This will update the default reefer monitor times
        unit = Unit.hydrate(unitGkey);
		unit.updateLineOperator(line);
		// Only FCL units get 5000 kg written as goods and container weight.
		if (FreightKindEnum.FCL.equals(unit.getUnitFreightKind())) {
			unit.setUnitGoodsAndCtrWtKg(5000d);
		}
		endHibernate();
		return ufvGkey;
	}

	/**
	 * Passing a null type selects the 23R1 path that attaches no ReeferRqmnts.
	 */
	public Serializable createYardReeferUnitForLine(final String inCtrId, final String inLineId) {
		return createYardReeferUnitForLine(inCtrId, inLineId, null);
	}

	/**
	 * Creates a 23R1 container and a vessel visit in the INBOUND phase, and builds the stowplan
	 * field changes for that visit. The session is closed before stowPlanContainer is called, and
	 * a new one is opened to read the resulting unit.
	 */
	public Serializable findOrCreateUfvIncomingByVessel(final String inCtrId, final String inLineId, final String inVvId) {
		Serializable ufvGkey = null;
		Serializable unitGkey = null;

		startHibernateAtYard1111();

		try {
			findOrCreateTestContainer(inCtrId, EQ_TYPE_ID_23R1);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

        CarrierVisit ibCv = createTestVesselVisit(inVvId, inLineId);
        Serializable ibCvGkey = ibCv.getCvGkey();
        ibCv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

        FieldChanges stowChanges = getVesselStowplanFieldChanges(ibCv, inCtrId, inLineId);

        endHibernate();

        BizResponse stowResponse = stowPlanContainer(stowChanges);
        assertTrueResponseSuccess(stowResponse);

        startHibernateAtYard1111();
        Collection<Unit> allUnitsUsingEq = getFndr().findAllUnitsUsingEq(getCpx11(), Container.findContainer(inCtrId));
		// When no unit or several units use the container, no changes are made and the method
		// returns null.
		if (allUnitsUsingEq.size() == 1) {
			final Unit unit = allUnitsUsingEq.iterator().next();
			final EquipType rfrEqType = EquipType.findOrCreateEquipType(EQ_TYPE_ID_23R1);
			assertNotNull(rfrEqType);
			unit.getUnitPrimaryUe().getUeEquipment().setFieldValue(ArgoRefField.EQ_EQUIP_TYPE, rfrEqType);
			final ReeferRqmnts reeferRqmnts = new ReeferRqmnts();

			if (unit.getUnitGoods() != null && unit.getUnitGoods().getGdsReeferRqmnts() == null) {
				unit.getUnitGoods().setGdsReeferRqmnts(reeferRqmnts);
			}
			unit.updateRequiresPower(true);

			ufvGkey = unit.getUnitActiveUfv().getUfvGkey();
			// Turns on extended time monitors on the unit's reefer requirements, after the power
			// flag is set.
			unit.ensureGoods().getGdsReeferRqmnts().setRfreqExtendedTimeMonitors(true);
		}
		endHibernate();
		return ufvGkey;
	}

	/**
	 * Invoke the groovy in Plugin mode.
	 *
	 * @param inGroovyScript - groovy script
	 * @param inExtendedTimes - list of extended times
	 * @param inGroovyClass - name of the groovy class
	 * @param inUserContext - user context the groovy runs in
	 *
	 * @return result of the groovy execute method
	 * @throws BizViolation if the groovy cannot be compiled, instantiated or fails with a violation
	 */
	public Object invokeCustomGroovy(final String inGroovyScript, final List inExtendedTimes, final String inGroovyClass, final UserContext inUserContext) throws BizViolation {

		// The cache looks up the class by the script text. A null class becomes a
		// COULD_NOT_COMPILE_CLASS violation carrying the given class name.
		final Class groovyClass = getGroovyClassCache().getGroovyClass(inGroovyScript);
		if (groovyClass == null) {
			throw BizViolation.create(ArgoPropertyKeys.COULD_NOT_COMPILE_CLASS, null, inGroovyClass);
		}

		final Object groovyInstance;
		try {
			// Needs an accessible no-argument constructor; any exception here becomes an
			// INSTANTIATION_ERROR violation.
			groovyInstance = groovyClass.newInstance();
		} catch (Exception e) {
			throw BizViolation.create(ArgoPropertyKeys.INSTANTIATION_ERROR, null, inGroovyClass, e.getMessage());
		}

		// Arrays are used because the anonymous callback can only capture final locals. The
		// callback writes the methods, results and any error into them, and the outer method reads
		// them once the callback has finished.
		final Method[] executeMethod2 = new Method[2];

		final Object[] groovyResult2 = new Object[2];

		final Throwable[] gvyException = new Throwable[1];

		// The callback runs through PersistenceTemplatePropagationRequired with the caller's user
		// context, not the test's yard context.
		PersistenceTemplatePropagationRequired pt = new PersistenceTemplatePropagationRequired(inUserContext);
		pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// Both methods must exist with these exact parameter types, List and Map; if
					// either is missing, a BizFailure is thrown out of the callback.
					executeMethod2[0] = groovyClass.getMethod("setExtendedTimes", List.class);
					executeMethod2[1] = groovyClass.getMethod("execute", Map.class);
				} catch (NoSuchMethodException e) {
					throw BizFailure.create(ArgoPropertyKeys.EXECUTE_METHOD_NOT_FOUND, null, inGroovyClass + ".execute");
				}

				String className = groovyClass.getName();
				try {
					CodeTimer codeTimer = new CodeTimer(LOGGER, Level.WARN);
					codeTimer.enableDiagnostic("N4 Groovy");
					// setExtendedTimes runs first so the script has its times before execute runs
					// with an empty map. CodeTimer logs the elapsed time at WARN.
					groovyResult2[0] = executeMethod2[0].invoke(groovyInstance, inExtendedTimes);
					groovyResult2[1] = executeMethod2[1].invoke(groovyInstance, new HashMap<Object, Object>());
					codeTimer.report("Groovy for " + className + " executed in ");

					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Groovy returned the result : " + groovyResult2[0]);
					}
				} catch (InvocationTargetException ex) {
					// Unwraps the script's own exception. A BizViolation is kept as it is; any
					// other cause is wrapped as GROOVY_EXECUTION_FAILURE. Storing the error lets
					// the callback return normally.
					Throwable cause = ex.getTargetException();
					if (cause instanceof BizViolation) {
						BizViolation bv = (BizViolation) cause;
						gvyException[0] = bv;
					} else {
						gvyException[0] = BizFailure.create(ArgoPropertyKeys.GROOVY_EXECUTION_FAILURE, null, cause.getLocalizedMessage());
					}
					LOGGER.error("Groovy Error from " + className + ": " + cause.getLocalizedMessage(), cause);
				} catch (Throwable e) {
					LOGGER.error("Groovy Error from " + className + ": " + e.getLocalizedMessage(), e);

					BizFailure gvyBizFailure = BizFailure.create(ArgoPropertyKeys.GROOVY_EXECUTION_FAILURE, null, e.getLocalizedMessage());
					gvyException[0] = gvyBizFailure;
				}
			}
		});

		// Once the callback has run, a stored error is rethrown. Only BizViolation or BizFailure
		// values are stored above, so one of the two branches applies.
		if (gvyException[0] != null) {
			if (gvyException[0] instanceof BizViolation) {
				LOGGER.error("Groovy BizViolation : " + gvyException[0].getLocalizedMessage(), gvyException[0]);
				throw (BizViolation) gvyException[0];
			} else if (gvyException[0] instanceof BizFailure) {
				LOGGER.error("Groovy BizFailure : " + gvyException[0].getLocalizedMessage(), gvyException[0]);
				throw (BizFailure)gvyException[0];
			}
		}

		// Returns the result of execute; the result of setExtendedTimes is only logged at debug
		// level.
		return groovyResult2[1];
	}

	/**
	 * Invoke the groovy in Plugin mode.
	 */
	public MessageCollector  invokeGroovy(final List<String> inExtendedTimes){
		// Runs executeGroovy inside a yard-1111 session callback and returns that callback's
		// MessageCollector.
		return sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				executeGroovy(inExtendedTimes);
			}
		});

	}

	/**
	 * Actual groovy execute code.
	 * @param inExtendedTimes List with string values. - Example: "2017-08-10 10:10"
	 */
	public void executeGroovy(List<String> inExtendedTimes) {
		// Loads the plugin script from the classpath under groovyPlugins and asserts that it is
		// non-null and non-empty before running it.
		String grvFielName = "ExtendedReeferMonitorTimesGrv.groovy";
        final String groovyClassPath  = "groovyPlugins/" + grvFielName;
        final String groovyScript = ArgoUtils.loadClasspathFileAsString(groovyClassPath);
        assertNotNull(groovyScript);
        assertFalse(groovyScript.isEmpty());

        try {
            // Runs with the system user context. A BizViolation is rethrown wrapped by
            // BizFailure.wrap, because this method declares no checked exceptions.
            invokeCustomGroovy(groovyScript, inExtendedTimes, "ExtendedReeferMonitorTimesGrv", UserContextUtils.getSystemUserContext());
        } catch (BizViolation bve) {
            throw BizFailure.wrap(bve);
        }
    }

	/**
	 * Looks up the shared class cache bean by name on each call.
	 */
	public GroovyClassCache getGroovyClassCache() {
		return (GroovyClassCache)Roastery.getBean("generalGroovyClassCache");
	}

	/**
	 * Equipment type id that createYardReeferUnitForLine and findOrCreateUfvIncomingByVessel use
	 * when no reefer type is given.
	 */
	public static final String EQ_TYPE_ID_23R1 = "23R1";
    /**
     * Used for the Groovy CodeTimer report and for error and debug logging in invokeCustomGroovy.
     */
    private static final Logger LOGGER = Logger.getLogger(BasePropagateReeferRqmntTestCase.class);
}
