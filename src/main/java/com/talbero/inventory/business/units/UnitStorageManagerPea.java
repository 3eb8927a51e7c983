package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoCalendarField;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.BillingTransactionDocument;
import com.talbero.argo.BillingTransactionsDocument;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiInvoice;
import com.talbero.argo.EdiPayment;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.PaymentTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.calendar.ArgoCalendarEventType;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.extract.billing.ConfigurationProperties;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.portal.BillingWsApiConsts;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.MessageType;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.AbstractSessionFactoryPostInitializer;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.www.services.argoservice.ArgoServiceLocator;
import com.talbero.www.services.argoservice.ArgoServicePort;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

import org.apache.commons.lang.mutable.MutableDouble;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * UnitStorageManagerPea is the storage service implementation of UnitStorageManager.
 * <p/>
 * - calculating the time containers spend in the yard.
 * - checking if the containers stays in the yard are paid or not
 * - querying, paying, deleting and finalizing invoices through the billing web service
 */

public class UnitStorageManagerPea extends AbstractSessionFactoryPostInitializer
		implements UnitStorageManager {

	private static final Logger LOGGER = Logger.getLogger(UnitStorageManagerPea.class);

	/**
	 * NA marks a calculated value that could not be worked out. NULL marks a paid-thru day,
	 * guarantee thru day or guarantee party that is not set.
	 */
	private static final String NA = "n/a";
	private static final String NULL = "--";

	/**
	 * Builds a value holder describing the storage calculation of the given UFV for the given charge type.
	 */

	public ValueHolder getStorageCalculationDto(UnitFacilityVisit inUfv, String inChargeFor) {

		UnitStorageCalculation usc = calculateStorage(inUfv, inChargeFor);

		// All dates in the result are formatted in the thread user's time zone.
		TimeZone tz	= ContextHelper.getThreadUserTimezone();

		String lastFreeDay		= (usc.getLastFreeDay() == null)
		                              ? NA
		                              : ContextHelper.formatTimestamp(usc.getLastFreeDay(), tz);
		String strgPaidThruDay	= (inUfv.getUfvPaidThruDay() == null)
		                              ? NULL
		                              : ContextHelper.formatTimestamp(inUfv.getUfvPaidThruDay(), tz);
		String powerPaidThruDay	= (inUfv.getUfvPowerPaidThruDay() == null)
		                              ? NULL
		                              : ContextHelper.formatTimestamp(inUfv.getUfvPowerPaidThruDay(), tz);
		String lineStrgPaidThruDay = (inUfv.getUfvLinePaidThruDay() == null)
		                              ? NULL
		                              : ContextHelper.formatTimestamp(inUfv.getUfvLinePaidThruDay(), tz);

		String guaranteeThruDay = getGuaranteeThruDayFor(usc, inChargeFor, tz);

		String guaranteePartyId = getGuaranteePartyFor(usc, inChargeFor);

		String calcStartTime	= (usc.getCalculationStartTime() == null)
		                              ? NA
		                              : ContextHelper.formatTimestamp(usc.getCalculationStartTime(), tz);
		String calcEndTime		= (usc.getCalculationEndTime()  == null)
		                              ? NA : ContextHelper.formatTimestamp(usc.getCalculationEndTime(), tz);

		String freeDaysAllowed  = Integer.toString(usc.getFreeDaysAllowed());
		String daysOwed			= Integer.toString(usc.getDaysOwed());
		String daysTotal		= Integer.toString(usc.getStorageDaysTotal());
		String daysPaid			= Integer.toString(usc.getDaysPaid());

		PropertyKey msgKey		= null;

		// Manual free time.
		Date lastFreeday = null;
		if (STORAGE.equals(inChargeFor)) {
			lastFreeday	= inUfv.getUfvLastFreeDay();
		} else if (POWER.equals(inChargeFor)) {
			lastFreeday	= inUfv.getUfvPowerLastFreeDay();
		} else if (LINE_STORAGE.equals(inChargeFor)) {
			lastFreeday	= inUfv.getUfvLineLastFreeDay();
		}
		// A manual last free day shows the fixed-LFD message and keeps the days owed. Free days
		// show n/a only when no rule applies.
		if (lastFreeday != null) {
			msgKey = InventoryPropertyKeys.LFD_FIXED;
			if (usc.isRuleUndefined())
				freeDaysAllowed = NA;
		} else {
			// Without a manual date, a missing rule blanks both free days and days owed. A rule
			// without a start date blanks only days owed. In every other case msgKey stays null.
			if (usc.isRuleUndefined()) {
				msgKey = InventoryPropertyKeys.LFD_NO_RULE;
				freeDaysAllowed = NA;
				daysOwed = NA;
			} else if (usc.isStartDateNull()) {
				msgKey = InventoryPropertyKeys.LFD_NO_DATE;
				daysOwed = NA;
			}
		}

		// The value object is named after the calculation class.
		ValueObject vao = new ValueObject(usc.getClass().getName());

		vao.setFieldValue(UnitField.UFV_LINE_OPERATOR,			usc.getLineOperatorId());

		vao.setFieldValue(UnitField.SRULE_ID,					usc.getRuleType());
		vao.setFieldValue(UnitField.SRULE_START_DAY,			usc.getRuleStartDayType());
		vao.setFieldValue(UnitField.SRULE_END_DAY,				usc.getRuleEndDayType());
		vao.setFieldValue(UnitField.SRULE_IS_START_DAY_INCLUDED,Boolean.valueOf(usc.isStartDayIncluded()));
		vao.setFieldValue(UnitField.SRULE_IS_END_DAY_INCLUDED,	Boolean.valueOf(usc.isEndDayIncluded()));
		vao.setFieldValue(UnitField.SRULE_IS_FREE_TIME_CHGED_IF_EXCEEDED,
		                                                 Boolean.valueOf(usc.isFreeTimeChgedIfExceeded()));
		vao.setFieldValue(UnitField.SRULE_CALENDAR,	usc.getRuleCalendarId());
		vao.setFieldValue(UnitField.UFV_TIME_IN,				inUfv.getUfvTimeIn());
		vao.setFieldValue(UnitField.UFV_TIME_OUT,				inUfv.getUfvTimeOut());

		vao.setFieldValue(InventoryBizMetafield.UFV_DWELL_DAYS,					inUfv.getUfvDwellDays());
		vao.setFieldValue(InventoryBizMetafield.UFV_STORAGE_CALC_START_TIME,	calcStartTime);
		vao.setFieldValue(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE,			freeDaysAllowed);
		vao.setFieldValue(InventoryBizMetafield.UFV_CALCULATED_LAST_FREE_DAY,	lastFreeDay);
		vao.setFieldValue(InventoryBizMetafield.UFV_STORAGE_CALC_END_TIME,  	calcEndTime);

		// inChargeFor must be non-null here. An unrecognised charge type fills only the common
		// fields above.
		if (inChargeFor.equals(STORAGE)) {
			vao.setFieldValue(InventoryField.UFV_GUARANTEE_THRU_DAY,		guaranteeThruDay);
			vao.setFieldValue(InventoryField.UFV_GUARANTEE_PARTY,			guaranteePartyId);
			vao.setFieldValue(InventoryBizMetafield.UFV_STORAGE_DAYS_TOTAL,	daysTotal);
			vao.setFieldValue(InventoryField.UFV_PAID_THRU_DAY,				strgPaidThruDay);
			vao.setFieldValue(InventoryBizMetafield.UFV_STORAGE_DAYS_PAID,	daysPaid);
			vao.setFieldValue(InventoryBizMetafield.UFV_STORAGE_DAYS_OWED,	daysOwed);
			vao.setFieldValue(InventoryBizMetafield.UFV_STORAGE_MSG,		msgKey);
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE01, usc.getUfvFlexStorageDouble01());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE02, usc.getUfvFlexStorageDouble02());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE03, usc.getUfvFlexStorageDouble03());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING01, usc.getUfvFlexStorageString01());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING02, usc.getUfvFlexStorageString02());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING03, usc.getUfvFlexStorageString03());
		} else if (inChargeFor.equals(POWER)) {
			vao.setFieldValue(InventoryField.UFV_POWER_GUARANTEE_THRU_DAY,		guaranteeThruDay);
			vao.setFieldValue(InventoryField.UFV_POWER_GUARANTEE_PARTY,			guaranteePartyId);
			vao.setFieldValue(InventoryBizMetafield.UFV_POWER_DAYS_TOTAL,		daysTotal);
			vao.setFieldValue(InventoryField.UFV_POWER_PAID_THRU_DAY,			powerPaidThruDay);
			vao.setFieldValue(InventoryBizMetafield.UFV_POWER_DAYS_PAID,		daysPaid);
			vao.setFieldValue(InventoryBizMetafield.UFV_POWER_DAYS_OWED,		daysOwed);
			vao.setFieldValue(InventoryBizMetafield.UFV_STORAGE_MSG,			msgKey);
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE01, usc.getUfvFlexStorageDouble01());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE02, usc.getUfvFlexStorageDouble02());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE03, usc.getUfvFlexStorageDouble03());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING01, usc.getUfvFlexStorageString01());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING02, usc.getUfvFlexStorageString02());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING03, usc.getUfvFlexStorageString03());

		} else if (inChargeFor.equals(LINE_STORAGE)) {
			vao.setFieldValue(InventoryField.UFV_LINE_GUARANTEE_THRU_DAY,		guaranteeThruDay);
			vao.setFieldValue(InventoryField.UFV_LINE_GUARANTEE_PARTY,			guaranteePartyId);
			vao.setFieldValue(InventoryBizMetafield.UFV_LINE_STORAGE_DAYS_TOTAL,daysTotal);
			vao.setFieldValue(InventoryField.UFV_LINE_PAID_THRU_DAY,			lineStrgPaidThruDay);
			vao.setFieldValue(InventoryBizMetafield.UFV_LINE_STORAGE_DAYS_PAID,	daysPaid);
			vao.setFieldValue(InventoryBizMetafield.UFV_LINE_STORAGE_DAYS_OWED, daysOwed);

			// Line storage uses its own message field and also writes the calculated last free day
			// under the line storage field.
			vao.setFieldValue(InventoryBizMetafield.UFV_LINE_STORAGE_MSG,		msgKey);
			vao.setFieldValue(InventoryBizMetafield.UFV_CALCULATED_LINE_STORAGE_LAST_FREE_DAY, lastFreeDay);
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE01, usc.getUfvFlexStorageDouble01());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE02, usc.getUfvFlexStorageDouble02());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE03, usc.getUfvFlexStorageDouble03());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING01, usc.getUfvFlexStorageString01());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING02, usc.getUfvFlexStorageString02());
			vao.setFieldValue(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING03, usc.getUfvFlexStorageString03());

		}

		return vao;
	}


	/**
	 * Return the appropriate Guarantee Party
	 * based on charge type...
	 * @param inUsc
	 * @param inChargeFor
	 * @return
	 */
	private String getGuaranteePartyFor(UnitStorageCalculation inUsc, String inChargeFor) {
		ScopedBizUnit gnteParty = null;
		if (STORAGE.equals(inChargeFor)) {
			gnteParty = inUsc.getGuaranteeParty();
		} else if (POWER.equals(inChargeFor)) {
			gnteParty = inUsc.getPowerGuaranteeParty();
		} else if (LINE_STORAGE.equals(inChargeFor)) {
			gnteParty = inUsc.getLineGuaranteeParty();
		}
		// Shows "--" when no guarantee party applies, including for an unrecognised charge type.
		return (gnteParty == null) ? NULL : gnteParty.getBzuId();
	}

	/**
	 * Return the appropriate Guarantee ThruDay
	 * based on charge type...
	 * @param inUsc
	 * @param inChargeFor
	 * @return
	 */
	private String getGuaranteeThruDayFor(UnitStorageCalculation inUsc, String inChargeFor, TimeZone inTz) {
		Date gtd = getGuaranteeThruDay(inUsc, inChargeFor);
		return (gtd == null) ? NULL : ContextHelper.formatTimestamp(gtd, inTz);
	}

	/**
	 * Checks if the given container is owed storage.
	 *
	 * @param inUfv Unit facility visit to be checked for storage payment.
	 * @throws BizViolation
	 */
	public void validateIsStorageOwed(UnitFacilityVisit inUfv) throws BizViolation {
		validateIsStorageOwed(inUfv, STORAGE);
	}


	/**
	 * Checks if the given container is owed storage.
	 *
	 * @param inUfv Unit facility visit to be checked for storage payment.
	 * @throws BizViolation
	 */
	public void validateIsStorageOwed (UnitFacilityVisit inUfv, String inChargeFor) throws BizViolation {
		// The check runs against the current time.
		validateIsStorageOwed(inUfv, ArgoUtils.timeNow(), inChargeFor);
	}

	/**
	 * Checks if the given container is owed storage, at a given time.
	 *
	 * @param inUfv         Unit facility visit to be checked for storage payment.
	 * @param inPickupDate  Pickup date to check against.
	 * @throws BizViolation
	 */
	public void validateIsStorageOwed (UnitFacilityVisit inUfv, Date inPickupDate) throws BizViolation {
		validateIsStorageOwed(inUfv, inPickupDate, STORAGE);
	}

	/**
	 * Checks if the given container is owed line storage, at a given time.
	 *
	 * @param inUfv         Unit facility visit to be checked for line storage payment.
	 * @param inPickupDate  Pickup date to check against.
	 * @throws BizViolation
	 */
	public void validateIsLineStorageOwed (UnitFacilityVisit inUfv, Date inPickupDate) throws BizViolation {
		validateIsStorageOwed(inUfv, inPickupDate, LINE_STORAGE);
	}

	/**
	 * Checks if the given container is owed power, at a given time.
	 *
	 * @param inUfv         Unit facility visit to be checked for power payment.
	 * @param inPickupDate  Pickup date to check against.
	 * @throws BizViolation
	 */
	public void validateIsPowerOwed (UnitFacilityVisit inUfv, Date inPickupDate) throws BizViolation {
		validateIsPowerOwed(inUfv, inPickupDate, POWER);
	}

	public void validateIsPowerOwed(UnitFacilityVisit inUfv, Date inPickupDate, String inChargeFor) throws BizViolation {
		UnitStorageCalculation usc = calculateStorage(inUfv, inPickupDate, null, inChargeFor);
		String unitId = inUfv.getUfvUnit().getUnitId();

		// This always reads the power manual last free day, and below the power guarantee,
		// whatever inChargeFor is. inChargeFor only steers the calculation.
		if (inUfv.getUfvPowerLastFreeDay() == null) {
			if (usc.isRuleUndefined()) {
				throw BizViolation.create(InventoryPropertyKeys.REEFER_POWER_UNKNOWN_NO_RULE, null, unitId);
			} else if (usc.isStartDateNull()) {
				throw BizViolation.create(InventoryPropertyKeys.REEFER_POWER_UNKNOWN_NO_DATE, null, unitId);
			}
		}
		// The power check follows the same order as the storage check: unknown-rule checks first,
		// then the owed-days check against paid-thru and guarantee days.
		if (usc.getDaysOwed() > 0) {
			if (usc.getPowerGuaranteeThruDay() == null) {
				if(usc.getPaidThruDay() == null) {
					throw BizViolation.create(InventoryPropertyKeys.REEFER_POWER_PAST_LFD, null, unitId, usc.getLastFreeDay());
				} else {
					throw BizViolation.create(InventoryPropertyKeys.REEFER_POWER_PAST_PTD, null, unitId, usc.getPaidThruDay());
				}
			} else {
				Date guaranteeDay = ArgoUtils.getLocalTimeStartOfDay(usc.getPowerGuaranteeThruDay());
				Date pickupDay;
				if (inPickupDate != null) {
					pickupDay = ArgoUtils.getLocalTimeStartOfDay(inPickupDate);
				} else {
					pickupDay = ArgoUtils.getLocalTimeStartOfDay(new Date());
				}
				if(usc.getPaidThruDay() == null) {
					if (pickupDay.after(guaranteeDay)) {
						throw BizViolation.create(InventoryPropertyKeys.REEFER_POWER_PAST_GUARANTEE, null, unitId, usc.getPowerGuaranteeThruDay());
					}
				} else {
					Date paidThruDay = ArgoUtils.getLocalTimeStartOfDay(usc.getPaidThruDay());
					// The later-of rule is the same as in the storage check: ties go to the
					// guarantee day, and == then reports which object was chosen.
					Date higherOfGtdPtd = (paidThruDay.after(guaranteeDay))? paidThruDay : guaranteeDay;
					if (pickupDay.after(higherOfGtdPtd)) {
						if(higherOfGtdPtd == paidThruDay) {
							throw BizViolation.create(InventoryPropertyKeys.REEFER_POWER_PAST_PTD, null, unitId, usc.getPaidThruDay());
						} else {
							throw BizViolation.create(InventoryPropertyKeys.REEFER_POWER_PAST_GUARANTEE, null, unitId, usc.getPowerGuaranteeThruDay());
						}
					}
				}
			}
		}
	}

	public void validateIsStorageOwed(UnitFacilityVisit inUfv, Date inPickupDate, String inChargeFor)
			throws BizViolation {
		UnitStorageCalculation usc = calculateStorage(inUfv, inPickupDate, null, inChargeFor);
		String unitId = inUfv.getUfvUnit().getUnitId();

		Date ufvLastFreeDay = getUfvLastFreeDay(inUfv, inChargeFor);
		// A manually set last free day for this charge type skips the no-rule and no-start-date
		// checks. An unrecognised charge type gives null here, so those checks still apply.
		if (ufvLastFreeDay == null) {
			if (usc.isRuleUndefined()) {
				throw BizViolation.create(InventoryPropertyKeys.DEMURRAGE_UNKNOWN_NO_RULE, null, unitId);
			} else if (usc.isStartDateNull()) {
				throw BizViolation.create(InventoryPropertyKeys.DEMURRAGE_UNKNOWN_NO_DATE, null, unitId);
			}
		}

		Date guaranteeThruDay = getGuaranteeThruDay(usc, inChargeFor);
		// Nothing is raised while no days are owed. Once days are owed, a guarantee can still
		// cover them up to its thru day.
		if (usc.getDaysOwed() > 0) {
			if (guaranteeThruDay == null) {
				if (usc.getPaidThruDay() == null) {
					throw BizViolation.create(InventoryPropertyKeys.DEMURRAGE_PAST_LFD, null, unitId,
							ArgoUtils.formatDateWithTimeZone(usc.getLastFreeDay()), inChargeFor);
				} else {
					throw BizViolation.create(InventoryPropertyKeys.DEMURRAGE_PAST_PTD, null, unitId,
							ArgoUtils.formatDateWithTimeZone(usc.getPaidThruDay()), inChargeFor);
				}
			} else {
				Date guaranteeDay = ArgoUtils.getLocalTimeStartOfDay(guaranteeThruDay);
				Date pickupDay;
				// All three dates are cut to local start of day, so only the calendar day counts.
				// A pickup at any time on the guarantee day or the paid-thru day itself passes. A
				// null pickup date means today.
				if (inPickupDate != null) {
					pickupDay = ArgoUtils.getLocalTimeStartOfDay(inPickupDate);
				} else {
					pickupDay = ArgoUtils.getLocalTimeStartOfDay(new Date());
				}
				if (usc.getPaidThruDay() == null) {
					if (pickupDay.after(guaranteeDay)) {
						throw BizViolation.create(InventoryPropertyKeys.DEMURRAGE_PAST_GUARANTEE, null, unitId,
								ArgoUtils.formatDateWithTimeZone(guaranteeThruDay), inChargeFor);
					}
				} else {
					Date paidThruDay = ArgoUtils.getLocalTimeStartOfDay(usc.getPaidThruDay());
					// This picks the later of the paid-thru day and the guarantee day. When both
					// fall on the same day, after() is false and the guarantee day is chosen.
					// Example: paid-thru on the 10th, guarantee on the 12th and pickup on the 13th
					// gives the guarantee message; a pickup on the 12th raises nothing.
					Date higherOfGtdPtd = (paidThruDay.after(guaranteeDay)) ? paidThruDay : guaranteeDay;
					if (pickupDay.after(higherOfGtdPtd)) {
						// The reference comparison is deliberate. higherOfGtdPtd is always one of
						// the two Date objects just built, so == tells which one was chosen, even
						// when both hold the same day.
						if (higherOfGtdPtd == paidThruDay) {
							throw BizViolation.create(InventoryPropertyKeys.DEMURRAGE_PAST_PTD, null, unitId,
									ArgoUtils.formatDateWithTimeZone(usc.getPaidThruDay()), inChargeFor);
						} else {
							throw BizViolation.create(InventoryPropertyKeys.DEMURRAGE_PAST_GUARANTEE, null, unitId,
									ArgoUtils.formatDateWithTimeZone(guaranteeThruDay), inChargeFor);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the number of storage days that this container has spent in this facility
	 * stored and chargeable.
	 *
	 * @param inUfv UFV to be checked for days total.
	 * @return The number of days.
	 */
	public int getStorageDaysTotal (UnitFacilityVisit inUfv, String inChargeFor) {
		UnitStorageCalculation results = calculateStorage(inUfv, inChargeFor);
		return results.getStorageDaysTotal();
	}

	/**
	 * Returns the number of power days that this container has spent in this facility
	 * stored and chargeable.
	 *
	 * @param inUfv UFV to be checked for days total.
	 * @return The number of days.
	 */
	public int getPowerDaysTotal (UnitFacilityVisit inUfv, String inChargeFor) {
		// The calculation uses the given inChargeFor; it is not forced to POWER.
		UnitStorageCalculation results = calculateStorage(inUfv, inChargeFor);
		return results.getStorageDaysTotal();
	}

	/**
	 * Returns the number of power hours that this container has spent in this facility
	 * stored and chargeable.
	 *
	 * @param inUfv UFV to be checked for days total.
	 * @return The number of days.
	 */
	public int getPowerHoursTotal (UnitFacilityVisit inUfv, String inChargeFor) {
		UnitStorageCalculation results = calculateStorage(inUfv, inChargeFor);
		return results.getStorageDaysTotal();
	}


	/**
	 * Returns the number of days of unpaid power this container has spent in this facility.
	 *
	 * @param inUfv UFV to be checked for days power owed.
	 * @return The number of days.
	 */
	public int getPowerDaysOwed (UnitFacilityVisit inUfv, String inChargeFor) {
		UnitStorageCalculation results = calculateStorage(inUfv, inChargeFor);
		return results.getDaysOwed();
	}


	/*
	 * Retrieves invoice from the Billing service for customer and a unit.
	 */
	public EdiInvoice getInvoiceForUnit(UnitFacilityVisit inUfv,
									   Date inPaidThruDate,
									   String inInvoiceClass,
									   String inBatchInvoiceId,
									   ScopedBizUnit inPayee,
									   ScopedBizUnit inContractCustomer,
									   String inCurrencyId,
									   Date inContractEffectiveDate,
	                                   String inInvoiceQueryAction)
		throws BizViolation {

		try {
			ArgoServicePort port = getWsStub();
			ScopeCoordinateIdsWsType scopeCoordinates = getScopeCoordenatesForWs();

			Element rootElem = buildGetInvoiceForUnitElement(inUfv, inPaidThruDate, inInvoiceClass, inPayee, inContractCustomer, inCurrencyId, inContractEffectiveDate, inInvoiceQueryAction) ;

			GenericInvokeResponseWsType invokeResponseWsType = port.genericInvoke(scopeCoordinates, XmlUtil.toString(rootElem, false));

			ResponseType response = invokeResponseWsType.getCommonResponse();
			QueryResultType[] queryResultTypes = response.getQueryResults();

			// A well-formed reply holds exactly one query result. Otherwise the first collector
			// message becomes the failure text, or a generic billing failure is raised if there is
			// no collector.
			if(queryResultTypes == null || queryResultTypes.length != 1){
				// presumably there was a problem on the server side - process the error message.
					if(response.getMessageCollector()!= null && response.getMessageCollector().getMessages(0) != null){
						MessageType type = response.getMessageCollector().getMessages(0);
						String message = type.getMessage();
						throw BizFailure.create("Error from Billing Webservice - " + message);
					} else{
						//got unknown error
						throw BizFailure.create(ArgoPropertyKeys.BILLING_WEBSERVICE_SERVICES_URL,null,null);
					}
			}
			String responseString = queryResultTypes[0].getResult();
			BillingTransactionsDocument billingTransactionsDocument = BillingTransactionsDocument.Factory.parse(responseString);
			BillingTransactionsDocument.BillingTransactions transactions = billingTransactionsDocument.getBillingTransactions();
			List<BillingTransactionDocument.BillingTransaction> transactionList = transactions.getBillingTransactionList();
			// Only the first billing transaction is read, and it must carry exactly one invoice.
			// Zero or several invoices raise a BizFailure.
			BillingTransactionDocument.BillingTransaction billingTransaction = transactionList.get(0);
			List<EdiInvoice> list = billingTransaction.getInvoiceList();
			if (list.isEmpty()) {
				throw BizFailure.create(InventoryPropertyKeys.NO_INVOICE_RETRIEVED, null, null);
			} else if (list.size() > 1) {
				throw BizFailure.create(InventoryPropertyKeys.MULTIPLE_INVOICES_RETURNED, null, list.size());
			}
			return list.get(0);
		} catch (ServiceException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR, e, null);
		} catch (RemoteException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR, e, null);
		} catch (IOException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_XML_ERROR, e, null);
		} catch (XmlException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_XML_ERROR, e, null);
		}
	}

	/**
	 * Use the Billing WS API to retrieve the URL of a payment receipt
	 * @param inPaymentGkey payment GKey to get the receipt for
	 * @param inInvoiceGkey invoice Gkey to get the URL for
	 * @return the URL of the receipt
	 */
	@Nullable
	public String getPaymentReceiptUrl(Long inPaymentGkey, Long inInvoiceGkey) {
		try {
			ArgoServicePort port = getWsStub();

			// construct the query to the billing webservice
			Element requestElem = new Element("reporting");
			// Reporting requests are built without the Argo namespace, unlike the billing requests
			// built through addChildTextElement.
			Element getPaymentElem = new Element("get-payment-receipt");

			Element paymentGkeyElem = new Element("payment-gkey");
			paymentGkeyElem.addContent(inPaymentGkey.toString());
			getPaymentElem.addContent(paymentGkeyElem);

			Element invoiceGkeyElem = new Element("invoice-gkey");
			invoiceGkeyElem.addContent(inInvoiceGkey.toString());
			getPaymentElem.addContent(invoiceGkeyElem);

			requestElem.addContent(getPaymentElem);
			ScopeCoordinateIdsWsType scopeCoordinates = getScopeCoordenatesForWs();
			GenericInvokeResponseWsType invokeResponseWsType = port.genericInvoke(scopeCoordinates, XmlUtil.toString(requestElem, false));
			ResponseType response = invokeResponseWsType.getCommonResponse();
			QueryResultType[] queryResultTypes = response.getQueryResults();

			// handle any errors that might occur
			if(queryResultTypes == null || queryResultTypes.length != 1){
				if(response.getMessageCollector()!= null && response.getMessageCollector().getMessages(0) != null){
					MessageType type = response.getMessageCollector().getMessages(0);
					String message = type.getMessage();
					throw BizFailure.create("Error from Billing Webservice - " + message);
				} else{
					throw BizFailure.create(ArgoPropertyKeys.BILLING_WEBSERVICE_SERVICES_URL,null,null);
				}
			}

			// parse the response message and extract the URL of the receipt
			String responseString = queryResultTypes[0].getResult();
			Document responseDoc = XmlUtil.parse(responseString);
			Element responseRoot = responseDoc.getRootElement();
			Element targetUrlChild = responseRoot.getChild("file-url");
			// The reply root must carry an unqualified file-url child, and its text is trimmed.
			// Both gkeys must be non-null for the request to be built.
			String targetUrlStr = targetUrlChild.getText().trim();

			return targetUrlStr;

		} catch (ServiceException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR, e, null);
		} catch (RemoteException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR, e, null);
		}
	}


	public String getInvoiceReportUrl(Long inInvoiceGkey) {
		try {
			ArgoServicePort port = getWsStub();

			// construct the query to the billing webservice
			Element requestElem = new Element("reporting");

			Element getInvoiceElem = new Element("get-invoice-report");

			Element invoiceGkeyElem = new Element("invoice-gkey");
			invoiceGkeyElem.addContent(inInvoiceGkey.toString());
			getInvoiceElem.addContent(invoiceGkeyElem);

			requestElem.addContent(getInvoiceElem);
			ScopeCoordinateIdsWsType scopeCoordinates = getScopeCoordenatesForWs();
			GenericInvokeResponseWsType invokeResponseWsType = port.genericInvoke(scopeCoordinates, XmlUtil.toString(requestElem, false));
			ResponseType response = invokeResponseWsType.getCommonResponse();
			QueryResultType[] queryResultTypes = response.getQueryResults();

			// handle any errors that might occur
			if(queryResultTypes == null || queryResultTypes.length != 1){
				if(response.getMessageCollector()!= null && response.getMessageCollector().getMessages(0) != null){
					MessageType type = response.getMessageCollector().getMessages(0);
					String message = type.getMessage();
					throw BizFailure.create("Error from Billing Webservice - " + message);
				} else{
					throw BizFailure.create(ArgoPropertyKeys.BILLING_WEBSERVICE_SERVICES_URL,null,null);
				}
			}

			// parse the response message and extract the URL of the report
			String responseString = queryResultTypes[0].getResult();
			Document responseDoc = XmlUtil.parse(responseString);
			Element responseRoot = responseDoc.getRootElement();

			Element targetUrlChild = responseRoot.getChild("file-url");
			String targetUrlStr = targetUrlChild.getText().trim();

			Element targetMimeTypeChild = responseRoot.getChild("file-extension");
			targetMimeTypeChild.getText().trim();
			return targetUrlStr;

		} catch (ServiceException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR, e, null);
		} catch (RemoteException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR, e, null);
		}
	}

	/**
	 * Pay invoice.
	 *
	 * @param inPaymentType
	 * @param inDate
	 * @param inBankName
	 * @param inPaymentNotes
	 * @param inChequeNbr
	 * @param inChequeRttn
	 * @param inChequeDate
	 * @param inMoneyOrderNbr
	 * @param inMoneyOrderDate
	 * @param inCcAuthNbr
	 * @param inAmount
	 * @param inCurrency
	 * @param inBizu
	 * @param inDraftId
	 * @param inInvoiceTotal
	 * @return
	 */
	public EdiPayment payInvoice(PaymentTypeEnum inPaymentType,
	                             Date inDate,
	                             String inBankName,
	                             String inPaymentNotes,
	                             Long inChequeNbr,
	                             String inChequeRttn,
	                             Date inChequeDate,
	                             Long inMoneyOrderNbr,
	                             Date inMoneyOrderDate,
	                             String inCcAuthNbr,
	                             Double inAmount,
	                             String inCurrency,
	                             ScopedBizUnit inBizu,
	                             String inDraftId,
	                             Double inInvoiceTotal) {

		try {
			ArgoServicePort port = null;
			port = getWsStub();
			ScopeCoordinateIdsWsType scopeCoordinates = getScopeCoordenatesForWs();

			Element rootElem = buildPayInvoiceElement(inPaymentType, inDate, inBankName, inPaymentNotes, inChequeNbr, inChequeRttn, inChequeDate, inMoneyOrderNbr, inMoneyOrderDate,
					inCcAuthNbr, inAmount, inCurrency, inBizu, inDraftId, inInvoiceTotal);

			GenericInvokeResponseWsType invokeResponseWsType = port.genericInvoke(scopeCoordinates, XmlUtil.toString(rootElem, false));

			ResponseType response = invokeResponseWsType.getCommonResponse();
			QueryResultType[] queryResultTypes = response.getQueryResults();

			if(queryResultTypes == null || queryResultTypes.length != 1){
									// presumably there was a problem on the server side - process the error message.
				if(response.getMessageCollector()!= null && response.getMessageCollector().getMessages(0) != null){
					MessageType type = response.getMessageCollector().getMessages(0);
					String message = type.getMessage();
					throw BizFailure.create("Error from Billing Webservice - " + message);
				} else{
					//got unknown error
					throw BizFailure.create(ArgoPropertyKeys.BILLING_WEBSERVICE_SERVICES_URL,null,null);
				}
			}
			String responseString = queryResultTypes[0].getResult();
			BillingTransactionsDocument billingTransactionsDocument = BillingTransactionsDocument.Factory.parse(responseString);
			BillingTransactionsDocument.BillingTransactions transactions = billingTransactionsDocument.getBillingTransactions();
			List<BillingTransactionDocument.BillingTransaction> transactionList = transactions.getBillingTransactionList();
			// Only the first billing transaction is read, and exactly one payment must come back.
			BillingTransactionDocument.BillingTransaction billingTransaction = transactionList.get(0);
			List<EdiPayment> list = billingTransaction.getPaymentList();
			if (list.isEmpty()) {
				throw BizFailure.create(InventoryPropertyKeys.NO_PAYMENT_RETRIEVED, null, null);
			} else if (list.size() > 1) {
				throw BizFailure.create(InventoryPropertyKeys.MULTIPLE_PAYMENTS_RETURNED, null, list.size());
			}
			return list.get(0);
		} catch (ServiceException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR, e, null);
		} catch (RemoteException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR, e, null);
		} catch (IOException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_XML_ERROR, e, null);
		} catch (XmlException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_XML_ERROR, e, null);
		}

	}

	public Element buildPayInvoiceElement(PaymentTypeEnum inPaymentType, Date inDate, String inBankName, String inPaymentNotes, Long inChequeNbr, String inChequeRttn, Date inChequeDate, Long inMoneyOrderNbr,
	                                      Date inMoneyOrderDate, String inCcAuthNbr, Double inAmount, String inCurrency, ScopedBizUnit inBizu, String inDraftId, Double inInvoiceTotal) {
		Element rootElem = new Element("billing", XmlUtil.ARGO_NAMESPACE);
		Element elem = new Element("record-payment-request", XmlUtil.ARGO_NAMESPACE);
		// inPaymentType, inAmount and inBizu are dereferenced in this method, so they must be
		// non-null.
		addChildTextElement("type", inPaymentType.getKey(), elem);

		// An absent payment date still sends an empty date element. Absent cheque and money order
		// numbers and dates leave their elements out.
		String dateStr = "";
		if (inDate != null) {
			dateStr = BillingWsApiConsts.DATE_FORMAT.format(inDate);
		}
		addChildTextElement("date", dateStr, elem);
		addChildTextElement("bankName", inBankName, elem);
		addChildTextElement("notes", inPaymentNotes, elem);

		if (inChequeNbr != null) {
			addChildTextElement("chequeNbr", String.valueOf(inChequeNbr), elem);
		}
		addChildTextElement("chequeRttn", inChequeRttn, elem);

		if (inChequeDate != null) {
			dateStr = BillingWsApiConsts.DATE_FORMAT.format(inChequeDate);
			addChildTextElement("chequeDate", dateStr, elem);
		}
		if (inMoneyOrderNbr != null) {
			addChildTextElement("moneyOrderNbr", String.valueOf(inMoneyOrderNbr), elem);
		}
		if (inMoneyOrderDate != null) {
			dateStr = BillingWsApiConsts.DATE_FORMAT.format(inMoneyOrderDate);
			addChildTextElement("moneyOrderDate", dateStr, elem);
		}
		addChildTextElement("creditCardAuthorizationNbr", inCcAuthNbr, elem);
		addChildTextElement("amount", inAmount.toString(), elem);
		addChildTextElement("currency", inCurrency, elem);
		addChildTextElement("customer", inBizu.getBzuId(), elem);
		addChildTextElement("customerBizRole", inBizu.getBzuRole().getKey(), elem);

		Element itemsElement = new Element("paymentItems", XmlUtil.ARGO_NAMESPACE);
		Element itemElement = new Element("paymentItem", XmlUtil.ARGO_NAMESPACE);
		addChildTextElement("invoiceDraftId", inDraftId, itemElement);
		String paymentItemAmount = inAmount.toString();
		// The request-level amount stays inAmount. The payment item carries the invoice total when
		// one is given and it differs. Example: an amount of 50.0 with a total of 80.0 sends 50.0
		// at request level and 80.0 on the item. Double.equals compares exact values.
		if (inInvoiceTotal != null && !inAmount.equals(inInvoiceTotal)) {
			paymentItemAmount = inInvoiceTotal.toString();
		}
		addChildTextElement("amount", paymentItemAmount, itemElement);
		itemsElement.addContent(itemElement);

		elem.addContent(itemsElement);
		rootElem.addContent(elem);
		return rootElem;
	}

	/**
	 * Returns service request to the Billing system to generate invoice.
	 * The parameters are taken from the: equipment and complex reference entities.
	 *
	 * @param inUfv                 - unit to be used for invoice generation
	 * @param inPaidThruDate        - paid thru date override
	 * @param inInvoiceClass        - invoice class to be requested
	 * @param inPayee               - customer object of the invoice
	 * @param inContractCustomer    - information about customer's contract
	 * @param inCurrencyId          - currency to be requested on invoice
	 * @param inContractEffectiveDate - effective date of contract
	 * @param inInvoiceQueryAction	-invoice query action to be requested on invoice
	 * @return XMLElement            - query invoice service request
	 */
	public Element buildGetInvoiceForUnitElement(UnitFacilityVisit inUfv,
	                                             Date inPaidThruDate,
	                                             String inInvoiceClass,
	                                             ScopedBizUnit inPayee,
	                                             ScopedBizUnit inContractCustomer,
	                                             String inCurrencyId,
	                                             Date inContractEffectiveDate,
	                                             String inInvoiceQueryAction) {
		UnitCategoryEnum categoryEnum = inUfv.getUfvUnit().getUnitCategory();
		Element rootElem = new Element("billing", XmlUtil.ARGO_NAMESPACE);
		Element elem = new Element("generate-invoice-request", XmlUtil.ARGO_NAMESPACE);
		rootElem.addContent(elem);

		addChildTextElement("requester", "QUERY_CHARGES", elem);
		addChildTextElement("action", inInvoiceQueryAction, elem);
		addChildTextElement("invoiceClass", inInvoiceClass, elem);
		addChildTextElement("invoiceClass", inInvoiceClass, elem);
		addChildTextElement("category", categoryEnum.getKey(), elem);

		addChildTextElement("freightKind", inUfv.getUfvUnit().getUnitFreightKind().getKey(), elem);
		String lineOperatorId = inUfv.getUfvUnit().getUnitLineOperator().getBzuId();
		addChildTextElement("lineOperatorId", lineOperatorId, elem);
		// A missing payee or contract customer still sends the id and role elements, left empty.
		String payeeCustId = inPayee != null ? inPayee.getBzuId() : "";
		addChildTextElement("payeeCustomerId", payeeCustId, elem);
		String payeeRole = inPayee != null ? inPayee.getBzuRole().getKey() : "";
		addChildTextElement("payeeCustomerBizRole", payeeRole, elem);

		String contractCustId = inContractCustomer != null ? inContractCustomer.getBzuId() : "";
		addChildTextElement("contractCustomerId", contractCustId, elem);
		String contractRole = inContractCustomer != null ? inContractCustomer.getBzuRole().getKey() : "";
		addChildTextElement("contractCustomerBizRole", contractRole, elem);
		addChildTextElement("currencyId", inCurrencyId, elem);

		String effectiveDateStr = "";
		if (inContractEffectiveDate != null) {
			effectiveDateStr = BillingWsApiConsts.DATE_FORMAT.format(inContractEffectiveDate);
		}
		addChildTextElement("contractEffectiveDate", effectiveDateStr, elem);

		Element paramsElem = new Element("invoiceParameters", XmlUtil.ARGO_NAMESPACE);
		Element paramElem = new Element("invoiceParameter", XmlUtil.ARGO_NAMESPACE);
		addChildTextElement("EquipmentId", inUfv.getUfvUnit().getUnitId(), paramElem);
		// PaidThruDay is sent only when an override is given.
		if (inPaidThruDate != null) {
			String ptdStr = BillingWsApiConsts.DATE_FORMAT.format(inPaidThruDate);
			addChildTextElement("PaidThruDay", ptdStr, paramElem);
		}
		// The visit must have a gkey. The billing side receives both the equipment id and the
		// visit gkey.
		addChildTextElement("UnitFacilityVisitGkey", inUfv.getUfvGkey().toString(), paramElem);
		paramsElem.addContent(paramElem);
		elem.addContent(paramsElem);
		return rootElem;
	}

	/**
	 * Wrapps the request to delete the invoice by the invoice draft number.
	 *
	 * call the Billing Webservice to delete the invoice draft
	 *
	 * @param inInvoiceDraftNbr draft invoice number
	 * @return return true if webservice succesful
	 * @throws BizViolation BizFailure will contain the webservice error message (if any)
	 */
	public boolean deleteInvoice(String inInvoiceDraftNbr) throws BizViolation {
		try {
			ArgoServicePort port = getWsStub();
			ScopeCoordinateIdsWsType scopeCoordinates = getScopeCoordenatesForWs();

			// build delete invoice request element
			Element rootElem = new Element("billing", XmlUtil.ARGO_NAMESPACE);
			Element elem = new Element("delete-draft-invoice-request", XmlUtil.ARGO_NAMESPACE);
			addChildTextElement("drftInvoiceNbr", inInvoiceDraftNbr, elem);
			rootElem.addContent(elem);
			// issue request
			GenericInvokeResponseWsType invokeResponseWsType = port.genericInvoke(scopeCoordinates, XmlUtil.toString(rootElem, false));
			ResponseType response = invokeResponseWsType.getCommonResponse();
			QueryResultType[] queryResultTypes = response.getQueryResults();

			// handle any service errors
			if (queryResultTypes == null || queryResultTypes.length != 1) {
				if (response.getMessageCollector() != null && response.getMessageCollector().getMessages().length > 0) {
					MessageType type = response.getMessageCollector().getMessages(0);
					String message = type.getMessage();
					throw BizFailure.create("Error from Billing Webservice - " + message);
				} else {
					throw BizFailure.create(ArgoPropertyKeys.BILLING_WEBSERVICE_SERVICES_URL, null, null);
				}
			}

			// the result content is not used
			queryResultTypes[0].getResult();
			return true;
		} catch (ServiceException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR, e, null);
		} catch (RemoteException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR, e, null);
		}
	}

	/**
	 * Delete the list of invoice items
	 *
	 * @param inInvoiceDraftNbr draft invoice number
	 * @param inItemGkeys the list of invoice items Gkeys to delete
	 * @return the remaining invoice updated
	 * @throws BizViolation if problem occurs
	 */
	public EdiInvoice deleteInvoiceItems(String inInvoiceDraftNbr, Object[] inItemGkeys) throws BizViolation {

		try {
			ArgoServicePort port = getWsStub();
			ScopeCoordinateIdsWsType scopeCoordinates = getScopeCoordenatesForWs();

			// build delete invoice request element
			Element rootElem = new Element("billing", XmlUtil.ARGO_NAMESPACE);
			// The request name is the same as in deleteInvoice. The invoiceItemGkeys list is what
			// differs, and the reply is the invoice that remains.
			Element elem = new Element("delete-draft-invoice-request", XmlUtil.ARGO_NAMESPACE);
			addChildTextElement("drftInvoiceNbr", inInvoiceDraftNbr, elem);
			Element gkeysElement = new Element("invoiceItemGkeys", XmlUtil.ARGO_NAMESPACE);
			// Every entry must be a String, or the cast fails. An empty array sends an empty
			// invoiceItemGkeys element.
			for(Object gKey : inItemGkeys){
				String gKeyStr = (String)gKey;
				addChildTextElement("invoiceItemGkey", gKeyStr, gkeysElement);
			}
			elem.addContent(gkeysElement);
			rootElem.addContent(elem);
			// issue request
			GenericInvokeResponseWsType invokeResponseWsType = port.genericInvoke(scopeCoordinates, XmlUtil.toString(rootElem, false));
			ResponseType response = invokeResponseWsType.getCommonResponse();
			QueryResultType[] queryResultTypes = response.getQueryResults();

			// handle any service errors
			if(queryResultTypes == null || queryResultTypes.length != 1){
				if(response.getMessageCollector()!= null && response.getMessageCollector().getMessages(0) != null){
					MessageType type = response.getMessageCollector().getMessages(0);
					String message = type.getMessage();
					throw BizFailure.create("Error from Billing Webservice - " + message);
				} else{
					throw BizFailure.create(ArgoPropertyKeys.BILLING_WEBSERVICE_SERVICES_URL,null,null);
				}
			}

			// unpack the correct invoice and return it back to the caller
			String responseString = queryResultTypes[0].getResult();
			BillingTransactionsDocument billingTransactionsDocument = BillingTransactionsDocument.Factory.parse(responseString);
			BillingTransactionsDocument.BillingTransactions transactions = billingTransactionsDocument.getBillingTransactions();
			List<BillingTransactionDocument.BillingTransaction> transactionList = transactions.getBillingTransactionList();
			BillingTransactionDocument.BillingTransaction billingTransaction = transactionList.get(0);
			List<EdiInvoice> list = billingTransaction.getInvoiceList();
			if (list.isEmpty()) {
				throw BizFailure.create(InventoryPropertyKeys.NO_INVOICE_RETRIEVED, null, null);
			} else if (list.size() > 1) {
				throw BizFailure.create(InventoryPropertyKeys.MULTIPLE_INVOICES_RETURNED, null, list.size());
			}
			return list.get(0);

		} catch (ServiceException e) {
            throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR, e, null);
		} catch (RemoteException e) {
            throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR, e, null);
		} catch (IOException e) {
            throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_XML_ERROR, e, null);
		} catch (XmlException e) {
            throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_XML_ERROR, e, null);
		}
	}

	/**
	 * Finalize an invoice.
	 *
	 * @param inInvoiceDraftNbr draft invoice number to finalize
	 * @param inFinalizeDate date to set on finalized invoice (delivery date)
	 * @return finalized invoice number
	 * @throws BizViolation if problem occurs
	 */
	public String finalizeInvoice(String inInvoiceDraftNbr, Date inFinalizeDate) throws BizViolation {
		try {
			ArgoServicePort port = getWsStub();
			ScopeCoordinateIdsWsType scopeCoordinates = getScopeCoordenatesForWs();

			// build finalize invoice request element
			Element rootElem = new Element("billing", XmlUtil.ARGO_NAMESPACE);
			Element elem = new Element("finalize-invoice-request", XmlUtil.ARGO_NAMESPACE);
			addChildTextElement("drftInvoiceNbr", inInvoiceDraftNbr, elem);
			// A null finalize date means the current time.
			if (inFinalizeDate == null) {
				inFinalizeDate = new Date();
			}
			String finalizeDate = BillingWsApiConsts.DATE_FORMAT.format(inFinalizeDate);
			addChildTextElement("finalizeDate", finalizeDate, elem);
			rootElem.addContent(elem);
			// issue request
			GenericInvokeResponseWsType invokeResponseWsType = port.genericInvoke(scopeCoordinates, XmlUtil.toString(rootElem, false));
			ResponseType response = invokeResponseWsType.getCommonResponse();
			QueryResultType[] queryResultTypes = response.getQueryResults();

			// handle any service errors
			if (queryResultTypes == null || queryResultTypes.length != 1) {
				if (response.getMessageCollector() != null && response.getMessageCollector().getMessages().length > 0) {
					MessageType type = response.getMessageCollector().getMessages(0);
					String message = type.getMessage();
					throw BizFailure.create("Error from Billing Webservice - " + message);
				} else {
					throw BizFailure.create(ArgoPropertyKeys.BILLING_WEBSERVICE_SERVICES_URL, null, null);
				}
			}

			// parse the response
			String responseString = queryResultTypes[0].getResult();
			Document responseDoc = XmlUtil.parse(responseString);
			Element responseRoot = responseDoc.getRootElement();

			// getChild with no namespace means the reply root must have an unqualified
			// invoice-final-nbr child. Its text is trimmed before it is returned.
			Element eFinalNbr = responseRoot.getChild("invoice-final-nbr");
			return eFinalNbr.getText().trim();
		} catch (ServiceException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR, e, null);
		} catch (RemoteException e) {
			throw BizFailure.create(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR, e, null);
		}
	}

	private ScopeCoordinateIdsWsType getScopeCoordenatesForWs(){
		ScopeCoordinateIdsWsType scopeCoordinates = new ScopeCoordinateIdsWsType();
		ContextHelper.getThreadUserContext();
		// Each coordinate is null when the thread context has no operator, complex, facility or
		// yard.
		scopeCoordinates.setOperatorId(ContextHelper.getThreadOperator() != null ? ContextHelper.getThreadOperator().getId() : null);
		scopeCoordinates.setComplexId(ContextHelper.getThreadComplex() != null ? ContextHelper.getThreadComplex().getCpxId() : null);
		scopeCoordinates.setFacilityId(ContextHelper.getThreadFacility() != null ? ContextHelper.getThreadFacility().getFcyId() : null);
		scopeCoordinates.setYardId(ContextHelper.getThreadYard() != null ? ContextHelper.getThreadYard().getYrdId() : null);
		return scopeCoordinates;
	}

	/**
	 * A new locator and stub are built on each call, and the URL and credentials are read from
	 * configuration each time, so configuration changes apply on the next call.
	 */
	private ArgoServicePort getWsStub() throws ServiceException {
		ArgoServiceLocator locator = new ArgoServiceLocator();
		ArgoServicePort port = locator.getArgoServicePort(ConfigurationProperties.getBillingServiceURL());
		Stub stub = (Stub) port;
		stub._setProperty(Stub.USERNAME_PROPERTY, ConfigurationProperties.getBillingWebServiceUserId());
		stub._setProperty(Stub.PASSWORD_PROPERTY, ConfigurationProperties.getBillingWebServicePassWord());
		return port;
	}

	/**
	 * Every child gets the Argo namespace and is appended, so the element order in a request
	 * follows the call order.
	 */
	private void addChildTextElement(String inElementName, String inElementText, Element inParentElement) {
		Element childElement = new Element(inElementName, XmlUtil.ARGO_NAMESPACE);
		Text childText = new Text(inElementText);
		childElement.addContent(childText);
		inParentElement.addContent(childElement);
	}

	private String getChildText(Element inElement, String inChildTagName) {
		Element child = inElement.getChild(inChildTagName, XmlUtil.ARGO_NAMESPACE);
		return XmlUtil.getText(child);
	}

	/**
	 * Returns true if this UFV is owed storage payment at the present time.
	 *
	 * @param inUfv The UFV being stored.
	 * @return true if payment is owed
	 */
	public boolean isStorageOwed(UnitFacilityVisit inUfv, String inChargeFor) {
		// The current time comes from TimeUtils, while validateIsStorageOwed uses
		// ArgoUtils.timeNow.
		return isStorageOwed(inUfv, new Date(TimeUtils.getCurrentTimeMillis()), inChargeFor);
	}

	/**
	 * Returns true if this UFV is owed storage payment at the given time. Status of the unit do not matter.
	 *
	 * @param inUfv The UFV being stored.
	 * @return true if payment is owed
	 */
	public boolean isStorageOwed(UnitFacilityVisit inUfv, Date inPickupDate) {
		return isStorageOwed(inUfv, inPickupDate, STORAGE);
	}

	/**
	 * Returns true if this UFV is owed payment for the given charge type at the given time. Status of the unit do not matter.
	 *
	 * @param inUfv The UFV being stored.
	 * @return true if payment is owed
	 */
	public boolean isStorageOwed(UnitFacilityVisit inUfv, Date inPickupDate, String inChargeFor) {
		UnitStorageCalculation results = calculateStorage(inUfv, inPickupDate, null, inChargeFor);
		// Only days owed count here. Unlike validateIsStorageOwed, no manual last free day or
		// guarantee day is examined.
		return results.getDaysOwed() > 0;
	}

	/**
	 * Returns the number of days of unpaid storage this container has spent in this facility.
	 *
	 * @param inUfv UFV to be checked for days owing.
	 * @return The number of days.
	 */
	public int getStorageDaysOwed(UnitFacilityVisit inUfv, String inChargeFor) {
		UnitStorageCalculation results = calculateStorage(inUfv, inChargeFor);
		return results.getDaysOwed();
	}

	/**
	 * Returns the storage calculation for a container at a certain time
	 * and with certain container parameters. The ufv is not adjusted, but
	 * a usc is returned containing that storage information.
	 *
	 * @param inUfv                 UFV to be checked for days owed
	 * @param inProposedPaidThruDay Paid-Thru-Day to use in storage calculation.
	 * @param inProposedStartDate   Start date for calculation if manual free time is used.
	 * @param inChargeFor           Charge for storage, power or line storage
	 * @return The storage calculation.
	 */
	public UnitStorageCalculation getStorageDaysCalculation(
			UnitFacilityVisit inUfv,
			Date inProposedPaidThruDay,
			Date inProposedStartDate,
			String inChargeFor) {
		// This overload treats the guarantee as not chargeable.
		return getStorageDaysCalculation(inUfv,
		                                 inProposedPaidThruDay,
		                                 inProposedStartDate,
		                                 inChargeFor,
		                                 false);
	}


	/**
	 * Returns the storage calculation for a container at a certain time
	 * and with certain container parameters. The ufv is not adjusted, but
	 * a usc is returned containing that storage information.
	 *
	 * @param inUfv                 UFV to be checked for days owed
	 * @param inProposedPaidThruDay Paid-Thru-Day to use in storage calculation.
	 * @param inProposedStartDate   Start date for calculation if manual free time is used.
	 * @param inChargeFor           Charge for storage, power or line storage
	 * @return The storage calculation.
	 */
	public UnitStorageCalculation getStorageDaysCalculation(
			UnitFacilityVisit inUfv,
			Date inProposedPaidThruDay,
			Date inProposedStartDate,
			String inChargeFor,
			boolean inIsGuaranteeChargeable) {
		UnitStorageCalculation usc = calculateStorage(inUfv,
		                                              inProposedPaidThruDay,
		                                              inProposedStartDate,
		                                              inChargeFor,
		                                              inIsGuaranteeChargeable);
		return usc;
	}

	/**
	 * Returns the number of free days actually allowed for the ufv.
	 *
	 * @param inUfv The UFV to count days for.
	 * @return The days.
	 */
	public int getFreeDays(UnitFacilityVisit inUfv, String inChargeFor) {
		UnitStorageCalculation results = calculateStorage(inUfv, inChargeFor);
		return results.getFreeDaysAllowed();
	}

	/**
	 * Returns the lastest day on which the ufv could have been picked up without being owed storage.
	 *
	 * @param inUfv UFV to have LFD checked.
	 * @return The date.
	 */
	public Date getLastFreeDay(UnitFacilityVisit inUfv, String inChargeFor) {
		UnitStorageCalculation results = calculateStorage(inUfv, inChargeFor);
		return results.getLastFreeDay();
	}

	/**
	 * Returns the earliest day on which the ufvs free storage started.
	 *
	 * @param inUfv UFV to have LFD checked.
	 * @return The date.
	 */
	public Date getFirstFreeDay(UnitFacilityVisit inUfv, String inChargeFor) {
		UnitStorageCalculation results = calculateStorage(inUfv, inChargeFor);
		return results.getCalculationStartTime();
	}

	public String getLastFreeDayAsStringForUi(UnitFacilityVisit inUfv, String inChargeFor) {
		TimeZone tz = ContextHelper.getThreadUserTimezone();
		Date manualDate = null;
		// A manual date for the charge type takes precedence. An unrecognised charge type falls
		// through to the calculation.
		if (STORAGE.equals(inChargeFor)) {
			manualDate = inUfv.getUfvLastFreeDay();
		} else if (POWER.equals(inChargeFor)) {
			manualDate = inUfv.getUfvPowerLastFreeDay();
		} else if (LINE_STORAGE.equals(inChargeFor)) {
			manualDate = inUfv.getUfvLineLastFreeDay();
		}

		String result;
		if (manualDate != null) {
			// The trailing '!' marks a manually set date, as against a calculated one.
			result = ContextHelper.formatDate(manualDate, tz) + '!';
		} else {
			UnitStorageCalculation usc = calculateStorage(inUfv, inChargeFor);
			Date calcDate = usc.getLastFreeDay();
			if (calcDate == null) {
				// A positive rule table key means a rule was found but gave no last free day.
				// Otherwise no rule applied.
				if (usc.getStorageRuleTableKey() > 0)
					result = "--no time";
				else
					result = "--no rule";
			} else
				result = ContextHelper.formatDate(calcDate, tz);
		}

		return result;
	}

	/**
	 * Returns true if this UFV is paid for the storage time spent so far, on or after current date.
	 *
	 * @param inUfv The UFV being stored.
	 * @return true if storage is paid
	 */
	public boolean isStoragePaid(UnitFacilityVisit inUfv) {
		return isStoragePaid(inUfv, STORAGE);
	}

	/**
	 * Return false if the action of creating the debt for a container or booking of that container to a debt
	 * for the given customer will exceed its credit limit.
	 */
	public boolean isPerContainerCreditLimitValid(ScopedBizUnit inScopedBizUnit, Double inAmount,
	                                              Serializable inExtractGkey,
	                                              BillingExtractEntityEnum inExtractEntityEnum,
	                                              Serializable inGnteGkey,
	                                              MutableDouble inOutTotalAmount) throws BizViolation {
		DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_GKEY, inExtractGkey));
		// At most one CUE is expected per extract gkey. If none is found, a BizViolation is raised
		// before any credit check.
		ChargeableUnitEvent cue = (ChargeableUnitEvent) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
		if (cue == null) {
			throw BizViolation.create(ArgoPropertyKeys.BILLING_CUE_NOT_FOUND_FOR_THE_REQUESTED_GKEY, null, inExtractGkey);
		}
		Long ufvGkey = cue.getBexuUfvGkey();
		return isPerContainerCreditLimitValidForUfv(inScopedBizUnit, inAmount, ufvGkey, inGnteGkey, inOutTotalAmount);
	}

	/**
	 * Per-unit credit check for a visit gkey. It throws when the customer is null, or when a
	 * positive limit applies and the visit gkey is null.
	 */
	public boolean isPerContainerCreditLimitValidForUfv(ScopedBizUnit inScopedBizUnit, Double inAmount,
														Serializable inUfvGkey,
														Serializable inGnteGkey,
														MutableDouble inOutTotalAmount) throws BizViolation {
		if (inScopedBizUnit == null) {
			throw BizViolation.create(ArgoPropertyKeys.BILLING_GUARANTEE_CUSOTMER_NOT_BE_NULL, null);
		}
		// The outcome depends on credit status. No status gives false and any status but OAC gives
		// true. OAC with a null or zero per-unit limit gives true. Only a positive limit leads to
		// the sum check below; a negative limit gives false.
		CreditStatusEnum creditStatus = inScopedBizUnit.getBzuCreditStatus();
		if (creditStatus == null) {
			return false;
		}
		//  For the credit status OAC, we need to compare the per unit limit.
		if (CreditStatusEnum.OAC.equals(creditStatus)) {
			if (inScopedBizUnit.getBzuPerUnitGuaranteeLimit() == null || inScopedBizUnit.getBzuPerUnitGuaranteeLimit().doubleValue() == 0) {
				return true;
			}

			if (inScopedBizUnit.getBzuPerUnitGuaranteeLimit() > 0d) {
				if (inUfvGkey == null) {
					throw BizViolation.create(ArgoPropertyKeys.BILLING_UFV_GKEY_MUST_NOT_BE_NULL, null, " validating per container credit limit");
				}
				// The query is limited to the visit's CUEs whose status is in
				// QUEUED_DRAFT_PARTIAL. inGnteGkey is handed on to the guarantee sum.
				DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
						.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, inUfvGkey))
						.addDqPredicate(QUEUED_DRAFT_PARTIAL);
				List cueList = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
				if (cueList != null) {
					Double gnteAmountSum = Guarantee.getSumOfGuaranteeAmountForCUEs(cueList, BillingExtractEntityEnum.INV, inScopedBizUnit, inGnteGkey);
					if (null != gnteAmountSum) {
						// The required limit is this amount plus the guarantees already held on
						// the visit's matching CUEs. Example: with a limit of 500 and existing
						// guarantees of 300, an amount of 150 gives 450 and passes, while 250
						// gives 550 and fails. inAmount must be non-null for the unboxing.
						Double requiredLimit = inAmount + gnteAmountSum;
						// The amount is added to whatever the caller already holds rather than
						// replacing it, and only when the guarantee sum is non-null. The caller
						// sees the total even when the check then fails.
						inOutTotalAmount.add(requiredLimit);
						if (requiredLimit <= inScopedBizUnit.getBzuPerUnitGuaranteeLimit()) {
							return true;
						}
					}
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns the first free day rule start day for the ufv storage or power or line storage
	 *
	 * @param inUfv         UFV to compute for. This has to be a non-null object
	 * @param inChargeFor  The charge type. One of STORAGE, POWER or LINE_STORAGE
	 * @return The rule start time
	 */
	@Nullable
	public Date getRuleStartTimeFor(UnitFacilityVisit inUfv, String inChargeFor) {
		Date startTime = null;
		UnitStorageCalculation usc = calculateStorage(inUfv, inChargeFor);
		if (usc != null) {
			startTime = usc.getCalculationStartTime();
		}
		return startTime;
	}

	/**
	 * Returns the configured rule end time for the ufv storage or power or line storage
	 *
	 * @param inUfv         UFV to compute for. This has to be a non-null object
	 * @param inChargeFor  The charge type. One of STORAGE, POWER or LINE_STORAGE
	 * @return Configured rule end time
	 */
	@Nullable
	public Date getRuleEndTimeFor(UnitFacilityVisit inUfv, String inChargeFor) {
		Date endTime = null;
		UnitStorageCalculation usc = calculateStorage(inUfv, inChargeFor);
		if (usc != null) {
			endTime = usc.getConfiguredEndTime();
		}
		return endTime;
	}

	/**
	 * Returns true if this UFV is paid for the storage time spent so far, on or after current date.
	 *
	 * @param inUfv The UFV being stored.
	 * @return true if storage is paid
	 */
	public boolean isStoragePaid(UnitFacilityVisit inUfv, String inChargeFor) {
		UnitStorageCalculation usc = calculateStorage(inUfv, inChargeFor);

		// A visit counts as paid only when a last free day was calculated and no days are owed. No
		// last free day gives false, even with zero days owed.
		return ((usc.getLastFreeDay() != null) && (usc.getDaysOwed() == 0));

	}


	/**
	 * Post initializer: finds or creates the exempt and gratis calendar event types.
	 */
	public void postInitialize(ListableBeanFactory inBeanFactory) {
		// Logs whether transaction parameters are bound, before and after the work.
		LOGGER.info("postInitialize: Initializing the Services Module, parms bound=" +
		            TransactionParms.isBound());

		// The work runs under the system user context in its own transaction, so the event types
		// are written independently of any calling user.
		final PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Slot 0 of each shared array is written here, and every later storage calculation
				// reads it. The event type is looked up or created under the name given.
				_exemptTypes[0]		= ArgoCalendarEventType.findOrCreateArgoCalendarEventType("EXEMPT_DAY");
				_gratisTypes[0]		= ArgoCalendarEventType.findOrCreateArgoCalendarEventType("GRATIS_DAY");
			}
		});
		LOGGER.info("postInitialize: Done, parms bound=" +
		            TransactionParms.isBound());
	}

	@SuppressWarnings("UnusedDeclaration")
    private void purgeFalseStart(String inTypeId) {
		ArgoCalendarEventType type = ArgoCalendarEventType.findByName(inTypeId);
		if (type != null) {

			DomainQuery domainQuery = QueryUtils.createDomainQuery(
					"ArgoCalendarEvent").addDqPredicate(
					PredicateFactory.eq(
							ArgoCalendarField.ARGOCALEVT_EVENT_TYPE,
							type.getArgocalevttypeGkey()));

			List events = HibernateApi.getInstance().findEntitiesByDomainQuery(domainQuery);
			LOGGER.info("purging " + events.size() + " events of type: " + type);
			for (Object event : events) {
				HibernateApi.getInstance().delete(event);
			}
			HibernateApi.getInstance().delete(type);
		}

	}

	/**
	 * The defaults are no proposed paid-thru day and no proposed start date.
	 */
	private UnitStorageCalculation calculateStorage(UnitFacilityVisit inUfv, String inChargeFor) {
		return calculateStorage(inUfv, null, null, inChargeFor);
	}

	private UnitStorageCalculation calculateStorage(UnitFacilityVisit inUfv,
	                                                Date inProposedPaidThruDay,
	                                                Date inProposedStartDate,
	                                                String inChargeFor) {
		// The guarantee is treated as not chargeable unless a caller asks for it.
		return calculateStorage(inUfv,
		                        inProposedPaidThruDay,
		                        inProposedStartDate,
		                        inChargeFor,
		                        false);
	}

	private UnitStorageCalculation calculateStorage(UnitFacilityVisit inUfv,
	                                                Date inProposedPaidThruDay,
	                                                Date inProposedStartDate,
	                                                String inChargeFor,
	                                                boolean inIsGuaranteeChargeable) {
		// The shared exempt and gratis arrays are passed on; their single entries are set only
		// once postInitialize has run.
		return UnitStorageCalculation.calculateStorage(inUfv,
		                                               _exemptTypes,
		                                               _gratisTypes,
		                                               inProposedPaidThruDay,
		                                               inProposedStartDate,
		                                               inChargeFor,
		                                               inIsGuaranteeChargeable);
	}

	/**
	 * Returns null for any charge type other than the three known ones.
	 */
	private Date getUfvLastFreeDay(UnitFacilityVisit inUfv, String inChargeFor) {
		Date ufvLastFreeDay = null;
		if (STORAGE.equals(inChargeFor)) {
			ufvLastFreeDay = inUfv.getUfvLastFreeDay();
		} else if (LINE_STORAGE.equals(inChargeFor)) {
			ufvLastFreeDay = inUfv.getUfvLineLastFreeDay();
		} else if (POWER.equals(inChargeFor)) {
			ufvLastFreeDay = inUfv.getUfvPowerLastFreeDay();
		}
		return ufvLastFreeDay;
	}

    @SuppressWarnings({"unchecked"})
	public Date findPaidThruDayForComplex(Serializable inUnitGkey, String inChargeFor) {

		MetafieldId mfdId = null;
		Date ptd = null;
		// create domain query
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_GKEY, inUnitGkey));
		if (LINE_STORAGE.equals(inChargeFor)) {
			mfdId = InventoryField.UFV_LINE_PAID_THRU_DAY;
			dq = dq.addDqField(mfdId);
		} else if (POWER.equals(inChargeFor)) {
			mfdId = InventoryField.UFV_POWER_PAID_THRU_DAY;
			dq = dq.addDqField(mfdId);
		} else {
			mfdId = InventoryField.UFV_PAID_THRU_DAY;
			dq = dq.addDqField(mfdId);
		}

		// Scoping is turned off so that visits of the unit at every facility are read, not just
		// those in the current scope.
		dq.setScopingEnabled(Boolean.FALSE);

		QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
		// This keeps the latest non-null paid-thru day among all visits. Example: visits holding
		// null, the 5th and the 9th give the 9th. No rows, or only nulls, give null. A null first
		// row is replaced by the next value.
		for (int i = 0; i < result.getTotalResultCount(); i++) {
			Date cuePtd = (Date) result.getValue(i, mfdId);
			if (ptd == null) {
				ptd = cuePtd;
			} else if ((cuePtd != null) && (cuePtd.after(ptd))) {
				ptd = cuePtd;
			}
		}
		return ptd;
	}


	/**
	 * Returns null for an unrecognised charge type, which the callers treat as no guarantee.
	 */
	private Date getGuaranteeThruDay(UnitStorageCalculation inUsc, String inChargeFor) {
		Date gtd = null;
		if (STORAGE.equals(inChargeFor)) {
			gtd = inUsc.getGuaranteeThruDay();
		} else if (POWER.equals(inChargeFor)) {
			gtd = inUsc.getPowerGuaranteeThruDay();
		} else if (LINE_STORAGE.equals(inChargeFor)) {
			gtd = inUsc.getLineGuaranteeThruDay();
		}
		return gtd;
	}

	/**
	 * These are the charge type keys. Callers pass one of them as inChargeFor, and they are
	 * matched with equals.
	 */
	static final String POWER = "POWER";
	static final String STORAGE = "STORAGE";
	static final String LINE_STORAGE = "LINE_STORAGE";

	/**
	 * Single-slot arrays let the field reference stay final while postInitialize fills slot 0
	 * later. calculateStorage passes the array itself, so a calculation run before postInitialize
	 * sees a null entry.
	 */
	private final ArgoCalendarEventType[]    _exemptTypes = new ArgoCalendarEventType[1];
	private final ArgoCalendarEventType[]    _gratisTypes = new ArgoCalendarEventType[1];
	/**
	 * This status filter is used in the per-unit credit check to choose the CUEs whose guarantees
	 * are summed.
	 */
	private static Junction QUEUED_DRAFT_PARTIAL = PredicateFactory.disjunction()
			.add(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS, "DRAFT"))
			.add(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS, "GUARANTEED"))
			.add(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS, "PARTIAL"))
			.add(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS, "QUEUED"));
}
