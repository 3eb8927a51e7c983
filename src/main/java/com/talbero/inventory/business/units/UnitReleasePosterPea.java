/*
 * Posts one inbound release EDI transaction onto the unit inventory. It finds or creates the units
 * the message names, applies holds or permissions taken from release maps matched by EDI code, and
 * updates guarantee, trucking company, line operator, PIN, import delivery order, routing and flex
 * fields. postToDomainModel is the entry point. A cancel message ("D") goes through releaseUnits
 * and may delete an emptied import delivery order; a replace message ("X") first detaches units no
 * longer named through processReplace; every path other than cancel ends in postRelease. Most
 * problems are gathered on the shared EdiPostingContext and thrown together by
 * throwIfAnyViolations at fixed checkpoints, so the order of those checkpoints decides how much is
 * posted before a failure.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiCode;
import com.talbero.argo.EdiFlexFields;
import com.talbero.argo.EdiIdoFlexFields;
import com.talbero.argo.EdiImportDeliveryOrder;
import com.talbero.argo.EdiReleaseIdentifier;
import com.talbero.argo.EdiStorageGuarantee;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.Port;
import com.talbero.argo.ReleaseTransactionDocument;
import com.talbero.argo.ReleaseTransactionsDocument;
import com.talbero.argo.ShippingLine;
import com.talbero.argo.TruckingCompany;
import com.talbero.argo.business.api.ArgoEdiFacade;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.EdiPoster;
import com.talbero.argo.business.api.Guardian;
import com.talbero.argo.business.api.IFlagType;
import com.talbero.argo.business.api.IReleaseMap;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EdiReleaseMapCarrierMatchEnum;
import com.talbero.argo.business.atoms.EdiReleaseMapUnitMatchEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.DateUtil;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;
import org.jetbrains.annotations.Nullable;

/**
 * Posts release messages.
 *
 */
public class UnitReleasePosterPea extends BaseUnitEdiPosterPea implements EdiPoster {
    /**
     * Guardian kinds that processReleases derives from a release map's carrier match and passes to
     * findGuardian. NONE applies the flag without a guardian, VISIT looks up a carrier visit and
     * uses its cvd, and VEHICLE looks up a vessel by its encoding.
     */
    public static final int GUARDIAN_IS_NONE = 0;
    public static final int GUARDIAN_IS_VISIT = 1;
    public static final int GUARDIAN_IS_VEHICLE = 2;

    /**
     * Values of the message's IDO action. Only RESET is tested here, in postIDOAction, where it
     * strips other units from an existing import delivery order unless the message is a replace.
     */
    public static final String IDO_ACTION_RESET = "RESET";
    public static final String IDO_ACTION_ADD = "ADD";

    /**
     * Message function codes compared against the transaction's msg function. postToDomainModel
     * and processReleases compare with equals, but postIDOAction uses equalsIgnoreCase, so a
     * lowercase "x" counts as a replace only there.
     */
    protected static final String MSG_FUNCTION_REPLACE = "X";
    protected static final String MSG_FUNCTION_CANCEL = "D";

    private static final Logger LOGGER = Logger.getLogger(UnitReleasePosterPea.class);

    /**
     * Runs only when RLS_VALIDATE_UNIT_IN_YARD is configured true. It throws FULL_ID_FOUND_NONE
     * when no active unit exists, otherwise UNIT_IS_NOT_IN_THE_YARD unless the current position's
     * loc type is YARD. The position is read without a null check, so the unit must have a current
     * position.
     */
    private static void validateInYard(Unit inUnit, String inCtrNbr) throws BizViolation {
        if (inUnit == null) {
            throw BizViolation.create(InventoryPropertyKeys.FULL_ID_FOUND_NONE, null, inCtrNbr);
        }

        LocPosition pos = inUnit.findCurrentPosition();
        LocTypeEnum locType = pos.getPosLocType();
        if (!LocTypeEnum.YARD.equals(locType)) {
            throw BizViolation.create(InventoryPropertyKeys.UNIT_IS_NOT_IN_THE_YARD, null, inCtrNbr);
        }
    }

    /**
     * A unit with no line operator passes. The line check in getUnitReleaseIdentifierEdiCodePairs
     * therefore rejects only units whose existing line differs from the message line.
     */
    private static boolean isLineValidForRelease(ScopedBizUnit inLine, Unit inUnit) {
        // If unit doesn't have a line then just accept it.
        ScopedBizUnit line = inUnit.getUnitLineOperator();
        if (line != null) {
            return line.equals(inLine);
        }
        return true;
    }

    /**
     * A null EDI category matches any unit. An IMPORT or EXPORT message also matches a TRANSSHIP
     * unit, and a TRANSSHIP message matches only TRANSSHIP. Any other EDI category, such as
     * STORAGE, never matches. Example: an IMPORT message against an EXPORT unit gives false, so
     * findImportUnit discards that candidate.
     */
    private static boolean isCategoryTheSame(UnitCategoryEnum inUnitCategory, UnitCategoryEnum inEdiCategory) {
        boolean theSame = false;
        if (inEdiCategory == null) {
            theSame = true;
        } else if (UnitCategoryEnum.IMPORT.equals(inEdiCategory)) {
            if (UnitCategoryEnum.IMPORT.equals(inUnitCategory) || UnitCategoryEnum.TRANSSHIP.equals(inUnitCategory)) {
                theSame = true;
            }
        } else if (UnitCategoryEnum.EXPORT.equals(inEdiCategory)) {
            if (UnitCategoryEnum.EXPORT.equals(inUnitCategory) || UnitCategoryEnum.TRANSSHIP.equals(inUnitCategory)) {
                theSame = true;
            }
        } else if (UnitCategoryEnum.TRANSSHIP.equals(inEdiCategory) && UnitCategoryEnum.TRANSSHIP.equals(inUnitCategory)) {
            theSame = true;
        }
        return theSame;
    }

    /**
     * Returns true for null or a zero-length string. A whitespace-only string such as "  " returns
     * false here, unlike the trimming isEmpty override further down.
     */
    private static boolean assertNull(String inStr) {
        if (inStr == null || inStr.isEmpty()) {
            return true;
        }

        return false;
    }

    /*
     * Post guarantee information. Problems with the guarantee are recorded on the posting context as
     * violations or warnings instead of being thrown.
     */
    private static void postGuarantee(EdiPostingContext inEdiContext, Unit inUnit, EdiStorageGuarantee inEdiGuarantee) {
        // With no guarantee element or no date there is nothing to post, and no violation is
        // recorded.
        if ((inEdiGuarantee == null) || (inEdiGuarantee.getGuaranteeDate() == null)) {
            return;
        }

        // Same-day comparisons below use the thread user's time zone, not the facility time zone
        // set on the posting context.
        TimeZone timeZone = ContextHelper.getThreadUserTimezone();

        String unitId = inUnit.getUnitId();

        Date guaranteeDay;
        try {
            // An unparsable date becomes a violation and stops guarantee posting for this unit.
            // The caller still goes on with the rest of the unit's updates.
            guaranteeDay = DateUtil.dateStringToDate(inEdiGuarantee.getGuaranteeDate());
        } catch (ParseException e) {
            inEdiContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__GUARANTEE_DATE,
                                                          null,
                                                          unitId,
                                                          inEdiGuarantee.getGuaranteeDate()));
            return;
        }

        // Resolve new guarantee party
        String guarantorId = inEdiGuarantee.getGuarantorId();
        if (guarantorId == null) {
            inEdiContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__GUARANTOR_ID,
                                                      null,
                                                      unitId,
                                                      guarantorId));
            return;
        }
        String guarantorIdEncoding = inEdiGuarantee.getGuarantorIdEncoding();
        if (guarantorIdEncoding == null) {
            inEdiContext.addViolation(
              BizViolation.create(InventoryPropertyKeys.EDI__GUARANTOR_ENCODING,
                                  null,
                                  unitId,
                                  guarantorIdEncoding));
            return;
        }

        // The guarantor must resolve from its id and encoding in the line operator role. A party
        // known only in another role gives null and an unknown-guarantor violation.
        ScopedBizUnit guarantor = ScopedBizUnit.resolveScopedBizUnit(guarantorId, guarantorIdEncoding, BizRoleEnum.LINEOP);

        if (guarantor == null) {
            inEdiContext.addViolation(
              BizViolation.create(InventoryPropertyKeys.EDI__GUARANTOR_UNKNOWN,
                                  null,
                                  unitId,
                                  guarantorId,
                                  guarantorIdEncoding));
            return;
        }

        // Only a guarantor whose credit status is OAC is applied. A non-OAC guarantor is recorded
        // as a violation in the else branch.
        if (CreditStatusEnum.OAC.equals(guarantor.getBzuCreditStatus())) {

            // The active facility visit is used without a null check, so the unit needs an active
            // ufv whenever the guarantor is OAC.
            UnitFacilityVisit ufv = inUnit.getUnitActiveUfv();

            Date currentGtd = ufv.getUfvGuaranteeThruDay();
            // The guarantee only moves forward. A date on the same day as the current
            // guarantee-through day, or earlier, is refused with a warning. Example: current day
            // is the 10th; a message for the 10th or the 9th warns and returns; a message for the
            // 12th continues.
            if (currentGtd != null && (DateUtil.isSameDay(guaranteeDay, currentGtd, timeZone) || currentGtd.after(guaranteeDay))) {
                inEdiContext.addWarning(BizViolation.create(InventoryPropertyKeys.EDI__GUARANTEE_EARLIER,
                                                            null,
                                                            guaranteeDay,
                                                            currentGtd));
                return;
            }

            // Do not apply a guarantee later than the unit's out time unless it is the same day; cap it at the out time.
            Date outTime = ufv.getUfvTimeOut();
            // Example: out time on the 5th at 14:00 and a guarantee for the 8th gives a warning,
            // and the guarantee becomes the out time. A guarantee for the 5th at 23:00 is the same
            // day, so it is kept as sent.
            if (outTime != null && !DateUtil.isSameDay(guaranteeDay, outTime, timeZone) && guaranteeDay.after(outTime)) {
                inEdiContext.addWarning(
                  BizViolation.create(
                    InventoryPropertyKeys.EDI__GUARANTEE_AFTER_OUT_DATE,
                    null,
                    unitId,
                    guaranteeDay,
                    outTime));
                guaranteeDay = outTime;
            }

            // Guarantee day violations are downgraded to warnings.
            BizViolation bv = ufv.validateGuaranteeDay(ufv,
                                                       guaranteeDay, null);
            // A violation from ufv validation leaves the guarantee unchanged. Both a generic
            // ignore warning and the validation violation itself are recorded as warnings, so
            // neither fails the message.
            if (bv != null) {
                inEdiContext.addWarning(
                  BizViolation.create(InventoryPropertyKeys.EDI__GUARANTEE_IGNORE,
                                      null,
                                      unitId,
                                      guaranteeDay));
                inEdiContext.addViolationAsWarning(bv);
                return;
            }
            // The day and the party are written together, and only here, after every check has
            // passed.
            ufv.setUfvGuaranteeThruDay(guaranteeDay);
            ufv.setUfvGuaranteeParty(guarantor);
        } else {
            // Unlike the date problems above, which are warnings, this is a violation. The
            // throwIfAnyViolations at the end of postRelease then fails the message.
            inEdiContext.addViolation(
              BizViolation.create(InventoryPropertyKeys.UFV__GUARANTEE_PARTY_NOT_OAC,
                                  null,
                                  inUnit.getUnitId(),
                                  guarantor.getBzuId(),
                                  guarantor.getBzuCreditStatus()));
            return;
        }
    }

    /**
     * Looks up the unit manager bean on each call. It is used for the trucking company update.
     */
    private static UnitManager getMngr() {
        return (UnitManager)Roastery.getBean("unitManager");
    }

    /**
     * Each IDO flex string is copied only when the message carries it, so a null in the message
     * never clears a stored value. Flex dates are copied only when they are Calendar instances,
     * and they are converted to UTC using the posting context's time zone. postRelease sets that
     * time zone before any unit is posted.
     */
    private static void postIdoFlexFields(EdiImportDeliveryOrder inEdiIdo, ImportDeliveryOrder inIdo, EdiPostingContext inEdiContext) {
        EdiIdoFlexFields ediFlexFields = inEdiIdo.getIdoFlexFields();
        if (ediFlexFields == null) {
            return;
        }

        if (ediFlexFields.getIdoFlexString01() != null) {
            inIdo.setIdoFlexString01(ediFlexFields.getIdoFlexString01());
        }
        if (ediFlexFields.getIdoFlexString02() != null) {
            inIdo.setIdoFlexString02(ediFlexFields.getIdoFlexString02());
        }
        if (ediFlexFields.getIdoFlexString03() != null) {
            inIdo.setIdoFlexString03(ediFlexFields.getIdoFlexString03());
        }
        if (ediFlexFields.getIdoFlexString04() != null) {
            inIdo.setIdoFlexString04(ediFlexFields.getIdoFlexString04());
        }
        if (ediFlexFields.getIdoFlexString05() != null) {
            inIdo.setIdoFlexString05(ediFlexFields.getIdoFlexString05());
        }
        if (ediFlexFields.getIdoFlexString06() != null) {
            inIdo.setIdoFlexString06(ediFlexFields.getIdoFlexString06());
        }
        if (ediFlexFields.getIdoFlexString07() != null) {
            inIdo.setIdoFlexString07(ediFlexFields.getIdoFlexString07());
        }
        if (ediFlexFields.getIdoFlexString08() != null) {
            inIdo.setIdoFlexString08(ediFlexFields.getIdoFlexString08());
        }
        if (ediFlexFields.getIdoFlexString09() != null) {
            inIdo.setIdoFlexString09(ediFlexFields.getIdoFlexString09());
        }
        if (ediFlexFields.getIdoFlexString10() != null) {
            inIdo.setIdoFlexString10(ediFlexFields.getIdoFlexString10());
        }
        Object idoFlexDate01 = ediFlexFields.getIdoFlexDate01();
        if (idoFlexDate01 != null && idoFlexDate01 instanceof Calendar) {
            inIdo.setIdoFlexDate01(ArgoEdiUtils.convertLocalToUtcDate(idoFlexDate01, inEdiContext.getTimeZone()));
        }
        Object idoFlexDate02 = ediFlexFields.getIdoFlexDate02();
        if (idoFlexDate02 != null && idoFlexDate02 instanceof Calendar) {
            inIdo.setIdoFlexDate02(ArgoEdiUtils.convertLocalToUtcDate(idoFlexDate02, inEdiContext.getTimeZone()));
        }
    }

    /**
     * Returns null when the message has no shipping line element. When the element is present but
     * cannot be resolved in the line operator role, it throws instead of recording a violation, so
     * an unknown line aborts the caller.
     */
    @Nullable
    private static LineOperator findLineOperator(ReleaseTransactionDocument.ReleaseTransaction inRelease) throws BizViolation {
        // If the EDI shipping line exists, resolve it to the internal object and throw if no match is found.
        ShippingLine ediLine = inRelease.getEdiShippingLine();
        ScopedBizUnit line = null;
        if (ediLine != null) {
            String lineCode = ediLine.getShippingLineCode();
            String lineCodeAgency = ediLine.getShippingLineCodeAgency();
            line = ScopedBizUnit.resolveScopedBizUnit(lineCode, lineCodeAgency, BizRoleEnum.LINEOP);
            if (line == null) {
                throw BizViolation.create(InventoryPropertyKeys.UNKNOWN_CONTAINER_OPERATOR_AGENCY, null, lineCode, lineCodeAgency);
            }
            return LineOperator.resolveLineOprFromScopedBizUnit(line);
        }

        return null;
    }

    /**
     * Verifies the IDO trucking company
     */
    @Nullable
    private static ScopedBizUnit getIdoTruckingCompany(EdiPostingContext inEdiPostingContext,
                                                       EdiImportDeliveryOrder inEdiImportDeliveryOrder)
    {
        // The company is resolved from id, name, code and agency in the hauler role. An unknown
        // company records a violation and returns null, so postImportDeliveryOrder leaves the
        // IDO's outbound carrier operator unchanged. The message-level trucking company in
        // getUnitReleaseIdentifierEdiCodePairs throws in the same case instead.
        ScopedBizUnit truckingCmp = null;
        TruckingCompany truckingCompany = inEdiImportDeliveryOrder.getIdoTruckingCompany();
        if (truckingCompany != null) {
            String truckCmpId = truckingCompany.getTruckingCompanyId();
            String truckCmpName = truckingCompany.getTruckingCompanyName();

            String truckCmpCode = truckingCompany.getTruckingCompanyCode();
            String truckCmpCodeAgency = truckingCompany.getTruckingCompanyCodeAgency();

            truckingCmp = ScopedBizUnit.resolveScopedBizUnit(truckCmpId, truckCmpName, truckCmpCode, truckCmpCodeAgency, BizRoleEnum.HAULIER);
            if (truckingCmp == null) {
                BizViolation bv = BizViolation.create(ArgoPropertyKeys.EDI_UNKNOWN_TRUCKING_COMPANY,
                                                      null,
                                                      truckCmpCode,
                                                      truckCmpId,
                                                      truckCmpName);
                inEdiPostingContext.addViolation(bv);
            }
        }

        return truckingCmp;
    }

    /**
     * Gets the time zone from the facility, but if not found, gets it from the carrier visit.
     */
    private static TimeZone resolveTimeZone(Facility inFcy,
                                            CarrierVisit inCv) {
        // Get time zone from the facility.
        TimeZone tz = (inFcy != null) ? inFcy.getTimeZone() : null;

        // If timezone is not set on the facility, then attempt to get this from the carrier visit.
        if (tz == null) {
            // The carrier visit is consulted only when there is no facility or the facility has no
            // time zone.
            tz = ArgoEdiUtils.resolveTimeZoneFromCarrierVisit(inCv);
        }

        return tz;
    }

    /**
     * Find by IDO nbr
     */
    @Nullable
    private static ImportDeliveryOrder findIdo(ReleaseTransactionDocument.ReleaseTransaction inRelease,
                                               String inMsgFunction,
                                               EdiPostingContext inEdiPostingContext) throws BizViolation {
        // With no IDO element or no IDO id, null is returned. releaseUnits then searches units by
        // container, and processReplace treats a null IDO as nothing to detach.
        if (inRelease.getEdiImportDeliveryOrder() == null || inRelease.getEdiImportDeliveryOrder().getIdoId() == null) {
            return null;
        }

        ScopedBizUnit lineId = findLineOperator(inRelease);
        // Looks up by line and id. The line is null when the message has no shipping line element.
        ImportDeliveryOrder ido = ImportDeliveryOrder.findByLineAndId(lineId, inRelease.getEdiImportDeliveryOrder().getIdoId());
        // Only a cancel requires the IDO to exist. A replace with no matching IDO reaches
        // processReplace, which only records a warning.
        if (ido == null && MSG_FUNCTION_CANCEL.equals(inMsgFunction)) {
            throw BizViolation.create(InventoryPropertyKeys.EDI__IDO_NBR, null);
        }

        return ido;
    }

    /**
     * Update the PIN number on the unit.
     */
    private static void updatePINbr(Unit inUnit,
                                    EdiPostingContext inEdiPostingContext) throws BizViolation {
        // Passing null clears the unit's PIN. A failure is added to the context rather than thrown
        // here; releaseUnits' throwIfAnyViolations raises it after all identifiers are handled.
        try {
            UnitManager um = (UnitManager)Roastery.getBean("unitManager");
            um.updatePinNbr(inUnit, null);
        } catch (BizViolation inBizViolation) {
            // Shouldn't bother the release. Log as violation instead.
            inEdiPostingContext.addViolation(inBizViolation);

        }
    }

    /**
     * This is the main entry point for posting a Release.
     */
    public HibernatingEntity postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject) throws BizViolation {
        // Set first so that every change made while posting is attributed to the EDI release
        // source. postEquipmentOperator later reads it back through getThreadDataSource.
        ContextHelper.setThreadDataSource(DataSourceEnum.EDI_RELS);

        if (!ReleaseTransactionsDocument.class.isAssignableFrom(inXmlObject.getClass())) {
            throw BizFailure.create("expected ReleaseTransactionsDocument, but got " + inXmlObject.getClass().getName());
        }
        ReleaseTransactionsDocument doc = (ReleaseTransactionsDocument)inXmlObject;
        ReleaseTransactionsDocument.ReleaseTransactions transactions = doc.getReleaseTransactions();
        ReleaseTransactionDocument.ReleaseTransaction[] releases = transactions.getReleaseTransactionArray();
        // The poster handles exactly one transaction per call. Zero or several transactions give a
        // BizFailure, not a violation on the context.
        if (releases.length != 1) {
            throw BizFailure.create("expected exactly one ReleaseTransactionDocument, but inXmlObject contained " + releases.length);
        }
        ReleaseTransactionDocument.ReleaseTransaction releaseTransaction = releases[0];

        // Read from the first transaction, which the length check has just proved is the only one.
        String msgFunction = getMsgFunction(transactions);

        ContextHelper.getThreadComplex();

        // if message function is Delete / Replace,  Find IDO by line & IDO Number and process accordingly
        if (MSG_FUNCTION_CANCEL.equals(msgFunction) || MSG_FUNCTION_REPLACE.equals(msgFunction)) {
            // One IDO lookup serves both the cancel and replace branches.
            ImportDeliveryOrder ido = findIdo(releaseTransaction, msgFunction, inEdiPostingContext);
            if (MSG_FUNCTION_CANCEL.equals(msgFunction)) {
                // A cancel reverses the holds or permissions on the named units and returns
                // without calling postRelease.
                releaseUnits(inEdiPostingContext, releaseTransaction, ido, msgFunction);
                // The IDO is deleted only when no units remain attached. releaseUnits empties its
                // set only when every attached unit was cancelled.
                if (ido != null && ido.getIdoUnits().isEmpty()) {
                    HibernateApi.getInstance().delete(ido);
                }
                return null;
            } else if (MSG_FUNCTION_REPLACE.equals(msgFunction)) {
                // A replace first detaches and re-holds the units the message no longer names. It
                // then falls through to postRelease, which posts the message as a fresh release.
                processReplace(releaseTransaction, inEdiPostingContext, msgFunction, ido);
            }
        }
        // Any other function value, including null, is posted as a normal release.
        return postRelease(inEdiPostingContext, releaseTransaction);
    }

    /**
     * Get the Facility for the release transaction.
     * First look for the facility in the vessel call facility of the release message.
     * If not found look for the facility configured for EDI posting.
     */
    private Facility findFacility(EdiPostingContext inEdiPostingContext, ReleaseTransactionDocument.ReleaseTransaction inRelease) {
        // Besides returning the facility, this stores it on the posting context.
        // updateUnitProperties later reads it back through getFacility, so each caller runs this
        // before looking up units.
        Facility facility = ArgoEdiUtils.findFacility(inEdiPostingContext, inRelease.getVesselCallFacility());
        if (facility == null) { //If no facility found .. fetch from config
            String configValue = (String)ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_FACILITY_FOR_POSTING);
            // The configured facility is used only when the config value is non-null and
            // non-empty.
            if (configValue != null && ArgoEdiUtils.isNotEmpty(configValue)) facility = Facility.findFacility(configValue);
        }
        if (facility != null) {
            // A null result leaves any facility already stored on the context in place.
            inEdiPostingContext.setFacility(facility);
        }
        return facility;
    }

    /**
     * Cancels the releases on units attached to the IDO that are neither named in the message nor departed,
     * and detaches them from the IDO.
     */
    private void processReplace(ReleaseTransactionDocument.ReleaseTransaction inRelease,
                                EdiPostingContext inEdiPostingContext,
                                String inMsgFunction,
                                ImportDeliveryOrder inIdo) throws BizViolation {
        // With no IDO, or an IDO with no units, only a warning is recorded and nothing is
        // detached.
        if (inIdo == null || inIdo.getIdoUnits() == null || inIdo.getIdoUnits().isEmpty()) {
            LOGGER.warn("No Units attached to Ido");
            inEdiPostingContext.addViolation(BizWarning.create(InventoryPropertyKeys.EDI_IDO_NBR_NOT_PROVIDED, null));
            return;
        }

        Set idoUnits = inIdo.getIdoUnits();
        Iterator iterator = idoUnits.iterator();
        EdiReleaseIdentifier[] releaseIdentifiers = inRelease.getEdiReleaseIdentifierArray();
        Facility facility = findFacility(inEdiPostingContext, inRelease);

        Set<String> releaseIdentifiersSet = new HashSet<String>();

        // Identifier numbers are compared with unit ids below. Blank numbers are skipped, so they
        // never protect a unit from being detached.
        for (EdiReleaseIdentifier ediIdentifier : releaseIdentifiers) {
            String ediIdentifierNbr = ediIdentifier.getReleaseIdentifierNbr();
            if (!ArgoEdiUtils.isEmpty(ediIdentifierNbr)) {
                releaseIdentifiersSet.add(ediIdentifier.getReleaseIdentifierNbr());
            }
        }

        UnitManager um = (UnitManager)Roastery.getBean("unitManager");
        HashSet primaryEdiCodeSet = new HashSet();
        List primaryReleaseMaps;
        String strPrimaryEdiCode;

        strPrimaryEdiCode = inRelease.getEdiCode();
        primaryEdiCodeSet.add(strPrimaryEdiCode);
        // Only the primary code is used here, not the additional codes. A null primary code still
        // gives a one-element set, so getReleaseMaps goes on to the lookup.
        primaryReleaseMaps = getReleaseMaps(primaryEdiCodeSet, inRelease);

        while (iterator.hasNext()) {
            Unit unit = (Unit)iterator.next();
            // skip units named in the message and units that have departed
            if (!releaseIdentifiersSet.contains(unit.getUnitId())
                && !UnitVisitStateEnum.DEPARTED.equals(unit.getUnitVisitState())) {
                // The unit leaves the IDO before the release maps are applied. Passing "X" makes
                // processReleases apply every map as a hold, so a unit dropped from the order
                // loses its release.
                unit.updateImportDeliveryOrder(null);
                processReleases(inEdiPostingContext, inRelease, unit, facility, primaryReleaseMaps, inMsgFunction);
                try {
                    // A PIN failure here is only logged, whereas releaseUnits turns the same
                    // failure into a violation.
                    um.updatePinNbr(unit, null);
                } catch (BizViolation inBizViolation) {
                    //Shouldn't bother the release. Log the error instead.
                    LOGGER.error(inBizViolation.getMessage(), inBizViolation);

                }
                // Flushes after each detached unit, so its changes are written before the next
                // unit is handled.
                HibernateApi.getInstance().flush();
            }
        }
    }

    /**
     * Reads the function from the first transaction. Callers must make sure at least one
     * transaction exists.
     */
    @Nullable
    String getMsgFunction(ReleaseTransactionsDocument.ReleaseTransactions inReleaseTransactions) {
        return inReleaseTransactions.getReleaseTransactionArray(0).getMsgFunction();
    }

    /**
     * Posts the release to all units named in the release transaction.
     */
    @Nullable
    private HibernatingEntity postRelease(EdiPostingContext inEdiPostingContext, ReleaseTransactionDocument.ReleaseTransaction inRelease)
      throws BizViolation {
        Complex complex = ContextHelper.getThreadComplex();

        String strPrimaryEdiCode = inRelease.getEdiCode();
        List primaryReleaseMaps = null;
        CarrierVisit carrierVisit = null;

        Facility facility = findFacility(inEdiPostingContext, inRelease);

        // With a primary code, the vessel visit is found through the first matching release map.
        // Without one, the complex's generic vessel visit is used and no primary maps exist.
        if (strPrimaryEdiCode != null) {
            HashSet primaryEdiCodeSet = new HashSet();
            primaryEdiCodeSet.add(strPrimaryEdiCode);
            primaryReleaseMaps = getReleaseMaps(primaryEdiCodeSet, inRelease);

            // Always resolve the vessel visit if primary edi code is non-null
            if (primaryReleaseMaps != null) {
                carrierVisit = getArgoEdiFacade().findVesselVisitForRelease(inEdiPostingContext, inRelease, (IReleaseMap)(primaryReleaseMaps.get(0)), facility, complex);
            }
        } else {
            // use the generic vessel visit
            carrierVisit = CarrierVisit.getGenericVesselVisit(complex);
        }

        /** Before starting the actual release creation, throw if there are any violations. */
        inEdiPostingContext.throwIfAnyViolations();

        // Must be set before the pairs are built, because postImportDeliveryOrder and
        // postIdoFlexFields convert message dates using the context time zone.
        inEdiPostingContext.setTimeZone(resolveTimeZone(facility, carrierVisit));
        try {
            IReleaseMap primaryRelMap = primaryReleaseMaps != null ? (IReleaseMap)primaryReleaseMaps.get(0) : null;
            UnitReleasePosterPea.UnitReleaseIdentifierEdiCodePair[] pairs = getUnitReleaseIdentifierEdiCodePairs(inEdiPostingContext,
                                                                                                                 inRelease,
                                                                                                                 primaryRelMap,
                                                                                                                 carrierVisit, facility);

            if (pairs == null) {
                /** pairs will be null if the general posting rule does not allow posting to a unit */
                return null;
            }
            // Now process all release identifiers (eg. container ids)
            for (UnitReleaseIdentifierEdiCodePair pair : pairs) {
                // Each unit is processed with its own code set: the primary code, the
                // message-level additional codes and its identifier's additional codes. Units in
                // one message can therefore receive different release maps.
                Unit unit = pair.getReleaseIdentifierUnit();
                // If the release identifier has an alternate set of edi codes, this is where we take care of that
                List releaseMaps = getReleaseMaps(pair.getReleaseIdentifierEdiCodeSet(), inRelease);
                // A null function makes each map's own isHold decide between hold and permission.
                processReleases(inEdiPostingContext, inRelease, unit, facility, releaseMaps, null);
            }
        } catch (BizViolation inBv) {
            // A thrown violation is recorded rather than propagated, so the vessel visit flex
            // fields are still posted. The final throwIfAnyViolations then fails the message.
            inEdiPostingContext.addViolation(inBv);
        }

        EdiVesselVisit ediVesselVisit = inRelease.getEdiVesselVisit();
        if (ediVesselVisit != null) {
            postVesselVisitFlexFields(inEdiPostingContext, carrierVisit, ediVesselVisit.getVesselVisitFlexFields());
        }

        /** Now that processing is completed, throw if there are any violations. */
        inEdiPostingContext.throwIfAnyViolations();
        // Always returns null, whether or not units were posted.
        return null;
    }

    private void releaseUnits(EdiPostingContext inEdiPostingContext,
                              ReleaseTransactionDocument.ReleaseTransaction inRelease,
                              ImportDeliveryOrder inIdo,
                              String inMsgFunction) throws BizViolation {
        UnitManager um = (UnitManager)Roastery.getBean("unitManager");
        EdiReleaseMapCarrierMatchEnum carrierMatch = null;
        EdiReleaseMapUnitMatchEnum unitMatch = null;
        HashSet primaryEdiCodeSet = new HashSet();
        List primaryReleaseMaps;
        String strPrimaryEdiCode;

        strPrimaryEdiCode = inRelease.getEdiCode();
        primaryEdiCodeSet.add(strPrimaryEdiCode);
        // Only the primary code selects maps for a cancel; additional EDI codes are not consulted.
        primaryReleaseMaps = getReleaseMaps(primaryEdiCodeSet, inRelease);

        Facility facility = findFacility(inEdiPostingContext, inRelease);

        //noinspection ConstantConditions
        IReleaseMap primaryRelMap = primaryReleaseMaps != null ? (IReleaseMap)(primaryReleaseMaps.get(0)) : null;
        if (primaryRelMap != null) {
            carrierMatch = primaryRelMap.getEdirelmapReleaseCarrierMatch();
            unitMatch = primaryRelMap.getEdirelmapUnitMatch();
        }

        CarrierVisit carrierVisit = null;
        if (strPrimaryEdiCode != null) {
            // Always resolve the vessel visit if primary edi code is non-null
            //noinspection ConstantConditions
            if (primaryReleaseMaps != null) {
                carrierVisit = getArgoEdiFacade().findVesselVisitForRelease(inEdiPostingContext, inRelease, primaryRelMap, facility, ContextHelper
                  .getThreadComplex());
            }
        } else {
            // use the generic vessel visit
            carrierVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        }

        // The category derived from the message chooses between the import and export unit
        // searches.
        UnitCategoryEnum ediCategory = ArgoEdiUtils.determineCategory(inRelease);
        Unit unit;

        // Any carrier match other than NoGuardian counts as a guardian release, which makes the
        // unit finders search active units by container.
        boolean isGuardianRelease = false;
        if (carrierMatch != null) {
            isGuardianRelease = !carrierMatch.equals(EdiReleaseMapCarrierMatchEnum.NoGuardian);
        }
        EdiReleaseIdentifier[] releaseIdentifiers = inRelease.getEdiReleaseIdentifierArray();
        Set<String> idoExtUnitNumbers = null;
        Map<String, Unit> idoUnitNumberMap = null;
        Set<Unit> validUnitsForCancellation = null;
        unit = null;
        // Indexes the IDO's units by unit id. If two attached units share an id, the later one
        // iterated replaces the earlier one in the map.
        if (inIdo != null) {
            Set idoExtUnits = inIdo.getIdoUnits();
            Iterator iterator = idoExtUnits.iterator();
            validUnitsForCancellation = new HashSet<Unit>();
            idoUnitNumberMap = new HashMap<String, Unit>();
            while (iterator.hasNext()) {
                unit = (Unit)iterator.next();
                idoUnitNumberMap.put(unit.getUnitId(), unit);
            }
            idoExtUnitNumbers = idoUnitNumberMap.keySet();
        }
        for (int i = 0; i < releaseIdentifiers.length; i++) {
            EdiReleaseIdentifier releaseIdentifier = releaseIdentifiers[i];
            String cntNbr = releaseIdentifier.getReleaseIdentifierNbr();
            // With an IDO, each named container must be one of its units; otherwise the method
            // throws at once, without handling the remaining identifiers.
            if (inIdo != null) {
                if (!idoExtUnitNumbers.contains(cntNbr)) {
                    throw BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_UNIT_NOT_FOUND,
                                              null,
                                              cntNbr);
                } else {//go down to match only those units which attached to ido mentioned in inRelease
                    unit = idoUnitNumberMap.get(cntNbr);
                }
            } else {
                // Without an IDO, the unit is searched by container. findContainer is used rather
                // than findOrCreateContainer, so a cancel never creates a container.
                Container ctr = Container.findContainer(cntNbr);
                if (UnitCategoryEnum.IMPORT.equals(ediCategory) || UnitCategoryEnum.TRANSSHIP.equals(ediCategory)) {
                    unit = findImportUnit(ctr, carrierVisit, ediCategory, isGuardianRelease, unitMatch);
                } else {
                    unit = findExportUnit(ctr, carrierVisit, isGuardianRelease, unitMatch, ediCategory);
                }
            }
            //If no unit is found throw the violation.
            if (unit == null) {
                throw BizViolation.create(InventoryPropertyKeys.INVALID_UNIT_ID, null, cntNbr);
            }
            /**
             * Put this check to throw violation if the unit is already been loaded into vessel.
             */
            UnitFacilityVisit ufvActive = unit.getUnitActiveUfvNowActive();

            // Departed units, and units in S50_ECOUT or S60_LOADED, record a violation and are
            // skipped. The other identifiers are still handled, and the throw after the loop fails
            // the whole cancel.
            if (UnitVisitStateEnum.DEPARTED.equals(unit.getUnitVisitState())) {
                inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EQUIPMENT_ALREADY_DEPARTED,null,unit.getUnitId()));
            }
            else if (ufvActive != null && (UfvTransitStateEnum.S50_ECOUT.equals(ufvActive.getUfvTransitState()) || UfvTransitStateEnum.S60_LOADED.equals(ufvActive.getUfvTransitState()))) {
                inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.ROUTING__UNIT_ALREADY_BEEN_LOADED_TO_CV, null));
            }
            else {
                // Passing "D" inverts each map's isHold. Example: a map that normally grants a
                // permission applies a hold instead, and a hold map grants a permission.
                processReleases(inEdiPostingContext, inRelease, unit, facility, primaryReleaseMaps, inMsgFunction);
                unit.updateImportDeliveryOrder(null);

                if (inIdo != null) {
                    validUnitsForCancellation
                      .add(unit);
                }
                // Clears the PIN of each cancelled unit. A failure becomes a violation that the
                // throw after the loop raises.
                updatePINbr(unit, inEdiPostingContext);
            }
        }
        // Throw once after looping through all units.
        inEdiPostingContext.throwIfAnyViolations();
        // The IDO's unit set is pruned only when the count of cancelled units equals its unit
        // count. Example: an IDO with 3 units and a message cancelling 2 keeps its set, so
        // postToDomainModel does not delete it; cancelling all 3 empties the set and the IDO is
        // deleted.
        if (inIdo != null && !validUnitsForCancellation.isEmpty() && (inIdo.getIdoUnits().size() == validUnitsForCancellation.size())) {
            Set<Unit> temp = new HashSet<Unit>(inIdo.getIdoUnits());
            temp.removeAll(validUnitsForCancellation);
            inIdo.setIdoUnits(temp);
        }
    }

    /**
     * For each identifier, finds or creates the unit, applies the message-level data and returns
     * the unit with its EDI code set. Null means the general posting rule rejected a unit, and
     * postRelease then applies no releases. Unknown lines or trucking companies, a unit outside
     * the yard under config, and a line mismatch throw.
     */
    private UnitReleasePosterPea.UnitReleaseIdentifierEdiCodePair[] getUnitReleaseIdentifierEdiCodePairs(EdiPostingContext inEdiPostingContext,
                                                                                                         ReleaseTransactionDocument.ReleaseTransaction inRelease,
                                                                                                         IReleaseMap inPrimaryReleaseMap,
                                                                                                         CarrierVisit inCarrierVisit,
                                                                                                         Facility inFacility)
      throws BizViolation {
        UnitFacilityVisit ufv = null;
        UnitManager um = (UnitManager)Roastery.getBean("unitManager");
        EdiReleaseMapCarrierMatchEnum carrierMatch = null;
        EdiReleaseMapUnitMatchEnum unitMatch = null;
        Complex complex = ContextHelper.getThreadComplex();
        UnitCategoryEnum ediCategory = ArgoEdiUtils.determineCategory(inRelease);

        if (inPrimaryReleaseMap != null) {
            carrierMatch = inPrimaryReleaseMap.getEdirelmapReleaseCarrierMatch();
            unitMatch = inPrimaryReleaseMap.getEdirelmapUnitMatch();
        }

        boolean isGuardianRelease = false;
        if (carrierMatch != null) {
            isGuardianRelease = !carrierMatch.equals(EdiReleaseMapCarrierMatchEnum.NoGuardian);
        }

        EdiReleaseIdentifier[] releaseIdentifiers = inRelease.getEdiReleaseIdentifierArray();
        Unit unit;

        UnitReleasePosterPea.UnitReleaseIdentifierEdiCodePair[] pairs = new UnitReleasePosterPea.UnitReleaseIdentifierEdiCodePair[releaseIdentifiers.length];

        // Collects the primary and message-level additional EDI codes. Codes listed on each
        // identifier are added to a per-identifier copy of this set as the loop runs.
        HashSet ediCodeSet = new HashSet();
        // The message-level codes are collected once. A null primary code is left out here, unlike
        // in processReplace and releaseUnits.
        if (inRelease.getEdiCode() != null) {
            ediCodeSet.add(inRelease.getEdiCode());
        }
        EdiCode[] additionEdiCodes = inRelease.getEdiAdditionalEdiCodesArray();
        for (EdiCode additionEdiCode : additionEdiCodes) {
            ediCodeSet.add(additionEdiCode.getEdiCode());
        }

        LineOperator line = findLineOperator(inRelease);

        // The IDO reset runs before any unit is touched, and its violations are thrown before the
        // loop starts.
        postIDOAction(inEdiPostingContext, inRelease.getEdiImportDeliveryOrder(), line, inRelease.getMsgFunction());
        //Before processing individual unit, throw on IDO Action violation.
        inEdiPostingContext.throwIfAnyViolations();

        for (int i = 0; i < releaseIdentifiers.length; i++) {
            // the ufv belongs to the unit of this release identifier only
            ufv = null;
            EdiReleaseIdentifier releaseIdentifier = releaseIdentifiers[i];
            // Copies the shared set so that one identifier's extra codes do not carry over to the
            // next. Example: message code A, identifier 1 adds B and identifier 2 adds C, which
            // gives {A,B} and {A,C}.
            HashSet identifierEdiCodeSet = new HashSet(ediCodeSet);
            if (releaseIdentifier.getEdiAdditionalEdiCodesArray() != null) {
                for (int j = 0; j < releaseIdentifier.getEdiAdditionalEdiCodesArray().length; j++) {
                    identifierEdiCodeSet.add(releaseIdentifier.getEdiAdditionalEdiCodesArray(j).getEdiCode());
                }
            }
            String cntNbr = releaseIdentifier.getReleaseIdentifierNbr();
            // Get the Container now made, if necessary.
            Container ctr = Container.findOrCreateContainer(cntNbr, null, DataSourceEnum.EDI_RELS);

            // If the flag is set to true, validate that the unit is in the yard.
            Boolean unitConfig = (Boolean)ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.RLS_VALIDATE_UNIT_IN_YARD);
            // The yard check runs on the active unit before the category-based search below, and
            // it throws on the first unit that fails.
            if (unitConfig) {
                UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
                Unit unit2 = uf.findActiveUnit(complex, ctr);
                validateInYard(unit2, cntNbr);
            }


            EquipType equipType = getEquipType(inRelease);
            FreightKindEnum freightKindEnum = getFreightKind(inEdiPostingContext, inRelease);
            // The default freight kind is used only when a new unit is created below; existing
            // units keep theirs.
            if (freightKindEnum == null && UnitCategoryEnum.STORAGE.equals(ediCategory)) //For STORAGE default freight kind to MTY.
            {
                freightKindEnum = FreightKindEnum.MTY;
            }
            // IMPORT and TRANSSHIP messages search inbound-side units; all other categories,
            // including null and STORAGE, take the export branch.
            if (UnitCategoryEnum.IMPORT.equals(ediCategory) || UnitCategoryEnum.TRANSSHIP.equals(ediCategory)) {
                unit = findImportUnit(ctr, inCarrierVisit, ediCategory, isGuardianRelease, unitMatch);
                if (unit != null) {
                    // Copies a found unit's state onto the context, so the general posting rule
                    // judges the existing unit.
                    updateUnitProperties(inEdiPostingContext, unit);
                }
                // A null unit is also passed to the rule, as a unit about to be created. A
                // rejection discards the whole pair array, including units already handled in this
                // loop.
                if (!inEdiPostingContext.isOkToPostPerGeneralRule(unit)) {
                    return null;
                }
                if (unit == null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("postRelease: no existing Unit found for " + ctr + " so creating a preadvised vessel i/b unit...");
                    }
                    CarrierVisit ibCv;
                    CarrierVisit obCv;

                    // Carriers for a new unit: an IMPORT unit arrives on the message visit and
                    // leaves by generic truck. A TRANSSHIP unit matched by outbound visit leaves
                    // on the message visit and arrives on the generic vessel visit; any other
                    // TRANSSHIP unit arrives on the message visit and leaves on the generic vessel
                    // visit.
                    if (UnitCategoryEnum.IMPORT.equals(ediCategory)) {
                        obCv = CarrierVisit.getGenericTruckVisit(complex);
                        ibCv = inCarrierVisit;
                    } else if (EdiReleaseMapUnitMatchEnum.ByUnitIdAndObVisit.equals(unitMatch)) {
                        obCv = inCarrierVisit;
                        ibCv = CarrierVisit.getGenericVesselVisit(complex);
                    } else {
                        obCv = CarrierVisit.getGenericVesselVisit(complex);
                        ibCv = inCarrierVisit;
                    }

                    // The visit's facility is preferred, then the facility passed in. With
                    // neither, the unit is advised to all facilities and no ufv is captured here.
                    Facility facility = (inCarrierVisit == null) ? null : inCarrierVisit.getCvFacility();
                    if (facility == null) {
                        facility = inFacility;
                    }
                    if (facility == null) {
                        unit = um.createContainerizedUnitAdvisedToAllFacilities(ibCv, obCv, ctr, null, null, null);
                    } else {
                        ufv = um.createContainerizedUnit(null, facility, ibCv, obCv, ctr, null, null, null);
                        unit = ufv.getUfvUnit();
                    }
                    // Category and freight kind are set only on units created here.
                    unit.setUnitCategory(ediCategory);
                    if (freightKindEnum != null) {
                        unit.updateFreightKind(freightKindEnum);
                    }
                } else {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("postRelease: applying to existing unit: " + unit);
                    }
                }
            } else {
                unit = findExportUnit(ctr, inCarrierVisit, isGuardianRelease, unitMatch, ediCategory);
                if (unit != null) {
                    updateUnitProperties(inEdiPostingContext, unit);
                }
                if (!inEdiPostingContext.isOkToPostPerGeneralRule(unit)) {
                    return null;
                }
                if (unit == null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("postRelease: no existing Unit found for " + ctr + " so creating a preadvised export unit...");
                    }
                    // A new export-side unit arrives by generic truck. It leaves on the message
                    // visit, or on the generic carrier visit when there is none.
                    CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
                    CarrierVisit obCv = (inCarrierVisit == null) ? CarrierVisit.getGenericCarrierVisit(complex) : inCarrierVisit;
                    Facility facility = (inCarrierVisit == null) ? null : inCarrierVisit.getCvFacility();
                    if (facility == null) {
                        facility = inFacility;
                    }
                    if (facility == null) {
                        unit = um.createContainerizedUnitAdvisedToAllFacilities(ibCv, obCv, ctr, null, null, null);
                    } else {
                        ufv = um.createContainerizedUnit(null, facility, ibCv, obCv, ctr, null, null, null);
                        unit = ufv.getUfvUnit();
                    }
                    unit.setUnitCategory(ediCategory);
                    if (freightKindEnum != null) {
                        unit.updateFreightKind(freightKindEnum);
                    }
                } else {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("postRelease: applying to existing unit: " + unit);
                    }
                }
            }

            if (equipType != null) {
                // The container's type is upgraded from the message ISO code under the context's
                // data source.
                ctr.upgradeEqType(equipType.getEqtypId(), inEdiPostingContext.getDataSourceEnum());
            }

            // Start handling equipment_state
            EquipmentState eqs = unit.getUnitPrimaryUe().getUeEquipmentState();
            if (eqs != null) {
                // The equipment operator is posted only when the unit's primary equipment has an
                // equipment state.
                postEquipmentOperator(ContextHelper.getThreadDataSource(), Equipment.findEquipment(ctr.getEqIdFull()), line);
            }

            // When line validation is configured on, a unit whose own line differs from the
            // message line throws. A unit without a line always passes.
            String lineConfig = inEdiPostingContext.getConfigValue(ArgoConfig.RLS_VALIDATE_LINE_OPERATOR);
            if (getBooleanConfigValue(lineConfig) && (line != null) && !isLineValidForRelease(line, unit)) {
                throw BizViolation.create(InventoryPropertyKeys.EDI__RELEASE_INVALID_UNIT_LINE,
                                          null,
                                          unit.getUnitId(),
                                          unit.getUnitLineOperator().getBzuId(),
                                          line.getBzuId());
            }
            // Flex fields go both to the unit and to every one of its facility visits.
            postFlexFields(inEdiPostingContext, unit, inRelease.getEdiFlexFields());
            postUfvFlexFields(inEdiPostingContext, unit, inRelease.getEdiFlexFields());

            // Guarantee problems are recorded on the context and never thrown from here.
            postGuarantee(inEdiPostingContext, unit, inRelease.getEdiStorageGuarantee());

            TruckingCompany truckingCompany = inRelease.getEdiTruckingCompany();
            // A message-level trucking company that cannot be resolved in the hauler role throws,
            // stopping the remaining identifiers.
            if (truckingCompany != null) {
                String truckCmpId = truckingCompany.getTruckingCompanyId();
                String truckCmpName = truckingCompany.getTruckingCompanyName();
                String truckCmpCode = truckingCompany.getTruckingCompanyCode();
                String truckCmpCodeAgency = truckingCompany.getTruckingCompanyCodeAgency();

                ScopedBizUnit truckingCmp = ScopedBizUnit.resolveScopedBizUnit(truckCmpId, truckCmpName, truckCmpCode, truckCmpCodeAgency, BizRoleEnum.HAULIER);
                if (truckingCmp == null) {
                    throw BizViolation.create(ArgoPropertyKeys.EDI_UNKNOWN_TRUCKING_COMPANY,
                                              null,
                                              truckCmpCode,
                                              truckCmpId,
                                              truckCmpName);
                }
                getMngr().updateTruckingCo(unit, truckingCmp.getBzuGkey());
            }

            // The message line fills in a missing unit line, but never replaces an existing one.
            if (unit.getUnitLineOperator() == null && line != null) {
                unit.setUnitLineOperator(line);//Attempting to set line operator if it is null on unit..
            }

            /** If the unit line operator differs from the message line but the vessel visit shares that line,
             * the unit line operator is used. */

            if (unit.getUnitLineOperator() != null && !unit.getUnitLineOperator().equals(line) && isVesselVisitShareLines(inCarrierVisit, unit.getUnitLineOperator())) {
                // When the vessel visit shares the unit's differing line, that line is used from
                // here on, including for the import delivery order posted below.
                line = LineOperator.resolveLineOprFromScopedBizUnit(unit.getUnitLineOperator());
            }

            Routing routing = unit.getUnitRouting();
            if (routing == null) {
                // A unit without routing gets a new empty routing, and the bonded destination is
                // written to it.
                routing = Routing.createEmptyRouting();
            }

            // Found PIN_NBR in edi release. So update unit's PIN_NBR on release message.
            if (inRelease.getPinNbr() != null) {
                um.updatePinNbr(unit, inRelease.getPinNbr());
            }

            // Handle import delivery order
            postImportDeliveryOrder(inEdiPostingContext, unit, inRelease.getEdiImportDeliveryOrder(), inCarrierVisit, line);

            // Inbond and exam statuses are posted for every unit, whether found or created.
            postInbond(inEdiPostingContext, unit, inRelease.getInbondStatus());

            postExam(inEdiPostingContext, unit, inRelease.getExamStatus());

            postBondedDestination(routing, inRelease.getBondedDestination(), inRelease.getEdiBondedDestination());
            // The pair is stored at the identifier's own index, so the array keeps message order.
            pairs[i] = new UnitReleasePosterPea.UnitReleaseIdentifierEdiCodePair(unit, identifierEdiCodeSet);

            // Look up the ufv for the facility to post the direct move flag and flex fields.
            Facility facility = (inFacility == null) ? ((inCarrierVisit != null) ? inCarrierVisit.getCvFacility() : null) : inFacility;
            // A ufv created above is used as is. For a found unit, the live ufv is looked up,
            // preferring the facility passed in over the visit's facility, which is the reverse of
            // the creation code above.
            if (ufv == null && facility != null) {
                ufv = unit.getUfvForFacilityLiveOnly(facility);
            }
            if (ufv != null) {
                postIsUnitDirectIbToObMove(inEdiPostingContext, releaseIdentifier.getIsUnitDirectIbToObMove(), ufv);
                postFlexFields(inEdiPostingContext, ufv, inRelease.getEdiFlexFields());
            }
        }

        return pairs;
    }

    private void updateUnitProperties(EdiPostingContext inEdiPostingContext, Unit inUnit) {
        inUnit.getUnitCategory();
        // Copies the unit and ufv state onto the context, where isOkToPostPerGeneralRule reads it.
        inEdiPostingContext.setPostingToNewlyCreatedUnit(inUnit.isNewlyCreatedUnit());
        inEdiPostingContext.setUnitVisitState(inUnit.getUnitVisitState());
        inEdiPostingContext.setUnitCategory(inUnit.getUnitCategory());
        inEdiPostingContext.setUnitFreightKind(inUnit.getUnitFreightKind());
        inEdiPostingContext.setUnitGrossWeightSource(inUnit.getUnitGrossWeightSource());

        inEdiPostingContext.setInBoundCvPostingContext(inUnit.getInboundCv());
        inEdiPostingContext.setOutBoundCvPostingContext(inUnit.getOutboundCv());

        // Uses the facility that findFacility stored on the context. When no live ufv exists
        // there, the ufv values from an earlier unit stay on the context.
        UnitFacilityVisit ufv = inUnit.getUfvForFacilityLiveOnly(inEdiPostingContext.getFacility());
        if (ufv != null) {
            inEdiPostingContext.setPostingToNewlyCreatedUfv(ufv.isNewlyCreated());
            inEdiPostingContext.setUfvTransitState(ufv.getUfvTransitState());
        }
    }

    /**
     * Handles the reset action for an existing Ido when the message is not a replace.
     */
    private void postIDOAction(EdiPostingContext inEdiPostingContext,
                               EdiImportDeliveryOrder inEdiIdo,
                               LineOperator inLine,
                               String inMsgFunction) {
        if (inEdiIdo == null) {
            return;
        }

        String idoId = inEdiIdo.getIdoId();
        // A missing IDO id or line records a violation. The caller's throwIfAnyViolations then
        // stops the message before any unit is posted.
        if (idoId == null) {
            inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__IDO_NBR,
                                                                 null,
                                                                 null,
                                                                 null));
            return;
        }
        if (inLine == null) {
            inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__IDO_LINE,
                                                                 null,
                                                                 idoId));
            return;
        }

        ImportDeliveryOrder ido = ImportDeliveryOrder.findByLineAndId(inLine, idoId);

        // Existing units are stripped only for an existing IDO, on a message that is not a
        // replace, with action RESET. Example: action "ADD" changes nothing here.
        if (ido != null && !MSG_FUNCTION_REPLACE.equalsIgnoreCase(inMsgFunction) && IDO_ACTION_RESET.equals(inEdiIdo.getIdoAction())) {
            ido.removeAllOtherUnits(inEdiPostingContext);
        }

    }

    private EquipType getEquipType(ReleaseTransactionDocument.ReleaseTransaction inRelease) throws BizViolation {
        EquipType equipType = null;
        String existingIsoCode = inRelease.getIsoCode();
        String newIsoCode = inRelease.getISOcode();
        // The value from getIsoCode wins over getISOcode. When both are blank, null is returned
        // and no type upgrade happens.
        if (isNotEmpty(existingIsoCode)) {
            equipType = findActiveEquipType(existingIsoCode);
        } else if (isNotEmpty(newIsoCode)) {
            equipType = findActiveEquipType(newIsoCode);
        }
        return equipType;
    }

    private FreightKindEnum getFreightKind(EdiPostingContext inEdiPostingContext, ReleaseTransactionDocument.ReleaseTransaction inRelease) {
        FreightKindEnum freightKind = null;
        String freightKindStr = inRelease.getFreightKind();
        // An unrecognised freight kind string records a violation and returns null; a blank string
        // returns null with no violation.
        if (isNotEmpty(freightKindStr)) {
            freightKind = FreightKindEnum.getEnum(freightKindStr);
            if (freightKind == null) {
                BizViolation bv = BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT,
                                                      null,
                                                      freightKindStr);
                inEdiPostingContext.addViolation(bv);
            }
        }
        return freightKind;
    }

    private void postBondedDestination(Routing inUnitRouting, Port inBondedDestPort, String inBondedDestination) {
        // A non-blank destination string wins. Otherwise the port is converted to a routing point
        // id, and if that conversion throws, the raw port id is used and the failure is only
        // logged.
        if (isEmpty(inBondedDestination)) {
            try {
                RoutingPoint bondedDestination = ArgoEdiUtils.extractRoutingPoint(null,
                                                                                  inBondedDestPort,
                                                                                  UnitField.UNIT_RTG_BOND_DESTINATION);
                inBondedDestination = bondedDestination != null ? bondedDestination.getPointId() : null;
            } catch (BizViolation bv) {
                inBondedDestination = inBondedDestPort != null ? inBondedDestPort.getPortId() : null;
                LOGGER.warn(bv.getMessage(), bv);
            }
        }
        // Only a non-blank value is written, so an empty message never clears an existing bonded
        // destination.
        if (isNotEmpty(inBondedDestination)) {
            inUnitRouting.setRtgBondedDestination(inBondedDestination);
        }
    }

    private void processReleases(EdiPostingContext inEdiPostingContext,
                                 ReleaseTransactionDocument.ReleaseTransaction inRelease,
                                 Unit inUnit,
                                 Facility inFacility,
                                 List inReleaseMaps,
                                 String inMsgFunction) throws BizViolation {
        BizViolation bv = null;
        LOGGER.info("postToDomainModel: processing release for " + inUnit.getPrimaryEq().getEqIdFull());

        String releaseReferenceId = inRelease.getReleaseReferenceId();

        // A null or empty map list applies nothing and throws nothing.
        if (!(inReleaseMaps == null || inReleaseMaps.isEmpty())) {
            String note = inRelease.getDescription();
            ServicesManager sm = (ServicesManager)Roastery.getBean("servicesManager");
            for (Object releaseMapObject : inReleaseMaps) {
                IReleaseMap releaseMap = (IReleaseMap)releaseMapObject;
                if (releaseMap != null) {
                    Long flagTypeGkey = releaseMap.getEdirelmapFlagType();
                    // Normal message: a hold exactly when the map says hold. Replace: always a
                    // hold. Cancel: the inverse of the map. Example: a permission map gives
                    // permission, hold and hold for normal, X and D; a hold map gives hold, hold
                    // and permission.
                    Boolean isHold = releaseMap.getEdirelmapIsHold() || MSG_FUNCTION_REPLACE.equals(inMsgFunction);
                    if (MSG_FUNCTION_CANCEL.equals(inMsgFunction)) {
                        isHold = !releaseMap.getEdirelmapIsHold();
                    }
                    Guardian guardian;

                    // An unknown carrier match defaults to the carrier visit guardian.
                    int guardianType;
                    EdiReleaseMapCarrierMatchEnum carrierMatchBy = releaseMap.getEdirelmapReleaseCarrierMatch();
                    // Both carrier-id and carrier-visit matching give a visit guardian.
                    // MatchByCarrierId2 gives a vehicle guardian, NoGuardian none, and anything
                    // else is logged and treated as a visit.
                    if (EdiReleaseMapCarrierMatchEnum.MatchByCarrierId.equals(carrierMatchBy) ||
                        EdiReleaseMapCarrierMatchEnum.MatchByCarrierVisit.equals(carrierMatchBy)
                        ) {
                        guardianType = GUARDIAN_IS_VISIT;
                    } else if (EdiReleaseMapCarrierMatchEnum.MatchByCarrierId2.equals(carrierMatchBy)) {
                        guardianType = GUARDIAN_IS_VEHICLE;
                    } else if (EdiReleaseMapCarrierMatchEnum.NoGuardian.equals(carrierMatchBy)) {
                        guardianType = GUARDIAN_IS_NONE;
                    } else {
                        // Default to carrier visit.
                        LOGGER.error("processReleases: UNKNOWN carrierMatchBy = " + carrierMatchBy);
                        guardianType = GUARDIAN_IS_VISIT;
                    }

                    // The parameter is reassigned, so the unit's facility found for the first map
                    // is reused for the following maps.
                    if (inFacility == null) {
                        inFacility = inUnit.getLocFacility();
                    }
                    guardian = findGuardian(inEdiPostingContext, guardianType, carrierMatchBy, inRelease, inFacility);

                    // A visit or vehicle guardian that cannot be found throws immediately,
                    // abandoning the remaining maps for this unit.
                    if (guardian == null && guardianType != GUARDIAN_IS_NONE) {
                        throw BizViolation.create(InventoryPropertyKeys.UNABLE_TO_APPLY_RELEASE_OR_HOLD,
                                                  null,
                                                  "Can't decipher vessel");
                    }

                    // A flag type key with no matching flag type skips the map without any
                    // violation.
                    IFlagType flagType = sm.getFlagTypeByGkey(flagTypeGkey);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("postRelease: flagType=" + flagType + " guardian=" + guardian + " carrierMatchBy=" + carrierMatchBy);
                    }
                    if (flagType != null) {
                        String flagTypeId = flagType.getId();

                        LogicalEntityEnum entityEnum = flagType.getFlgtypAppliesTo();

                        Serviceable entity = null;

                        // Only flag types that apply to UNIT have a target here; any other
                        // applies-to value throws RELEASE_ENTITY_NOT_FOUND.
                        if (LogicalEntityEnum.UNIT.equals(entityEnum)) {
                            entity = inUnit;
                        }
                        if (entity == null) {
                            bv = BizViolation.create(InventoryPropertyKeys.RELEASE_ENTITY_NOT_FOUND,
                                                     null,
                                                     inUnit.getPrimaryEq().getEqIdFull());
                            throw bv;
                        }
                        // A failure applying one map is caught and chained, so the remaining maps
                        // are still applied. Example: with three maps where the second fails, the
                        // first and third are applied, then one chained violation is thrown after
                        // the loop.
                        try {

                            if (Boolean.TRUE.equals(isHold)) {
                                if (guardian != null) {
                                    if (LOGGER.isDebugEnabled()) {
                                        LOGGER.debug("Applying Guarded Hold: " + flagTypeId + " for identifer:" + releaseReferenceId);
                                    }
                                    sm.applyGuardedHold(flagTypeId, entity, guardian, releaseReferenceId, note);
                                } else {
                                    if (LOGGER.isDebugEnabled()) {
                                        LOGGER.debug("Applying Hold: " + flagTypeId + " for identifer:" + releaseReferenceId);
                                    }
                                    sm.applyHold(flagTypeId, entity, null, releaseReferenceId, note);
                                }
                            } else {
                                if (guardian != null) {
                                    if (LOGGER.isDebugEnabled()) {
                                        LOGGER.debug("Applying Guarded Permission: " + flagTypeId + " for identifer:" + releaseReferenceId);
                                    }
                                    sm.applyGuardedPermission(flagType.getId(), entity, guardian, releaseReferenceId, note);
                                } else {
                                    if (LOGGER.isDebugEnabled()) {
                                        LOGGER.debug("Applying Permission: " + flagTypeId + " for identifer:" + releaseReferenceId);
                                    }
                                    sm.applyPermission(flagTypeId, entity, null, releaseReferenceId, note);
                                }
                            }
                        } catch (Exception e) {
                            LOGGER.error("Unable to apply release or hold on " + inUnit.getPrimaryEq().getEqIdFull() + " because of : " + e);
                            BizViolation inBv = BizViolation.create(InventoryPropertyKeys.UNABLE_TO_APPLY_RELEASE_OR_HOLD,
                                                                    null,
                                                                    inUnit.getPrimaryEq().getEqIdFull());
                            // The first failure is chained onto a null bv; each later failure is
                            // chained onto the ones before it.
                            bv = inBv.appendToChain(bv);
                        }
                    }
                }
            }
            if (bv != null) {
                //noinspection ThrowableResultOfMethodCallIgnored
                throw bv;
            }
        }
    }

    @Nullable
    private List getReleaseMaps(HashSet inEdiCodeSet,
                                ReleaseTransactionDocument.ReleaseTransaction inRelease) throws BizViolation {
        // An empty or null code set returns an empty list rather than null, so processReleases
        // applies nothing.
        if (inEdiCodeSet == null || inEdiCodeSet.isEmpty()) {
            return new LinkedList();
        }
        String msgTypeId = inRelease.getMsgTypeId();
        // A missing or zero-length message type throws before any lookup.
        if (assertNull(msgTypeId)) {
            throw BizViolation.create(InventoryPropertyKeys.RELEASE_NO_MESSAGE_TYPE, null);
        }

        String releaseReferenceId = inRelease.getReleaseReferenceId();
        String msgVersion = inRelease.getMsgVersion();
        String msgReleaseNumber = inRelease.getMsgReleaseNbr();
        UnitCategoryEnum ediCategory = ArgoEdiUtils.determineCategory(inRelease);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("postRelease: POSTING RELEASE");
            LOGGER.debug("postRelease: msgType=" + msgTypeId + " refId=" + releaseReferenceId + " category=" + ediCategory);
        }
        ArgoEdiFacade ediFacade = (ArgoEdiFacade)Roastery.getBean("argoEdiFacade");
        // Maps are chosen by message type, codes, version and release number for the UNIT entity.
        // The category and reference id above are only logged.
        return ediFacade.findEdiReleaseMapsForEdiCodes(msgTypeId, inEdiCodeSet, msgVersion, msgReleaseNumber, LogicalEntityEnum.UNIT);
    }

    @Nullable
    private Unit findImportUnit(Container inCtr,
                                CarrierVisit inCv,
                                UnitCategoryEnum inEdiCategory,
                                boolean inReleaseByCarrier,
                                EdiReleaseMapUnitMatchEnum inUnitMatch) {
        Unit unit = null;
        UnitFacilityVisit ufv;
        UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
        Complex complex = ContextHelper.getThreadComplex();
        // Match by id applies unless the match is ByUnitIdAndVisit, when it is a guardian release,
        // ByUnitIdOnly or null. Example: ByUnitIdAndObVisit with a guardian takes this first
        // branch. The other two branches read the carrier visit's facility, so they need a
        // non-null visit.
        if (!EdiReleaseMapUnitMatchEnum.ByUnitIdAndVisit.equals(inUnitMatch)
            && (inReleaseByCarrier || EdiReleaseMapUnitMatchEnum.ByUnitIdOnly.equals(inUnitMatch) || null == inUnitMatch)) {
            unit = uf.findActiveUnit(complex, inCtr);
            // The active unit is tried first. When it is missing or of a different category, the
            // best advised match on the visit is tried, and it is dropped too if its category
            // differs.
            if (unit == null || !isCategoryTheSame(unit.getUnitCategory(), inEdiCategory)) {
                unit = uf.findAdvisedUnitByCarrierBestMatch(complex, inCtr, inCv);
                if (unit != null && !isCategoryTheSame(unit.getUnitCategory(), inEdiCategory)) {
                    unit = null;
                }
            }
        } else if (EdiReleaseMapUnitMatchEnum.ByUnitIdAndObVisit.equals(inUnitMatch)) {
            ufv = uf.findLiveUfvByObCarrier(inCv.getCvFacility(), inCtr, inCv);
            unit = ufv == null ? null : ufv.getUfvUnit();
            if (unit != null && !isCategoryTheSame(unit.getUnitCategory(), inEdiCategory)) {
                unit = null;
            }
        } else {
            // The default branch, always taken for ByUnitIdAndVisit, finds the ufv by inbound
            // carrier.
            ufv = uf.findUfvByIbCarrier(inCv.getCvFacility(), inCtr, inCv, true);
            unit = ufv == null ? null : ufv.getUfvUnit();
            if (unit != null && !isCategoryTheSame(unit.getUnitCategory(), inEdiCategory)) {
                unit = null;
            }
        }
        return unit;
    }

    @Nullable
    private Unit findExportUnit(Container inCtr,
                                CarrierVisit inCv,
                                boolean inReleaseByCarrier,
                                EdiReleaseMapUnitMatchEnum inUnitMatch,
                                UnitCategoryEnum inEdiCategory) {

        UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
        Complex complex = ContextHelper.getThreadComplex();
        UnitFacilityVisit ufv;
        // Unlike findImportUnit, ByUnitIdAndVisit is not excluded here. This branch reads the
        // visit's facility first, so the carrier visit must be non-null.
        if (inReleaseByCarrier || EdiReleaseMapUnitMatchEnum.ByUnitIdOnly.equals(inUnitMatch) || null == inUnitMatch) {
            Facility facility = inCv.getCvFacility();
            // The active unit is searched with the message category. Then a preadvised unit is
            // tried in the visit's facility, or else in each facility of the complex, returning
            // the first found.
            Unit unit = uf.findActiveUnit(complex, inCtr, inEdiCategory);
            if (unit != null) {
                return unit;
            } else if (facility != null) {
                ufv = uf.findPreadvisedUnit(facility, inCtr);
                return ufv == null ? null : ufv.getUfvUnit();
            } else {
                Set facilities = complex.getCpxFcySet();
                for (Object facilityObject : facilities) {
                    ufv = uf.findPreadvisedUnit((Facility)facilityObject, inCtr);
                    if (ufv != null) {
                        return ufv.getUfvUnit();
                    }
                }
            }
        } else {
            // Otherwise only a live ufv on the outbound carrier counts, and a visit with no
            // facility gives null.
            Facility cvFcy = inCv.getCvFacility();
            if (cvFcy != null) {
                ufv = uf.findLiveUfvByObCarrier(inCv.getCvFacility(), inCtr, inCv);
                return ufv == null ? null : ufv.getUfvUnit();
            }
        }
        return null;
    }

    /**
     * Find a vessel guardian or vehicle guardian as indicated
     */
    @Nullable
    private Guardian findGuardian(EdiPostingContext inEdiPostingContext,
                                  int inGuardianType,
                                  EdiReleaseMapCarrierMatchEnum inMatchBy,
                                  ReleaseTransactionDocument.ReleaseTransaction inRelease,
                                  Facility inFacility) throws BizViolation {
        Guardian guardian = null;
        if (inGuardianType != GUARDIAN_IS_NONE) {
            Complex complex = ContextHelper.getThreadComplex();

            UnitCategoryEnum category = ArgoEdiUtils.determineCategory(inRelease);
            // Only IMPORT counts as inbound; TRANSSHIP and export messages search outbound visits.
            boolean isInbound = UnitCategoryEnum.IMPORT.equals(category);

            EdiVesselVisit ediVv = inRelease.getEdiVesselVisit();
            String vesselId = null;
            String vesselIdConvention = null;
            String vesselName = null;

            if (ediVv != null) {
                vesselId = ediVv.getVesselId();
                vesselIdConvention = ediVv.getVesselIdConvention();
                vesselName = ediVv.getVesselName();
            }
            // With no vessel id, the vessel name is used under the VESNAME convention; both may
            // still be null.
            if (vesselId == null || vesselId.isEmpty()) {
                vesselId = vesselName;
                vesselIdConvention = "VESNAME";  // fall back to the vessel name convention
            }


            if (inGuardianType == GUARDIAN_IS_VISIT) {
                CarrierVisit cv = null;
                // Carrier-id matching looks the visit up by vessel id. Every other visit match,
                // including unknown ones, goes through the facade with the message line.
                if (EdiReleaseMapCarrierMatchEnum.MatchByCarrierId.equals(inMatchBy)) {
                    cv = getVvFinder().findVesselVisitForReleaseEdi(complex, inFacility, vesselIdConvention, vesselId, null, isInbound, null, false);
                } else {
                    LineOperator line = findLineOperator(inRelease);
                    cv = getArgoEdiFacade().findVesselVisit(inEdiPostingContext, complex, inFacility, ediVv, line, isInbound);
                }
                if (cv != null) {
                    guardian = cv.getCvCvd();
                }
            } else if (inGuardianType == GUARDIAN_IS_VEHICLE) {
                // A vehicle guardian is the vessel itself, found by id and convention, not a
                // visit.
                VesselVisitFinder vvf = (VesselVisitFinder)Roastery.getBean("vesselVisitFinder");
                guardian = vvf.findVesselByEncoding(vesselId, vesselIdConvention);
            }
        }
        return guardian;
    }

    private boolean isVesselVisitShareLines(CarrierVisit inCarrierVisit, ScopedBizUnit inScopedBizUnit) {
        VesselVisitFinder vvf = (VesselVisitFinder)Roastery.getBean("vesselVisitFinder");
        // True when the unit's line appears in the visit's shared line list, compared with equals.
        List sharedLineOPList = vvf.getSharedLineList(inCarrierVisit);
        for (Object lineOperator : sharedLineOPList) {
            if (lineOperator.equals(inScopedBizUnit)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void postFlexFields(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiFlexFields inEdiFlexFields) {
        // All fifteen values are handed to updateField whether null or not, unlike
        // postIdoFlexFields, which skips nulls itself.
        if (inEdiFlexFields == null) {
            return;
        }

        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING01, inEdiFlexFields.getUnitFlexString01());
        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING02, inEdiFlexFields.getUnitFlexString02());
        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING03, inEdiFlexFields.getUnitFlexString03());
        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING04, inEdiFlexFields.getUnitFlexString04());
        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING05, inEdiFlexFields.getUnitFlexString05());
        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING06, inEdiFlexFields.getUnitFlexString06());
        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING07, inEdiFlexFields.getUnitFlexString07());
        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING08, inEdiFlexFields.getUnitFlexString08());
        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING09, inEdiFlexFields.getUnitFlexString09());
        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING10, inEdiFlexFields.getUnitFlexString10());
        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING11, inEdiFlexFields.getUnitFlexString11());
        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING12, inEdiFlexFields.getUnitFlexString12());
        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING13, inEdiFlexFields.getUnitFlexString13());
        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING14, inEdiFlexFields.getUnitFlexString14());
        inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING15, inEdiFlexFields.getUnitFlexString15());
    }

    protected void postUfvFlexFields(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiFlexFields inEdiFlexFields) {
        // Covers every facility visit of the unit, not only the live one, through the ufv overload
        // of postFlexFields.
        Set<UnitFacilityVisit> ufvSet = inUnit.getUnitUfvSet();
        if (ufvSet != null) {
            for (UnitFacilityVisit ufv : ufvSet) {
                postFlexFields(inEdiPostingContext, ufv, inEdiFlexFields);
            }
        }
    }

    private void postImportDeliveryOrder(EdiPostingContext inEdiContext,
                                         Unit inUnit,
                                         EdiImportDeliveryOrder inEdiIdo,
                                         CarrierVisit inIbCv,
                                         ScopedBizUnit inLine) {
        if (inEdiIdo == null) {
            return;
        }

        String unitId = inUnit.getUnitId();

        Date issuedDate = null;
        // The three dates are converted in turn: issue date, container expiry, then IDO expiry.
        // Any failure records a violation and returns before the IDO is created or touched.
        try {
            if (isNotEmpty(inEdiIdo.getIdoIssuedDate())) {
                issuedDate = ArgoEdiUtils.convertLocalToUtcDate(inEdiIdo.getIdoIssuedDate(), inEdiContext.getTimeZone());
            }
        } catch (Exception e) {
            inEdiContext.addViolation(
              BizViolation.create(InventoryPropertyKeys.EDI__IDO_ISSUE_DATE,
                                  null,
                                  inEdiIdo.getIdoIssuedDate()));
            LOGGER.error(e.getMessage(), e);
            return;
        }

        Date ctrExpiryDate = null;
        try {
            if (isNotEmpty(inEdiIdo.getCtrExpiryDate())) {
                ctrExpiryDate = ArgoEdiUtils.convertLocalToUtcDate(inEdiIdo.getCtrExpiryDate(), inEdiContext.getTimeZone());
            }
        } catch (Exception e) {
            inEdiContext.addViolation(
              BizViolation.create(InventoryPropertyKeys.EDI__IDO_INVALID_CTR_EXPIRY_DATE,
                                  null,
                                  inEdiIdo.getCtrExpiryDate()));
            LOGGER.error(e.getMessage(), e);
            return;
        }

        Date idoExpiryDate = null;
        try {
            if (isNotEmpty(inEdiIdo.getIdoExpiryDate())) {
                idoExpiryDate = ArgoEdiUtils.convertLocalToUtcDate(inEdiIdo.getIdoExpiryDate(), inEdiContext.getTimeZone());
            }
        } catch (Exception e) {
            inEdiContext.addViolation(
              BizViolation.create(InventoryPropertyKeys.EDI__IDO_EXPIRY_DATE,
                                  null,
                                  inEdiIdo.getIdoExpiryDate()));
            LOGGER.error(e.getMessage(), e);
            return;
        }

        String idoId = inEdiIdo.getIdoId();
        // Without an id or a line, a violation is recorded and the unit is not linked to any IDO.
        if (idoId == null) {
            inEdiContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__IDO_NBR,
                                                          null,
                                                          unitId,
                                                          idoId));
            return;
        }

        if (inLine == null) {
            inEdiContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__IDO_LINE,
                                                          null,
                                                          idoId));
            return;
        }

        // Messages naming the same line and id share one IDO.
        ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(inLine, idoId);
        // Expiry dates are overwritten by each message. The issue date and inbound visit are set
        // only while empty. Example: a second message with a new issue date keeps the first date.
        if (idoExpiryDate != null) {
            ido.setIdoExpiryDate(idoExpiryDate);
        }
        if (ctrExpiryDate != null) {
            inUnit.setUnitImportDeliveryOrderExpiryDate(ctrExpiryDate);
        }
        if (ido.getIdoIssueDate() == null) {
            ido.setIdoIssueDate(issuedDate);
        }

        if (ido.getIdoIbCv() == null) {
            ido.setIdoIbCv(inIbCv);
        }

        if (inEdiIdo.getIdoReturnToLocation() != null) {
            ido.setIdoReturnToLocation(inEdiIdo.getIdoReturnToLocation());
        }

        ScopedBizUnit truckingCompany = getIdoTruckingCompany(inEdiContext, inEdiIdo);

        if (truckingCompany != null) {
            ido.setIdoObCarrierOperator(truckingCompany);
        }

        postIdoFlexFields(inEdiIdo, ido, inEdiContext);
        // The unit is linked to the IDO through the context's updateField.
        inEdiContext.updateField(inUnit, InventoryField.UNIT_IMPORT_DELIVERY_ORDER, ido);

        ScopedBizUnit unitLine = inUnit.getUnitLineOperator();
        // A known unit line that differs from the message line goes through postOnlyLineOperator.
        // A missing or unknown unit line is simply replaced by the message line.
        if (unitLine != null && !LineOperator.getUnknownLineOperator().equals(unitLine)) {
            if (!inLine.equals(unitLine)) {
                postOnlyLineOperator(inEdiContext, inUnit, inLine);
            }
        } else {
            inUnit.setUnitLineOperator(inLine);
        }
    }

    @Override
    protected boolean isEmpty(String inStr) {
        // Trims before testing, so a whitespace-only value such as "  " counts as empty, unlike
        // assertNull.
        return inStr == null || StringUtils.isEmpty(inStr.trim());
    }

    @Override
    protected boolean isNotEmpty(String inStr) {
        return inStr != null && StringUtils.isNotEmpty(inStr.trim());
    }

    /**
     * Pairs a unit with the EDI code set used to look up its release maps. Built in
     * getUnitReleaseIdentifierEdiCodePairs and read in postRelease. Each pair gets the fresh set
     * made for its identifier in the loop, so pairs do not share sets.
     */
    static class UnitReleaseIdentifierEdiCodePair {
        private final Unit _unit;
        private final HashSet _ediCodeSet;

        UnitReleaseIdentifierEdiCodePair(Unit inUnit, HashSet inEdiCodeSet) {
            this._unit = inUnit;
            this._ediCodeSet = inEdiCodeSet;
        }

        Unit getReleaseIdentifierUnit() {
            return this._unit;
        }

        HashSet getReleaseIdentifierEdiCodeSet() {
            return this._ediCodeSet;
        }
    }

}
