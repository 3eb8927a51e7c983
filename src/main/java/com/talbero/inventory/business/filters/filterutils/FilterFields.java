/*
 * Turns short filter field codes and their text values into saved-predicate value holders that
 * query unit facility visits, and renders unit visit values back into short factor strings.
 * stringToMetafieldId maps a code to a MetafieldId. getValueHolderForField builds a single
 * predicate from that mapping for bitmap, pattern, temperature, departure-time, location and dray
 * fields, while getValueHolderListForField splits a multi-value string and builds one predicate
 * per element. Both builders use shared private converters that reduce a value to its first
 * letter, turn feet or centimetres into a nominal height, and read cared/included flags from
 * bitmap integers. TEMP, TMPF and TRNO yield nothing under pmDefault and must be requested twice,
 * once per pass, to get both range bounds.
 */
package com.talbero.inventory.business.filters.filterutils;

import com.google.common.collect.ImmutableSet;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.imdg.Hazards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static constants and methods, so each conversion depends on its arguments alone. The
 * exceptions are TRNO, which also reads the current time, and the HZ and CM factors, which load
 * records.
 */
public class FilterFields {

    /**
     * Selects which predicate a call produces for fields that need more than one. pmDefault is the
     * single-predicate mode. For TEMP and TMPF, pmFirstPass gives the upper bound (LT) and
     * pmSecondPass the lower bound (GE); for TRNO, pmFirstPass gives AFTER and pmSecondPass
     * BEFORE. For ISFL, any value other than pmDefault swaps the freight kind chosen.
     */
    public enum PredicateModifier {
        pmDefault,
        pmFirstPass,
        pmSecondPass
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private FilterFields() {
    }

    /**
     * Records unknown category or freight-status strings and bitmap values that are not integers;
     * those paths then fall back to a default instead of throwing.
     */
    private static final Logger LOGGER = Logger.getLogger(FilterFields.class);

    // ***** System defined Metafields

    public static final String QWGT = "QWGT";
    /**
     * QWGT and MGWT map to weight fields in stringToMetafieldId, but neither builder has a case
     * for them, so getValueHolderForField gives null and getValueHolderListForField gives an empty
     * list.
     */
    public static final String MGWT = "MGWT";

    // ***** Relations needed for code

    public static final String CONTAINER = "CONTAINER";

    // ***** Not actual field names -- for To-Be-Determined categories

    public static final String TBD = "TBD";

    // ***** Not actual field names -- for Bare Chassis and Chassis Booking Preference comparison for visit-linked units

    public static final String BARE_CHASSIS = "BARE_CHASSIS";
    /**
     * These marker values, like TBD and CONTAINER, have no case in stringToMetafieldId, so passing
     * them to either predicate builder yields null or an empty list.
     */
    public static final String ASSIGNED_CHASSIS = "ASSIGNED_CHASSIS";
    public static final String MOUNTED_CHASSIS = "MOUNTED_CHASSIS";
    public static final String LIFT_SINGLE = "LIFT_SINGLE";
    public static final String LIFT_TWIN = "LIFT_TWIN";
    public static final String LIFT_TANDEM = "LIFT_TANDEM";
    public static final String LIFT_QUAD = "LIFT_QUAD";
    public static final String LIFT_NONVESSEL = "LIFT_NONVESSEL";

    // FALSE predicates for CTGY that use these values

    public static final String VESSEL_DEPART = "VESSEL_DEPART";
    public static final String RAIL_DEPART = "RAIL_DEPART";
    public static final String TRUCK_DEPART = "TRUCK_DEPART";
    public static final String DEEPSEA_DEPART = "DEEPSEA_DEPART";
    public static final String BARGE_DEPART = "BARGE_DEPART";
    public static final String FEEDER_DEPART = "FEEDER_DEPART";
    public static final String STORAGE_DEPART = "STORAGE_DEPART";

    // ***** Special Reefer bitmap filter categories

    public static final String ISPL = "ISPL";   // Reefer Bitmap -- Powered
    /**
     * ISVR and VFYL both map to UFV_VERIFIED_FOR_LOAD and share the TRUE/FALSE bitmap branch, so
     * for the same value they build identical predicates.
     */
    public static final String ISVR = "ISVR";   // Reefer Bitmap -- Preverified Reefers
    public static final String ISNS = "ISNS";   // Reefer Bitmap -- Unregistered Reefers (Non-Plugged)
    public static final String ISFL = "ISFL";   // Freight Kind Bitmap -- Full Only
    /**
     * ISRF resolves to UFV_REQUIRES_POWER while RPWR resolves to UFV_IS_POWERED; each becomes a
     * TRUE or FALSE test on its own flag.
     */
    public static final String ISRF = "ISRF";   // Freight Kind Bitmap / Boolean Toggle -- Reefer
    public static final String RPWR = "RPWR";   // Yes/No Toggle Bitmap -- Reefer Powered
    public static final String ISRL = "ISRL";   // Generic Yes/No Toggle Bitmap -- Other items (generic)
    public static final String ISOG = "ISOG";   // Freight Kind Bitmap / Boolean Toggle -- OOG
    public static final String ISDM = "ISDM";   // Freight Kind Bitmap / Boolean Toggle -- DMG
    /**
     * ISHC shares the nominal-height field with HGHT, CHGT and FHGT, but is tested with IN against
     * the whole HC_HEIGHTS list rather than against one height.
     */
    public static final String ISHC = "ISHC";   // Freight Kind Bitmap / Boolean Toggle -- HC
    public static final String VORC = "VORC";   // Reefer Bitmap / Boolean Toggle -- Verify Operator Temp Setpoint
    public static final String ISHZ = "ISHZ";   // Freight Kind Bitmap / Boolean Toggle -- HAZ
    public static final String ISPR = "ISPR";   // Freight Kind Bitmap / Boolean Toggle -- PRO
    /**
     * Built as a unit-role test against PAYLOAD: an included bitmap gives EQ and an excluded one
     * gives NE.
     */
    public static final String ISBD = "ISBD";   // Special field name for "Barged" and "Deep Sea" categories of units.
    public static final String CDLV = "CDLV";   // Customs Duties Levied trinary for TinWis
    public static final String TLYD = "TLYD";   // TinWis Location Filter "In Yard" Flag
    public static final String TLVS = "TLVS";   // TinWis Location Filter "On Vessel" Flag
    public static final String INAR = "INAR";   // TinWis Border / Carrier Bitmap -- Int'l Arrival
    /**
     * ISMN maps to the unit combo key, but neither builder has a case for it, so no predicate
     * results.
     */
    public static final String ISMN = "ISMN";   // TinWis location type filter Bitmap -- Machinery
    public static final String HZYC = "HZYC";   // TinWis location type filter -- HAZ for Y / T / R / V / C
    public static final String INPS = "INPS";   // TinWis Border / Carrier Bitmap -- Intl Port Stop
    public static final String INTA = "INTA";   // TinWis Border / Carrier Bitmap -- Intl Transit
    public static final String VFYL = "VFYL";   // Yes/No Toggle Bitmap -- Verified for Load
    public static final String ISIS = "ISIS";   // Freight Kind Bitmap / Boolean Toggle -- ISO Container


    /**
     * EQUIP_ID, BOOKING, MISMATCHED_CHASSIS and IS_CLONE have no case in stringToMetafieldId. DEST
     * does, and is matched as a pattern with an optional leading negation.
     */
    public static final String EQUIP_ID = "EQUIP_ID";
    public static final String BOOKING = "BOOKING";
    public static final String DEST = "DEST";
    public static final String MISMATCHED_CHASSIS = "MISMATCHED_CHASSIS";
    public static final String IS_CLONE = "IS_CLONE";

    public static final String GRAD = "GRAD";
    /**
     * EQID and BKNG resolve through InventoryField rather than UnitField; both are pattern fields
     * in getValueHolderForField.
     */
    public static final String EQID = "EQID";
    public static final String DCRR = "DCRR";
    /**
     * RLSE maps to the SPARCS stop flag, but getValueHolderListForField picks the flag per letter,
     * so the mapped id only needs to be non-null to reach that branch.
     */
    public static final String RLSE = "RLSE";
    public static final String CTGY = "CTGY";
    public static final String SRVC = "SRVC";
    public static final String CLCQ = "CLCQ";
    public static final String STAT = "STAT";
    public static final String AMOD = "AMOD";
    public static final String DSGP = "DSGP";

    public static final String SPCD = "SPCD";
    public static final String EQTP = "EQTP";
    public static final String BKNG = "BKNG";
    /**
     * The LNTH value is a length in feet, optionally followed by an apostrophe, and is looked up
     * as a nominal length key with the prefix "NOM".
     */
    public static final String LNTH = "LNTH";
    /**
     * The value formats differ: HGHT is in centimetres, CHGT is a nominal height enum key, and
     * FHGT is feet and inches. All three resolve to the same nominal height field.
     */
    public static final String HGHT = "HGHT";
    public static final String CHGT = "CHGT";
    public static final String FHGT = "FHGT";

    public static final String ISRV = "ISRV";
    public static final String AKND = "AKND";
    public static final String DKND = "DKND";
    public static final String DPRT = "DPRT";
    public static final String PPRT = "PPRT";
    public static final String SPC2 = "SPC2";
    public static final String SPC3 = "SPC3";
    public static final String ACRR = "ACRR";
    public static final String LPRT = "LPRT";
    public static final String OPOL = "OPOL";

    public static final String LOPR = "LOPR";
    public static final String LOUT = "LOUT";
    public static final String LOIN = "LOIN";
    public static final String COMD = "COMD";
    public static final String IMOC = "IMOC";

    /**
     * RFRT is compared for equality after scaling by ten. TEMP (Celsius) and TMPF (Fahrenheit)
     * instead become a half-degree range on the same required-temperature field.
     */
    public static final String RFRT = "RFRT";
    public static final String RFRR = "RFRR";
    public static final String TEMP = "TEMP";
    public static final String TMPF = "TMPF";
    /**
     * TMCF and TRNG have no case in stringToMetafieldId, so they produce no predicate.
     */
    public static final String TMCF = "TMCF";
    public static final String TRNG = "TRNG";
    /**
     * TURG and TLRG map to the maximum and minimum temperature limits and take the raw number, so
     * a leading minus sign stays part of the value.
     */
    public static final String TURG = "TURG";
    public static final String TLRG = "TLRG";

    public static final String ARPR = "ARPR";
    public static final String DMOD = "DMOD";
    public static final String IWGT = "IWGT";
    public static final String CTCD = "CTCD";
    public static final String YBLK = "YBLK";
    /**
     * The TRNO value is a whole number of hours from now; it becomes a one-hour departure window
     * on the intended outbound ETD.
     */
    public static final String TRNO = "TRNO";
    public static final String TAPH = "TAPH";

    public static final String DOOR = "DOOR";
    public static final String YROW = "YROW";
    public static final String YSTK = "YSTK";
    public static final String YTIR = "YTIR";
    public static final String TRKC = "TRKC";

    public static final String RMRK = "RMRK";
    public static final String EQCL = "EQCL";
    public static final String ECLS = "ECLS";

    public static final String APOD = "APOD";

    public static final String LROT = "LROT";
    public static final String DROT = "DROT";
    public static final String VBAY = "VBAY";

    public static final String TRNS = "TRNS";

    /**
     * USR1 to USR9 and US10 map to UnitField flex fields 01 to 10, and USRE to USRI map to flex 11
     * to 15. USRA to USRD and USRJ to USRO map to the InvField flex strings 01 to 10. All of them
     * are built as MATCHES predicates.
     */
    public static final String USR1 = "USR1";
    public static final String USR2 = "USR2";
    public static final String USR3 = "USR3";
    public static final String USR4 = "USR4";
    public static final String USR5 = "USR5";
    public static final String USR6 = "USR6";
    public static final String USR7 = "USR7";
    public static final String USR8 = "USR8";
    public static final String USR9 = "USR9";
    public static final String US10 = "US10";
    public static final String USRA = "USRA";
    public static final String USRB = "USRB";
    public static final String USRC = "USRC";
    public static final String USRD = "USRD";
    public static final String USRE = "USRE";
    public static final String USRF = "USRF";
    public static final String USRG = "USRG";
    public static final String USRH = "USRH";
    public static final String USRI = "USRI";
    public static final String USRJ = "USRJ";
    public static final String USRK = "USRK";
    public static final String USRL = "USRL";
    public static final String USRM = "USRM";
    public static final String USRN = "USRN";
    public static final String USRO = "USRO";

    /**
     * USC1 to USC5 have no mapping, so both builders yield nothing for them.
     */
    public static final String USC1 = "USC1";
    public static final String USC2 = "USC2";
    public static final String USC3 = "USC3";
    public static final String USC4 = "USC4";
    public static final String USC5 = "USC5";

    public static final String WCLS = "WCLS";
    public static final String RSTW = "RSTW";
    public static final String RSTR = "RSTR";
    public static final String EQFR = "EQFR";

    public static final String POUN = "POUN";
    public static final String LTON = "LTON";
    public static final String FMTO = "FMTO";
    public static final String MVKD = "MVKD";
    public static final String MPRT = "MPRT";
    public static final String DSTP = "DSTP";
    public static final String STBP = "STBP";
    public static final String OPD1 = "OPD1";
    public static final String OPD2 = "OPD2";
    public static final String OPD3 = "OPD3";
    public static final String OPD4 = "OPD4";

    public static final String ASGN = "ASGN";
    public static final String CHGB = "CHGB";
    public static final String DSTA = "DSTA";
    /**
     * The CLQL value is a location qualifier whose first letter picks a LocTypeEnum; the RFTP
     * value is a reefer-type letter handled the same way.
     */
    public static final String CLQL = "CLQL";
    public static final String CODM = "CODM";
    public static final String RFTP = "RFTP";

    //RFC Rule Specific
    public static final String FIRE = "FIRE";
    /**
     * The DRAY value must be a DrayStatusEnum key. FIRE maps to the worst hazard fire code and is
     * matched as a pattern.
     */
    public static final String DRAY = "DRAY";

    /**
     * SHPR, CSGN and ORGN are matched as patterns on the goods shipper, consignee and origin
     * fields.
     */
    public static final String SHPR = "SHPR";
    public static final String CSGN = "CSGN";
    public static final String ORGN = "ORGN";
    public static final String ISOB = "ISOB";

    // Re-booking parameters

    public static final String FLWA = "FLWA";
    /**
     * None of the re-booking codes, FLWA included, resolve in stringToMetafieldId.
     */
    public static final String WMVW = "WMVW";
    public static final String MXTR = "MXTR";
    public static final String FLCQ = "FLCQ";
    public static final String SFEI = "SFEI";
    public static final String ASFI = "ASFI";
    public static final String SCEI = "SCEI";
    public static final String SCES = "SCES";
    public static final String FEFI = "FEFI";
    public static final String CHST = "CHST";
    public static final String CCON = "CCON";
    public static final String EQLO = "EQLO";
    public static final String LPLO = "LPLO";
    public static final String DPLO = "DPLO";
    public static final String QPOW = "QPOW";
    public static final String LTPE = "LTPE";
    public static final String FLTN = "FLTN";
    public static final String ITRM = "ITRM";
    public static final String OTRM = "OTRM";
    public static final String FTRM = "FTRM";
    public static final String TTRM = "TTRM";
    public static final String TRTM = "TRTM";
    public static final String CDOR = "CDOR";
    public static final String TTMV = "TTMV";
    public static final String TTAP = "TTAP";
    public static final String TSVC = "TSVC";
    public static final String PTER = "PTER";
    public static final String VSRV = "VSRV";
    public static final String TTRG = "TTRG";
    public static final String GRPN = "GRPN";
    public static final String BLNO = "BLNO";

    public static final String MNRS = "MNRS";
    public static final String USER_GROUP = "USER_GROUP";

    //Rectangle Filter
    public static final String RECT_LEFT = "RECT_LEFT";
    public static final String RECT_TOP = "RECT_TOP";
    public static final String RECT_RIGHT = "RECT_RIGHT";
    public static final String RECT_BOTTOM = "RECT_BOTTOM";

    //Category Sets to Source from TimePump Profile
    public static final String CATEGORY_SET1 = "CATEGORY_SET1";
    public static final String CATEGORY_SET2 = "CATEGORY_SET2";
    public static final String CATEGORY_SET3 = "CATEGORY_SET3";
    public static final String CATEGORY_SET4 = "CATEGORY_SET4";
    public static final String CATEGORY_SET5 = "CATEGORY_SET5";
    public static final String CATEGORY_SET6 = "CATEGORY_SET6";
    public static final String CATEGORY_SET7 = "CATEGORY_SET7";
    public static final String CATEGORY_SET8 = "CATEGORY_SET8";

    //Use Block Position for monimax offset (in real TEUs)
    public static final String REALPOS_SET = "REALPOS_SET";
    //Use Block Position for monimax offset (in sequence TEUs)
    public static final String SEQPOS_SET = "SEQPOS_SET";
    //Filter works only for 40ft
    public static final String ONLY_40 = "ONLY_40";

    //String to differentiate direct link from query
    public static final String DIRECT = "DIRECT";

    //Reefer Heatspread: Ignore Weight Groups
    public static final String IGNORE_WEIGHTGROUPS = "IGNORE_WEIGHTGROUPS";

    //Super query
    public static final String SUPER = "SUPER";
    public static final String VERSION = "VERSION";

    //Tie-Breaker
    public static final String SORT_CRITERIA = "SORT_CRITERIA";

    //Filter AutoStow
    public static final String IS_ACTIVE = "IS_ACTIVE";
    public static final String WQ = "WQ";
    public static final String NUMBER_PLANNED = "NUMBER_PLANNED";
    public static final String NUM_PLANS_GENERATED = "NUM_PLANS_GENERATED";
    public static final String CHASSIS_TYPE = "CHASSIS_TYPE";
    public static final String PRIORITY = "PRIORITY";
    public static final String LAST_RUN_HAD_ERRORS = "LAST_RUN_HAD_ERRORS";
    public static final String LAST_RUN_TIME = "LAST_RUN_TIME";
    public static final String TURNOVER_TIME = "TURNOVER_TIME";
    public static final String IS_TWINUP = "IS_TWINUP";
    public static final String EMT_TIME_HORIZ_MIN = "EMT_TIME_HORIZ_MIN";
    public static final String QUOTA = "QUOTA";
    public static final String NO_METAFIELD = "NO_METAFIELD"; // for field that is just a flag and doesn't map to a MetafieldId

    //Overdimension Lengths
    public static final String OD_LEFT_CM = "OD_LEFT_CM";
    public static final String OD_RIGHT_CM = "OD_RIGHT_CM";
    public static final String OD_FWD_CM = "OD_FWD_CM";
    public static final String OD_AFT_CM = "OD_AFT_CM";
    public static final String OD_HIGH_CM = "OD_HIGH_CM";

    /**
     * Resolves a code to the field a predicate or value lookup uses, and returns null for any code
     * without a case. Several codes share a target: HGHT, CHGT, FHGT and ISHC; TEMP, TMPF and
     * RFRT; ISFL and STAT; ACRR and AKND; VFYL and ISVR. A null inField throws
     * NullPointerException, as any switch on a null String does.
     */
    public static MetafieldId stringToMetafieldId(@NotNull String inField) {
        switch (inField) {
            case QWGT:
                return UnitField.UFV_GOODS_AND_CTR_WT_KG;

            case EQTP:
                return UnitField.UFV_PRIMARY_EQTYPE_ID;

            case EQCL:
                return UnitField.UFV_EQTYP_ARCHETYPE_ID;

            case CTGY:
                return UnitField.UFV_CATEGORY;

            case MGWT:
                return UnitField.UFV_UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG;

            case RPWR:
                return UnitField.UFV_IS_POWERED;

            case VFYL:
                return UnitField.UFV_VERIFIED_FOR_LOAD;

            case RFTP:
                return UnitField.UFV_UNIT_EQ_RFR_TYPE;

            case ISHZ:
                return UnitField.UFV_IS_HAZARDS;

            case ISRF:
                return UnitField.UFV_REQUIRES_POWER;

            case ISVR:
                return UnitField.UFV_VERIFIED_FOR_LOAD;

            case ISOG:
                return UnitField.UFV_IS_OOG;

            case ISFL:
                return UnitField.UFV_FREIGHT_KIND;

            case ISDM:
                return UnitField.UFV_DAMAGE_SEVERITY;

            case HGHT:
            case CHGT:
            case FHGT:
                return UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT;

            case ISBD:
                return UnitField.UFV_UNIT_ROLE;

            case ISMN:
                return UnitField.UFV_UNIT_COMBO_GKEY;

            case LNTH:
                return UnitField.UFV_EQTYPE_LENGTH;

            // The list builder uses this id only for DCRR values that are not carrier modes; mode
            // values are redirected to UFV_INTENDED_OB_CARRIER_MODE.
            case DCRR:
                return UnitField.UFV_INTENDED_OB_ID;

            // As with DCRR, the list builder redirects carrier-mode values to
            // UFV_ACTUAL_IB_CARRIER_MODE and uses this id only for pattern matches.
            case ACRR:
            case AKND:
                return UnitField.UFV_ACTUAL_IB_ID;

            case SRVC:
                return UnitField.UFV_UNIT_CARRIER_SERVICE_ID;

            case ISRV:
                return UnitField.UFV_IB_CVD_SERVICE_ID;

            case DPRT:
                return UnitField.UFV_RTG_POD1_ID;

            case LPRT:
                return UnitField.UFV_RTG_POL_ID;

            case OPOL:
                return UnitField.UFV_UNIT_OPL_ID;

            case PPRT:
                return UnitField.UFV_UNIT_PROJ_POD_ID;

            case DSGP:
                return UnitField.UFV_UNIT_GROUP_ID;

            case SPCD:
                return UnitField.UFV_UNIT_SPECIAL_STOW_ID;

            case SPC2:
                return UnitField.UFV_UNIT_SPECIAL_STOW_ID2;

            case SPC3:
                return UnitField.UFV_UNIT_SPECIAL_STOW_ID3;

            case RLSE:
                return UnitField.UFV_IS_SPARCS_STOPPED;

            case LOPR:
                return UnitField.UFV_LINE_OPERATOR_ID;

            case LOUT:
                return UnitField.UFV_INTENDED_OUTBOUND_CV_OPERATOR_ID;

            case LOIN:
                return UnitField.UFV_ACTUAL_INBOUND_CV_OPERATOR_ID;

            // STAT and ISFL both resolve to freight kind. STAT takes freight-status strings, while
            // ISFL takes a bitmap integer.
            case STAT:
                return UnitField.UFV_FREIGHT_KIND;

            case IMOC:
                return UnitField.UFV_HAZARDS;

            case TEMP:
            case TMPF:
            case RFRT:
                // CODV Temp * 10
                return UnitField.UFV_GDS_RFREQ_TEMP_REQUIRED_C;

            case TURG:
                return UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C;

            case TLRG:
                return UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MIN_C;

            case AMOD:
                return UnitField.UFV_ACTUAL_IB_CARRIER_MODE;

            case DMOD:
                return UnitField.UFV_INTENDED_OB_CARRIER_MODE;

            case TRKC:
                return UnitField.UFV_RTG_TRUCKING_COMPANY;

            case ISHC:
                return UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT;

            case EQID:
                return InventoryField.UFV_PRIMARY_EQ_ID;

            case BKNG:
                return InventoryField.UFV_DEPART_ORDER_NBR;

            case DEST:
                return UnitField.UFV_DEST;

            case COMD:
                return UnitField.UFV_CMDTY;

            case RMRK:
                return UnitField.UFV_UNIT_REMARK;

            case TRNO:
                return UnitField.UFV_INTENDED_OB_ETD;

            case TAPH:
                return UnitField.UFV_DLV_TIME_APPNTMNT;

            case GRAD:
                return UnitField.UFV_UNIT_EQ_GRADE_ID;

            case CLQL:
                return UnitField.UFV_POS_LOC_TYPE;

            case FIRE:
                return UnitField.UFV_HAZARDS_WORST_FIRE_CODE;

            case DRAY:
                return UnitField.UFV_DRAY_STATUS;

            case SHPR:
                return UnitField.UFV_GDS_SHIPPER_ID;

            case CSGN:
                return UnitField.UFV_GDS_CONSIGNEE_ID;

            case ORGN:
                return UnitField.UFV_GDS_ORIGIN;

            case MNRS:
                return UnitField.UFV_MNR_STATUS;

            case USR1:
                return UnitField.UFV_FLEX01;

            case USR2:
                return UnitField.UFV_FLEX02;

            case USR3:
                return UnitField.UFV_FLEX03;

            case USR4:
                return UnitField.UFV_FLEX04;

            case USR5:
                return UnitField.UFV_FLEX05;

            case USR6:
                return UnitField.UFV_FLEX06;

            case USR7:
                return UnitField.UFV_FLEX07;

            case USR8:
                return UnitField.UFV_FLEX08;

            case USR9:
                return UnitField.UFV_FLEX09;

            case US10:
                return UnitField.UFV_FLEX10;

            case USRA:
                return InvField.UFV_FLEX_STRING01;

            case USRB:
                return InvField.UFV_FLEX_STRING02;

            case USRC:
                return InvField.UFV_FLEX_STRING03;

            case USRD:
                return InvField.UFV_FLEX_STRING04;

            case USRE:
                return UnitField.UFV_FLEX11;

            case USRF:
                return UnitField.UFV_FLEX12;

            case USRG:
                return UnitField.UFV_FLEX13;

            case USRH:
                return UnitField.UFV_FLEX14;

            case USRI:
                return UnitField.UFV_FLEX15;

            case USRJ:
                return InvField.UFV_FLEX_STRING05;

            case USRK:
                return InvField.UFV_FLEX_STRING06;

            case USRL:
                return InvField.UFV_FLEX_STRING07;

            case USRM:
                return InvField.UFV_FLEX_STRING08;

            case USRN:
                return InvField.UFV_FLEX_STRING09;

            case USRO:
                return InvField.UFV_FLEX_STRING10;

            // Any code without a case, including markers, re-booking parameters and factor
            // strings, returns null here, and both builders then produce no predicate.
            default:
              return null;
        }
    }

    /**
     * Returns a Predicate composed of a MetafieldID, a predicate verb and a value to use as the predicate parameter.
     *
     * @param inField Abbreviated field name taken from the old filter
     * @param inValue The value contained in that field
     * @param inPredicateModifier selects the pass for fields that need two predicates
     * @return ValueHolder composed of the MetafieldID, verb and value
     */
    @SuppressWarnings("unchecked")
    public static ValueHolder getValueHolderForField(@NotNull String inField, String inValue,
                                                     PredicateModifier inPredicateModifier) {
        // An unmapped code skips every branch, and the method returns null without reading
        // inValue.
        MetafieldId mfId = stringToMetafieldId(inField);
        ValueHolder entryPredicate = null;
        // value is the working copy that loses its negation prefix; inValue keeps the original
        // text for the prefix and null checks.
        String value = inValue;

        if (mfId != null) {

            //For all indication bitmaps
            switch (inField) {
                // If the bitmap is not cared about, the case breaks and no predicate is made. When
                // it is included, pmDefault asks for FCL and either pass asks for MTY; when it is
                // excluded, the choice is reversed. For example, included with pmFirstPass gives
                // EQ MTY, and excluded with pmDefault also gives EQ MTY.
                case ISFL:
                    if (isBitmapItemCared(inField, inValue)) {
                        FreightKindEnum fce = null;
                        if (isBitmapItemIncluded(inField, inValue)) {
                            fce = (inPredicateModifier == PredicateModifier.pmDefault)
                                    ? FreightKindEnum.FCL
                                    : FreightKindEnum.MTY;
                        } else {
                            fce = (inPredicateModifier == PredicateModifier.pmDefault)
                                    ? FreightKindEnum.MTY
                                    : FreightKindEnum.FCL;
                        }
                        entryPredicate = SavedPredicate.createPredicateValueHolder(mfId, PredicateVerbEnum.EQ,
                                fce,
                                null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                        return entryPredicate;
                    }
                    // A break from a bitmap case falls to the null check and the second switch,
                    // neither of which handles bitmap codes, so an uncared bitmap returns null.
                    // The same holds for the breaks below.
                    break;

                // Plain flag bitmaps become a valueless TRUE test when included and a FALSE test
                // when excluded, on the field mapped for the code.
                case ISRF: case RPWR: case VFYL: case ISHZ: case ISVR: case ISOG:
                    if (isBitmapItemCared(inField, inValue)) {
                        PredicateVerbEnum verb
                                = (isBitmapItemIncluded(inField, inValue))
                                ? PredicateVerbEnum.TRUE
                                : PredicateVerbEnum.FALSE;
                        entryPredicate = SavedPredicate.createPredicateValueHolder(mfId, verb, null, null,
                                1, false, PredicateParmEnum.NO_PARM, null, null);
                        return entryPredicate;
                    }
                    break;


                // Damage is expressed through severity: included means severity NE NONE, and
                // excluded means EQ NONE.
                case ISDM:
                    if (isBitmapItemCared(inField, inValue)) {
                        if (isBitmapItemIncluded(inField, inValue)) {
                            entryPredicate = SavedPredicate.createPredicateValueHolder(mfId,
                                    PredicateVerbEnum.NE,
                                    EqDamageSeverityEnum.NONE, null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                        } else {
                            entryPredicate = SavedPredicate.createPredicateValueHolder(mfId,
                                    PredicateVerbEnum.EQ,
                                    EqDamageSeverityEnum.NONE, null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                        }
                        return entryPredicate;
                    }
                    break;

                // Unlike ISDM, the included case here uses EQ and the excluded case uses NE.
                case ISBD:
                    if (isBitmapItemCared(inField, inValue)) {
                        if (isBitmapItemIncluded(inField, inValue)) {
                            entryPredicate = SavedPredicate.createPredicateValueHolder(mfId,
                                    PredicateVerbEnum.EQ,
                                    EqUnitRoleEnum.PAYLOAD, null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                        } else {
                            entryPredicate = SavedPredicate.createPredicateValueHolder(mfId,
                                    PredicateVerbEnum.NE,
                                    EqUnitRoleEnum.PAYLOAD, null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                        }
                        return entryPredicate;
                    }
                    break;


                // The negate flag is set when the bitmap says excluded, so an excluded item means
                // the height is not one of the nine in HC_HEIGHTS.
                case ISHC:
                    if (isBitmapItemCared(inField, inValue)) {
                        entryPredicate = SavedPredicate.createPredicateValueHolder(mfId,
                                PredicateVerbEnum.IN,
                                HC_HEIGHTS, HC_HEIGHTS, 1, !isBitmapItemIncluded(inField, inValue),
                                PredicateParmEnum.NO_PARM, null, null);
                        return entryPredicate;
                    }
                    break;

                //Values the user can use regex for
                case EQID:
                case BKNG:
                case DEST:
                case RMRK:
                case GRAD:
                case FIRE:
                case SHPR:
                case CSGN:
                case ORGN:
                case MNRS:
                    // These codes read inValue before the null guard below, so callers must pass a
                    // non-null value. One leading ! or - marks negation and is stripped. For
                    // example, "!MSC*" becomes MATCHES "MSC*" with negate true, and "!!X" matches
                    // "!X".
                    boolean negate = false;
                    if (inValue.startsWith("!") || inValue.startsWith("-")) {
                        negate = true;
                        value = value.substring(1);
                    }
                    entryPredicate = SavedPredicate.createPredicateValueHolder(mfId,
                            PredicateVerbEnum.MATCHES, value, value, 1, negate, PredicateParmEnum.NO_PARM, null, null);
                    return entryPredicate;
            }

            // Every remaining case parses inValue, so a null value ends here with null.
            if (inValue == null) {
                return null;
            }

            switch (inField) {
                // Operator codes are compared exactly with EQ on the raw value, with no negation
                // prefix or pattern handling.
                case LOUT:
                case LOIN:
                    entryPredicate = SavedPredicate.createPredicateValueHolder(mfId, PredicateVerbEnum.EQ,
                            inValue, inValue, 1, false, PredicateParmEnum.NO_PARM, null, null);
                    break;

                case RFRT:
                    // Scaled by ten before the EQ test. For example, " 4.5" trims to 4.5 and
                    // becomes 45.0. A non-numeric value throws NumberFormatException.
                    Double doubleValue = Double.valueOf(inValue.trim()) * 10;
                    entryPredicate = SavedPredicate.createPredicateValueHolder(mfId, PredicateVerbEnum.EQ,
                            doubleValue, doubleValue, 1, false, PredicateParmEnum.NO_PARM, null, null);
                    break;

                case TEMP:
                case TMPF:
                    // TMPF is converted from Fahrenheit to Celsius before the range is built; TEMP
                    // is used as given.
                    doubleValue = Double.valueOf(inValue.trim());
                    if ("TMPF".equals(inField)) {
                        doubleValue = (doubleValue - 32.0) / 1.8;
                    }

                    // The bounds sit half a degree either side, in tenths. For 41 °F, (41 − 32) /
                    // 1.8 = 5.0 °C, so max is 55.0 and min is 45.0. The first pass yields LT 55.0
                    // and the second GE 45.0, which together bound the value to [45.0, 55.0).
                    Double doubleValueMax = doubleValue * 10.0 + 5.0;
                    Double doubleValueMin = doubleValue * 10.0 - 5.0;
                    // pmDefault matches neither branch and leaves the result null.
                    if (inPredicateModifier == PredicateModifier.pmFirstPass) {
                        entryPredicate = SavedPredicate.createPredicateValueHolder(mfId, PredicateVerbEnum.LT,
                                doubleValueMax, doubleValueMax, 1, false, PredicateParmEnum.NO_PARM, null, null);
                    } else {
                        if (inPredicateModifier == PredicateModifier.pmSecondPass) {
                            entryPredicate = SavedPredicate.createPredicateValueHolder(mfId, PredicateVerbEnum.GE,
                                    doubleValueMin, doubleValueMin, 1, false, PredicateParmEnum.NO_PARM, null, null);
                        }
                    }
                    break;

                case TRNO:
                    // Each pass reads the clock on its own call, so the two bounds come from
                    // separate readings of the time.
                    Long nowMillis = TimeUtils.getCurrentTimeMillis();
                    if (inPredicateModifier == PredicateModifier.pmFirstPass) {
                        // Hours are converted to milliseconds. With "2", the first pass is AFTER
                        // now + 7,200,000 ms and the second pass is BEFORE now + 10,800,000 ms, a
                        // one-hour window starting two hours out. A non-integer value throws
                        // NumberFormatException.
                        Long expectedEtdMillis = nowMillis + Long.valueOf(inValue.trim()) * 60 * 60 * 1000;
                        Date expectedEtd = new Date(expectedEtdMillis);
                        entryPredicate = SavedPredicate.createPredicateValueHolder(mfId, PredicateVerbEnum.AFTER,
                                expectedEtd, expectedEtdMillis, 1, false, PredicateParmEnum.NO_PARM, null, null);
                    } else {
                        if (inPredicateModifier == PredicateModifier.pmSecondPass) {
                            Long expectedEtdMillis = (nowMillis + ((Long.valueOf(inValue.trim()) + 1) * 60 * 60 * 1000));
                            Date expectedEtd = new Date(expectedEtdMillis);
                            entryPredicate = SavedPredicate.createPredicateValueHolder(mfId, PredicateVerbEnum.BEFORE,
                                    expectedEtd, expectedEtdMillis, 1, false, PredicateParmEnum.NO_PARM, null, null);
                        }
                    }
                    break;

                case CLQL:
                    // locQualifierToLoc always returns a value, falling back to UNKNOWN, so an
                    // unknown letter becomes EQ UNKNOWN rather than no predicate.
                    LocTypeEnum locType = locQualifierToLoc(inValue);
                    if (locType != null) {
                        entryPredicate = SavedPredicate.createPredicateValueHolder(mfId,
                                PredicateVerbEnum.EQ, locType,
                                locType, 1, false, PredicateParmEnum.NO_PARM, null, null);
                    }
                    break;

                case DRAY:
                    // A predicate is built only when DrayStatusEnum.getEnum returns non-null;
                    // otherwise the method returns null.
                    DrayStatusEnum drayStatus = DrayStatusEnum.getEnum(inValue);
                    if (drayStatus != null) {
                        entryPredicate = SavedPredicate.createPredicateValueHolder(mfId,
                                PredicateVerbEnum.EQ, drayStatus,
                                drayStatus, 1, false, PredicateParmEnum.NO_PARM, null, null);
                    }
                    break;

                default:
                    break;
            }
        }
        return entryPredicate;
    }


    /**
     * Single-predicate form. TEMP, TMPF and TRNO always give null here because they need a pass
     * modifier.
     */
    public static ValueHolder getValueHolderForField(@NotNull String inField, String inValue) {
          return  getValueHolderForField(inField, inValue, PredicateModifier.pmDefault);
    }


        /**
         * Returns a predicate composed of a MetafieldID, a predicate verb and a value to use as the predicate parameter.
         *
         * @param inField Abbreviated field name taken from the old filter
         * @param inValue The value contained in that field if it is a string
         * @return ValueHolder composed of the MetafieldID, verb and value
     */
    @SuppressWarnings("unchecked")
    public static List<ValueHolder> getValueHolderListForField(@NotNull String inField, String inValue) {
        // A null input gives null rather than an empty list; an unmapped code gives an empty list.
        if (inValue == null) {
            return null;
        }
        MetafieldId mfId = stringToMetafieldId(inField);
        // SavedFilterUtils splits the combined string into elements. Each element is trimmed and
        // adds at most one predicate, in element order.
        String[] values = SavedFilterUtils.splitRegexString(inValue);
        List<ValueHolder> valueHolders = new ArrayList<ValueHolder>();

        if (mfId != null) {
            for (int i = 0; i < values.length; i++) {
                // EQ is the default verb. Only the enum-based cases use verb; the string cases use
                // MATCHES with the negate flag instead.
                PredicateVerbEnum verb = PredicateVerbEnum.EQ;
                String value = values[i].trim();
                boolean negate = false;
                // A leading ! or - negates the element; for TURG and TLRG only ! does, as - is a
                // minus sign there. String fields carry this as MATCHES with
                // the negate flag set. Enum fields carry it as verb NE with the negate flag false.
                if (value.startsWith("!")
                        || (value.startsWith("-") && !TURG.equals(inField) && !TLRG.equals(inField))) {
                    verb = PredicateVerbEnum.NE;
                    value = value.substring(1);
                    negate = true;
                }
                switch (inField) {
                    //String based predicates
                    case EQTP: case EQCL: case SRVC: case ISRV: case DPRT: case LPRT:
                    case OPOL: case PPRT: case DSGP: case SPCD: case SPC2: case SPC3:
                    case LOPR: case TRKC: case USR1: case USR2: case USR3: case USR4: case USR5:
                    case USR6: case USR7: case USR8: case USR9: case US10:
                    case USRA: case USRB: case USRC: case USRD: case USRE: case USRF:
                    case USRG: case USRH: case USRI: case USRJ: case USRK: case USRL:
                    case USRM: case USRN: case USRO:
                        // For example, "ABC*,!XYZ" style input yields one MATCHES per element, the
                        // second one with negate set.
                        valueHolders.add(SavedPredicate.createPredicateValueHolder(mfId,
                            PredicateVerbEnum.MATCHES, value, value, 1, negate, PredicateParmEnum.NO_PARM, null, null));
                    break;

                    //Carrier Mode Enum Based Predicates
                    case DCRR:
                        // A value that names a carrier mode is redirected to the intended outbound
                        // carrier mode with EQ or NE. Anything else is taken as a carrier id and
                        // matched as a pattern on DCRR's own field. For example, "!RAIL" gives NE
                        // TRAIN, while "!ABC" gives a negated MATCHES "ABC".
                        LocTypeEnum locType = LocTypeEnum.getEnum(value);
                        if (locType == null && "RAIL".equals(value)) {
                            // "RAIL" is accepted as an alias for train
                            locType = LocTypeEnum.TRAIN;
                        }
                        if (locType == null) {
                            // Error case, perhaps this is fully qualified carrier ID in from gate upload.
                            valueHolders.add(SavedPredicate.createPredicateValueHolder(mfId,
                                    PredicateVerbEnum.MATCHES, value, value, 1, negate, PredicateParmEnum.NO_PARM, null, null));
                        } else {
                            valueHolders.add(SavedPredicate.createPredicateValueHolder(
                                    UnitField.UFV_INTENDED_OB_CARRIER_MODE, verb, locType, locType, 1, false, PredicateParmEnum.NO_PARM, null, null));

                        }
                        break;

                    case ACRR: case AKND:
                        // Same split as DCRR, but mode values go to UFV_ACTUAL_IB_CARRIER_MODE;
                        // AKND shares this path.
                        locType = LocTypeEnum.getEnum(value);
                        if (locType == null && "RAIL".equals(value)) {
                            // "RAIL" is accepted as an alias for train
                            locType = LocTypeEnum.TRAIN;
                        }
                        if (locType == null) {
                            // Error case, perhaps this is fully qualified carrier ID in from gate upload.
                            valueHolders.add(SavedPredicate.createPredicateValueHolder(mfId,
                                    PredicateVerbEnum.MATCHES, value, value, 1, negate, PredicateParmEnum.NO_PARM, null, null));
                        } else {
                            valueHolders.add(SavedPredicate.createPredicateValueHolder(
                                    UnitField.UFV_ACTUAL_IB_CARRIER_MODE, verb, locType, locType, 1, false, PredicateParmEnum.NO_PARM, null, null));
                        }
                        break;

                    //Enum Based Predicates
                    case CTGY:
                        // Only the first letter counts, so "!E*" gives NE EXPORT. Unknown letters
                        // are logged and become STORAGE, so they still add a predicate.
                        UnitCategoryEnum category = xpsStringToCategory(value);
                        valueHolders.add(SavedPredicate.createPredicateValueHolder(mfId,
                                verb, category, category, 1, false, PredicateParmEnum.NO_PARM, null, null));
                        break;

                    case STAT:
                        // Keys are matched exactly and case-sensitively. "FAK" and "UNK" become
                        // FCL, and an unknown string is logged and also becomes FCL.
                        FreightKindEnum freightKind = xpsStringToFreightKind(value);
                        valueHolders.add(SavedPredicate.createPredicateValueHolder(mfId,
                                verb, freightKind, freightKind, 1, false, PredicateParmEnum.NO_PARM, null, null));
                        break;

                    // Stop flags: S = SPARCS, R = rail, V = vessel, G = road
                    case RLSE:
                        // Matching is case-insensitive. Each recognized letter adds one TRUE test
                        // (negated when the element is) on its own stop flag, and any other value adds nothing.
                        if ("S".equalsIgnoreCase(value)) {
                            valueHolders.add(SavedPredicate.createPredicateValueHolder(UnitField.UFV_IS_SPARCS_STOPPED,
                                    PredicateVerbEnum.TRUE, null, null, 1, negate, PredicateParmEnum.NO_PARM, null, null));
                            break;
                        }
                        if ("R".equalsIgnoreCase(value)) {
                            valueHolders.add(SavedPredicate.createPredicateValueHolder(UnitField.UFV_UNIT_STOP_RAIL,
                                    PredicateVerbEnum.TRUE, null, null, 1, negate, PredicateParmEnum.NO_PARM, null, null));
                            break;
                        }
                        if ("V".equalsIgnoreCase(value)) {
                            valueHolders.add(SavedPredicate.createPredicateValueHolder(UnitField.UFV_UNIT_STOP_VESSEL,
                                    PredicateVerbEnum.TRUE, null, null, 1, negate, PredicateParmEnum.NO_PARM, null, null));
                            break;
                        }
                        if ("G".equalsIgnoreCase(value)) {
                            valueHolders.add(SavedPredicate.createPredicateValueHolder(UnitField.UFV_UNIT_STOP_ROAD,
                                    PredicateVerbEnum.TRUE, null, null, 1, negate, PredicateParmEnum.NO_PARM, null, null));
                        }
                        break;

                    case RFTP:
                        // For example, "!P" gives NE PORTHOLE. An unknown letter defaults to
                        // INTEG_UNK and still adds a predicate.
                        EquipRfrTypeEnum reeferType = reeferTypeQualifierToReeferType(value);
                        valueHolders.add(SavedPredicate.createPredicateValueHolder(mfId,
                                verb, reeferType, reeferType, 1, false, PredicateParmEnum.NO_PARM, null, null));
                        break;

                    case CHGT:
                        // The value must be a nominal height key; when getEnum returns null the
                        // element is dropped without a log.
                        EquipNominalHeightEnum heightEnum = EquipNominalHeightEnum.getEnum(value);
                        if (heightEnum != null) {
                            valueHolders.add(SavedPredicate.createPredicateValueHolder(mfId,
                                verb, heightEnum, heightEnum, 1, false, PredicateParmEnum.NO_PARM, null, null));
                        }
                        break;

                    case FHGT:
                        // XPS is in feet, U4U is in CM
                        long heightMm = feetStringToMillimeters(value);
                        heightEnum = heightEnumFromHeightMm(heightMm);

                        if (heightEnum != null) {
                            valueHolders.add(SavedPredicate.createPredicateValueHolder(mfId,
                                verb, heightEnum, heightEnum, 1, false, PredicateParmEnum.NO_PARM, null, null));
                        }
                        break;
                    case LNTH:
                        // "40'" splits to "40" and looks up "NOM40"; "40" without an apostrophe
                        // gives the same key.
                        String[] lengthFeet = StringUtils.split(value, "'");
                        EquipNominalLengthEnum lengthEnum = EquipNominalLengthEnum.getEnum("NOM" + lengthFeet[0]);
                        if (lengthEnum != null) {
                            valueHolders.add(SavedPredicate.createPredicateValueHolder(mfId,
                                verb, lengthEnum, lengthEnum, 1, false, PredicateParmEnum.NO_PARM, null, null));
                        }
                        break;

                    case HGHT:
                        // Value is in centimeters; convert to millimeters.
                        heightMm = Long.valueOf(value) * 10;
                        // For example, "290" becomes 2900 mm, which must lie within 5 mm of a
                        // nominal height or the element is dropped. A non-integer value throws
                        // NumberFormatException from Long.valueOf.
                        heightEnum = heightEnumFromHeightMm(heightMm);

                        if (heightEnum != null) {
                            valueHolders.add(SavedPredicate.createPredicateValueHolder(mfId,
                                    verb, heightEnum, heightEnum, 1, false, PredicateParmEnum.NO_PARM, null, null));
                        }
                        break;

                    case TURG: case TLRG:
                        // The value is in raw degrees, not scaled. "-5" stays −5.0 with EQ, and
                        // "!-5" gives NE −5.0.
                        Double doubleValue = Double.valueOf(value);
                        valueHolders.add(SavedPredicate.createPredicateValueHolder(mfId,
                                verb, doubleValue, doubleValue, 1, false, PredicateParmEnum.NO_PARM, null, null));
                        break;

                    //Carrier Mode Based Predicates
                    case AMOD:
                    case DMOD:
                        // There is no pattern fallback here: whatever getEnum returns (or TRAIN
                        // for "RAIL") is used directly as the predicate value.
                        locType = LocTypeEnum.getEnum(value);
                        if (locType == null && "RAIL".equals(value)) {
                            // "RAIL" is accepted as an alias for train
                            locType = LocTypeEnum.TRAIN;
                        }
                        valueHolders.add(SavedPredicate.createPredicateValueHolder(
                                mfId, verb, locType, locType, 1, false, PredicateParmEnum.NO_PARM, null, null));
                        break;

                    default:
                        break;
                }
            }
        }
        return valueHolders;
    }

    /**
     * Expects both parts: 9'6" splits on ' or " into "9" and "6". A value with no inches part has
     * no second element and throws ArrayIndexOutOfBoundsException.
     */
    private static long feetStringToMillimeters(@NotNull String inFeetStr) {
        final double kCmsPerInch = 25.4;

        // Strip off unit symbols, if any.
        String[] feetAndInches = inFeetStr.split("'|\"");
        long feet = Long.valueOf(feetAndInches[0].trim());
        long inches = Long.valueOf(feetAndInches[1].trim());
        // Uses 25.4 per inch, giving millimetres. For 9 ft 6 in, 25.4 × 6 + 25.4 × 12 × 9 = 152.4
        // + 2743.2 = 2895.6.
        double millimeters = (kCmsPerInch * inches) + (kCmsPerInch * 12 * feet);
        // The cast truncates, so 2895.6 becomes 2895.
        return (long)millimeters;
    }

    /**
     * Scans the nominal heights in getEnumList order and returns the first whose millimetre value
     * is strictly less than 5 mm away, or null if none is.
     */
    private static EquipNominalHeightEnum heightEnumFromHeightMm(long inHeightMm) {
        final double precisionThresholdMn = 5.0;

        EquipNominalHeightEnum heightEnum = null;
        for (Object eqHeightObj : EquipNominalHeightEnum.getEnumList()) {
            EquipNominalHeightEnum eqHgt = (EquipNominalHeightEnum) eqHeightObj;

            if (Math.abs(eqHgt.getValueInUnits(LengthUnitEnum.MILLIMETERS) - inHeightMm) < precisionThresholdMn) {
                heightEnum = eqHgt;
                break;
            }
        }

        return heightEnum;
    }

    /**
     * A null argument gives null; otherwise the first letter decides. R, G and S all become
     * THROUGH. M becomes STORAGE, and so does any unknown letter or a string with no letters, the
     * latter two being logged.
     */
    @Nullable
    public static UnitCategoryEnum xpsStringToCategory(@Nullable String inXpsCategoryString) {
        if (inXpsCategoryString == null) {
            return null;
        }

        String categoryStr  = attributeRegexStringToOneChar(inXpsCategoryString);
        switch (categoryStr) {
            case "M":
                return UnitCategoryEnum.STORAGE;
            case "R":
                return UnitCategoryEnum.THROUGH;
            case "I":
                return UnitCategoryEnum.IMPORT;
            case "E":
                return UnitCategoryEnum.EXPORT;
            case "T":
                return UnitCategoryEnum.TRANSSHIP;
            case "D":
                return UnitCategoryEnum.DOMESTIC;
            case "G":
                return UnitCategoryEnum.THROUGH;
            case "S":
                return UnitCategoryEnum.THROUGH;
            default:
                LOGGER.error("xpsStringToCategory: Unknown Category = " + inXpsCategoryString);
                return UnitCategoryEnum.STORAGE;
        }
    }

    /**
     * Matching is exact and case-sensitive. FAK, UNK and unknown strings all become FCL, and only
     * the unknown ones are logged. A null argument throws NullPointerException from the String
     * switch.
     */
    public static FreightKindEnum xpsStringToFreightKind(String inXpsStatus) {
        switch (inXpsStatus) {
            case "MTY":
                return FreightKindEnum.MTY;
            case "FCL":
                return FreightKindEnum.FCL;
            case "LCL":
                return FreightKindEnum.LCL;
            case "FAK":
                return FreightKindEnum.FCL;
            case "UNK":
                return FreightKindEnum.FCL;
            default:
                LOGGER.error("xpsStringToFreightKind: Unknown Status String = " + inXpsStatus);
                return FreightKindEnum.FCL;
        }
    }

    /**
     * Direct factors return the mapped field value through a String cast, so that value must be a
     * String or null. The other recognised factors return a short code, or "" when the unit has no
     * matching value. Unrecognised factors return "".
     */
    public static String factorStringToUfvAttribute(@NotNull String inFactor, @NotNull ValueObject inUfvVh) {

        // Factors that map directly to a filter field return that field's value.
        String filterField = factorStringToFilterField(inFactor);
        if (filterField != null) {
            MetafieldId mfId = stringToMetafieldId(filterField);
            return (String)inUfvVh.getFieldValue(mfId);
        }

        // The category is reported by the first character of its key, with TRANSSHIP reported as
        // EXPORT; a missing category gives "".
        if (FACTOR_CT.equals(inFactor)) {
            UnitCategoryEnum category = (UnitCategoryEnum)inUfvVh.getFieldValue(UnitField.UFV_CATEGORY);
            if (UnitCategoryEnum.TRANSSHIP.equals(category)) {
                category = UnitCategoryEnum.EXPORT;
            }
            return (category != null) ? category.getKey().substring(0, 1) : "";
        }

        // Reefer status takes precedence: a unit requiring power gives "RFR" even when empty.
        // Otherwise an empty unit gives MTY's key, and any other or missing freight kind gives
        // "DRY".
        if (FACTOR_ST.equals(inFactor)) {
            Boolean isReefer = (Boolean)inUfvVh.getFieldValue(UnitField.UFV_REQUIRES_POWER);
            if (Boolean.TRUE.equals(isReefer)) {
                return "RFR";
            } else {
                FreightKindEnum status = (FreightKindEnum)inUfvVh.getFieldValue(UnitField.UFV_FREIGHT_KIND);
                return (FreightKindEnum.MTY.equals(status)) ? FreightKindEnum.MTY.getKey() : "DRY";
            }
        }

        // A null height is not in HC_HEIGHTS, so it gives "".
        if (FACTOR_HC.equals(inFactor)) {
            EquipNominalHeightEnum height = (EquipNominalHeightEnum)inUfvVh.getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT);
            if (Arrays.asList(HC_HEIGHTS).contains(height)) {
                return "HC";
            } else {
                return "";
            }
        }

        if (FACTOR_HZ.equals(inFactor)) {
            List<String> hazardsList = new ArrayList<>();
            // The hazards gkey is hydrated into Hazards, and the worst hazard class comes from
            // that object; when hydrate returns null the result is "".
            Long hazardGkey = (Long)inUfvVh.getFieldValue(UnitField.UFV_HAZARDS);
            Hazards hazards = Hazards.hydrate(hazardGkey);
            if (hazards != null) {
                return hazards.getWorstHazardClass();
            } else {
                return "";
            }
        }

        if (FACTOR_CM.equals(inFactor)) {
            Long commodityGkey = (Long)inUfvVh.getFieldValue(UnitField.UFV_CMDTY);
            // Loads the commodity by gkey through HibernateApi and returns its id, or "" when get
            // returns null.
            Commodity commodity = (Commodity)HibernateApi.getInstance().get(Commodity.class, commodityGkey);
            if (commodity != null) {
                return commodity.getCmdyId();
            } else {
                return "";
            }
        }

        // Checks run in a fixed order: front or back overhang gives "OL", then left or right gives
        // "OW", then top gives "OH". The first with a value above zero wins, so front 0, back
        // null, left 30 gives "OW". A non-OOG unit, or one with all extents zero or null, falls
        // through to "".
        if (FACTOR_OO.equals(inFactor)) {
            Boolean isOOG = (Boolean)inUfvVh.getFieldValue(UnitField.UFV_IS_OOG);
            if (Boolean.TRUE.equals(isOOG)) {
                Long oogFront = (Long)inUfvVh.getFieldValue(UnitField.UFV_OOG_FRONT_CM);
                Long oogBack = (Long)inUfvVh.getFieldValue(UnitField.UFV_OOG_BACK_CM);
                if ((oogFront != null && oogFront > 0) || (oogBack != null && oogBack > 0)) {
                    return "OL";
                }

                Long oogLeft = (Long)inUfvVh.getFieldValue(UnitField.UFV_OOG_LEFT_CM);
                Long oogRight = (Long)inUfvVh.getFieldValue(UnitField.UFV_OOG_RIGHT_CM);
                if ((oogLeft != null && oogLeft > 0) || (oogRight != null && oogRight > 0)) {
                    return "OW";
                }

                Long oogTop = (Long)inUfvVh.getFieldValue(UnitField.UFV_OOG_TOP_CM);
                if (oogTop != null && oogTop > 0) {
                    return "OH";
                }
            }
        }

        // ID, SR, TR, V1 to V5, WC and any unknown factor have no branch and get "" here.
        return "";
    }

    /**
     * Maps only the direct factors to filter codes, for example VA to ACRR and VC to DCRR. Any
     * other factor gives null, so the caller moves on to its own rules.
     */
    private static String factorStringToFilterField(String inFactor) {
        switch (inFactor) {
            case FACTOR_BK:
                return BKNG;

            case FACTOR_DN:
                return DEST;

            case FACTOR_DP:
                return DPRT;

            case FACTOR_ET:
                return EQCL;

            case FACTOR_GC:
                return DSGP;

            case FACTOR_LN:
                return LOPR;

            case FACTOR_SC:
                return SPCD;

            case FACTOR_SV:
                return SRVC;

            case FACTOR_VA:
                return ACRR;

            case FACTOR_VC:
                return DCRR;
        }
        return null;
    }

    /**
     * Two-letter factor codes read by factorStringToUfvAttribute. They can serve as case labels
     * above because they are compile-time constants.
     */
    public final static String FACTOR_BK = "BK";
    public final static String FACTOR_CM = "CM";
    public final static String FACTOR_CT = "CT";
    public final static String FACTOR_DN = "DN";
    public final static String FACTOR_DP = "DP";
    public final static String FACTOR_ET = "ET";
    public final static String FACTOR_GC = "GC";
    public final static String FACTOR_HC = "HC";
    public final static String FACTOR_HZ = "HZ";
    public final static String FACTOR_ID = "ID";
    public final static String FACTOR_LN = "LN";
    public final static String FACTOR_OO = "OO";
    public final static String FACTOR_SC = "SC";
    public final static String FACTOR_ST = "ST";
    public final static String FACTOR_SR = "SR";
    public final static String FACTOR_SV = "SV";
    public final static String FACTOR_TR = "TR";
    public final static String FACTOR_V1 = "V1";
    public final static String FACTOR_V2 = "V2";
    public final static String FACTOR_V3 = "V3";
    public final static String FACTOR_V4 = "V4";
    public final static String FACTOR_V5 = "V5";
    public final static String FACTOR_VA = "VA";
    public final static String FACTOR_VC = "VC";
    public final static String FACTOR_WC = "WC";

    /**
     * The first letter picks the location type, so "*V*" gives VESSEL. Lowercase letters, unknown
     * letters or no letter at all give UNKNOWN.
     */
    private static LocTypeEnum locQualifierToLoc(@NotNull String inLocQual) {
        String valueCode = attributeRegexStringToOneChar(inLocQual);
        switch (valueCode) {
            case "Y":
                return LocTypeEnum.YARD;
            case "V":
                return LocTypeEnum.VESSEL;
            case "T":
                return LocTypeEnum.TRUCK;
            case "R":
                return LocTypeEnum.TRAIN;
            case "C":
                return LocTypeEnum.COMMUNITY;
            default:
                return LocTypeEnum.UNKNOWN;
        }
    }

    /**
     * P, A, W and F map to their own reefer types. I, any other letter, and no letter all give
     * INTEG_UNK.
     */
    private static EquipRfrTypeEnum reeferTypeQualifierToReeferType(@NotNull String inReeferTypeQual) {
        String valueCode = attributeRegexStringToOneChar(inReeferTypeQual);
        switch (valueCode) {
            case "P":
                return EquipRfrTypeEnum.PORTHOLE;
            case "I":
                return EquipRfrTypeEnum.INTEG_UNK;
            case "A":
                return EquipRfrTypeEnum.INTEG_AIR;
            case "W":
                return EquipRfrTypeEnum.INTEG_H20;
            case "F":
                return EquipRfrTypeEnum.FANTAINER;
            default:
                return EquipRfrTypeEnum.INTEG_UNK;
        }
    }

    /**
     * Returns the first alphabetic character, keeping its case, so pattern symbols before the code
     * are skipped: "[*]e" gives "e". A string with no letters gives "". Callers compare against
     * uppercase letters, so a lowercase result falls to their default.
     */
    private static String attributeRegexStringToOneChar(
            @NotNull String inOrigStr) {
        // Copies the characters into an array for the loop. Each character is tested as a
        // one-character String because StringUtils.isAlpha takes a String.
        char chrs[] = new char[inOrigStr.length()];
        inOrigStr.getChars(0, inOrigStr.length(), chrs, 0);

        for (char c : chrs) {
            String strChar = String.valueOf(c);
            // Skip over any escape characters like *
            if (StringUtils.isAlpha(strChar)) {
                return strChar;
            }
        }
        return "";
    }

    /**
     * Parses the value as an integer and asks FilterBitmap whether the item is included. A
     * non-integer is logged and treated as not included.
     */
    private static boolean isBitmapItemIncluded(@NotNull String inItemField, @NotNull String inItemValue) {
        Integer included = null;
        try {
            included = Integer.valueOf(inItemValue);
        } catch (java.lang.NumberFormatException inE) {
            LOGGER.error("Invalid filter item value for " + inItemField + ": " + inItemValue);
            return false;
        }

        return FilterBitmap.isItemIncluded(included);
    }

    /**
     * Parses the value the same way for the cared flag. Callers build a bitmap predicate only when
     * this returns true, so a null or non-integer value yields no predicate.
     */
    private static boolean isBitmapItemCared(
            @NotNull String inItemField, @NotNull String inItemValue) {
        Integer cared = null;
        try {
            cared = Integer.valueOf(inItemValue);
        } catch (java.lang.NumberFormatException inE) {
            LOGGER.error("Invalid filter item value for " + inItemField + ": " + inItemValue);
            return false;
        }

        return FilterBitmap.isItemCared(cared);
    }

    /**
     * Guava immutable set of codes, each of which has a case in stringToMetafieldId; the mapped
     * code ISMN is not in it.
     */
    public static final Set<String> FIELDS_WITH_PREDICATES = ImmutableSet.of(
            QWGT, MGWT, RPWR, VFYL, ISRF, ISHZ, ISVR, ISOG, ISFL,
            ISDM, ISBD, ISHC, EQID, BKNG, DEST, RMRK, GRAD, FIRE, SHPR,
            CSGN, ORGN, MNRS, LOUT, LOIN, RFRT, TEMP, TMPF, TRNO,
            CLQL, DRAY, EQTP, EQCL, SRVC, ISRV, DPRT, LPRT, OPOL,
            PPRT, DSGP, SPCD, SPC2, SPC3, LOPR, TRKC, RFTP, CHGT,
            FHGT, LNTH, HGHT, DCRR, ACRR, CTGY, STAT, RLSE, TURG,
            TLRG, AMOD, DMOD, AKND, USR1, USR2, USR3, USR4, USR5,
            USR6, USR7, USR8, USR9, US10, USRA, USRB, USRC, USRD,
            USRE, USRF, USRG, USRH, USRI, USRJ, USRK, USRL, USRM,
            USRN, USRO
    );

    /**
     * Nine nominal heights treated as high cube, used by both the ISHC predicate and the HC
     * factor; Arrays.asList wraps the array for the contains check. Although declared last, it is
     * set during class initialisation, so it is populated before any outside call to a static
     * method here.
     */
    private static EquipNominalHeightEnum[] HC_HEIGHTS = {EquipNominalHeightEnum.NOM90,
            EquipNominalHeightEnum.NOM91, EquipNominalHeightEnum.NOM96, EquipNominalHeightEnum.NOM10,
            EquipNominalHeightEnum.NOM102, EquipNominalHeightEnum.NOM106, EquipNominalHeightEnum.NOM114,
            EquipNominalHeightEnum.NOM116, EquipNominalHeightEnum.NOM130};
}
