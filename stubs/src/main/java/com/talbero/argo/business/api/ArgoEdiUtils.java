package com.talbero.argo.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiCommodity;
import com.talbero.argo.EdiFacility;
import com.talbero.argo.EdiVerifiedGrossMass;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.Port;
import com.talbero.argo.ReleaseTransactionDocument.ReleaseTransaction;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.configuration.AbstractConfig;
import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.CodedConfig;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.unit.MeasurementUnit;
import com.talbero.framework.util.unit.UnitUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Stand-in for the host framework: helpers of the EDI posters: text tests, dates, codes, settings and finding what an EDI message names. */
public class ArgoEdiUtils {

  private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyyMMddHHmm", "yyyy-MM-dd", "yyyyMMdd"};

  public static boolean isEmpty(String inStr) {
    return inStr == null || inStr.trim().length() == 0;
  }

  public static boolean isNotEmpty(String inStr) {
    return !isEmpty(inStr);
  }

  /** Y, YES, TRUE or 1 (any case) are true. */
  public static boolean getBooleanConfigValue(String inStr) {
    return inStr != null && ("Y".equalsIgnoreCase(inStr.trim()) || "YES".equalsIgnoreCase(inStr.trim()) || "TRUE".equalsIgnoreCase(inStr.trim())
        || "1".equals(inStr.trim()));
  }

  /** The setting for the posting, as text. */
  public static Object getConfigValue(EdiPostingContext inContext, AbstractConfig inConfig) {
    return inContext.getConfigValue(inConfig);
  }

  public static String getConfigValue(EdiPostingContext inContext, CodedConfig inConfig) {
    return inContext.getConfigValue(inConfig);
  }

  public static Boolean getConfigValue(EdiPostingContext inContext, BooleanConfig inConfig) {
    return Boolean.valueOf(getBooleanConfigValue(inContext.getConfigValue(inConfig)));
  }

  // dates

  /** The date of a text in one of the EDI date formats, read in the default time zone; null for no or no such date. */
  public static Date convertStringToDate(String inDate) {
    if (isEmpty(inDate)) {
      return null;
    }
    for (String format : DATE_FORMATS) {
      try {
        SimpleDateFormat df = new SimpleDateFormat(format);
        df.setLenient(false);
        return df.parse(inDate.trim());
      } catch (ParseException e) {
        // try the next format
      }
    }
    return null;
  }

  /** The moment that a local date and time (a Calendar, Date or text) is in the time zone. */
  public static Date convertLocalToUtcDate(Object inLocal, TimeZone inTimeZone) {
    Date local = inLocal instanceof Calendar ? ((Calendar) inLocal).getTime() : inLocal instanceof Date ? (Date) inLocal
        : inLocal == null ? null : convertStringToDate(inLocal.toString());
    if (local == null || inTimeZone == null) {
      return local;
    }
    TimeZone from = inLocal instanceof Calendar ? ((Calendar) inLocal).getTimeZone() : TimeZone.getDefault();
    long t = local.getTime();
    return new Date(t + from.getOffset(t) - inTimeZone.getOffset(t));
  }

  /** The day of the date with the time of day of the time. */
  public static Calendar mergeDateAndTime(Date inDate, Date inTime) {
    Calendar date = Calendar.getInstance();
    date.setTime(inDate);
    if (inTime != null) {
      Calendar time = Calendar.getInstance();
      time.setTime(inTime);
      for (int field : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
        date.set(field, time.get(field));
      }
    }
    return date;
  }

  public static TimeZone resolveTimeZoneFromCarrierVisit(CarrierVisit inCv) {
    Facility fcy = inCv == null ? null : inCv.getCvFacility();
    return fcy != null ? fcy.getTimeZone() : ContextHelper.getThreadUserTimezone();
  }

  // units and codes

  /** The value converted from the unit named to the unit; an unknown unit name is an exception. */
  public static double convertTo(String inValue, String inFromUnitName, List inUnits, MeasurementUnit inToUnit, MetafieldId inField)
      throws UnitUtils.UnknownUnitException {
    MeasurementUnit from = UnitUtils.lookupUnit(inFromUnitName, inUnits, null);
    return UnitUtils.convertTo(Double.valueOf(inValue), from, inToUnit);
  }

  /** The verified gross mass in kilograms (the EDI weight is in KG or in pounds, LB/LBS/LBR). */
  public static Double getEDIVGMWeight(EdiVerifiedGrossMass inVgm) {
    if (inVgm == null || isEmpty(inVgm.getVerifiedGrossWt())) {
      return null;
    }
    double wt = Double.parseDouble(inVgm.getVerifiedGrossWt().trim());
    String unit = inVgm.getVerifiedGrossWtUnit();
    return unit != null && unit.trim().toUpperCase().startsWith("LB") ? wt * 0.45359237 : wt;
  }

  /** The vent setting of an EDI vent code: the code is the percentage open, or O for open (100) and C for closed (0). */
  public static String ediRfrVentSettingCode2Value(String inCode) {
    if (isEmpty(inCode)) {
      return null;
    }
    String code = inCode.trim().toUpperCase();
    return "O".equals(code) ? "100" : "C".equals(code) ? "0" : code;
  }

  /** The EDI vent code of a vent percentage: the whole percentage; null for no or no such number. */
  public static String ediRfrVentSettingValue2Code(String inValue) {
    try {
      return isEmpty(inValue) ? null : String.valueOf(Math.round(Double.parseDouble(inValue.trim())));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** The EDI reefer type of a SPARCS reefer qualifier. */
  public static String rfrTypeChar2EdiRfrType(Character inRfrType) {
    switch (inRfrType.charValue()) {
      case 'A':
      case 'S':
        return "AIR";
      case 'W':
      case 'X':
        return "WATER";
      case 'F':
        return "FANTAINER";
      case 'P':
        return "PORTHOLE";
      case 'I':
        return "INTEGRAL";
      default:
        return "NONE";
    }
  }

  /** The EDI class of an accessory type: a genset (GEN...) or a clip-on unit. */
  public static String acryType2EdiAccClassValue(String inAcryType) {
    return inAcryType.toUpperCase().startsWith("GEN") ? "GENSET" : "CLIPON";
  }

  /** A release names the import cargo of a vessel visit; an empty container is in storage. */
  public static UnitCategoryEnum determineCategory(ReleaseTransaction inRelease) {
    if ("MTY".equals(inRelease.getFreightKind()) || "E".equals(inRelease.getFreightKind())) {
      return UnitCategoryEnum.STORAGE;
    }
    return inRelease.getEdiVesselVisit() != null ? UnitCategoryEnum.IMPORT : null;
  }

  // what a message names

  /** The routing point of the port (by id, port code or UN/LOCODE); a port that names none is a violation of the field. */
  public static RoutingPoint extractRoutingPoint(EdiPostingContext inContext, Port inPort, MetafieldId inField) throws BizViolation {
    if (inPort == null) {
      return null;
    }
    String id = inPort.getPortId();
    RoutingPoint point = isEmpty(id) ? null : RoutingPoint.resolveRoutingPointFromEncoding(inPort.getPortIdConvention(), id);
    if (point == null && inPort.getPortCodes() != null && isNotEmpty(inPort.getPortCodes().getId())) {
      point = RoutingPoint.resolveRoutingPointFromUnLoc(inPort.getPortCodes().getId());
    }
    if (point == null && inContext != null && (isNotEmpty(id) || inPort.getPortCodes() != null)) {
      inContext.addViolation(BizViolation.createFieldViolation(PropertyKeyFactory.valueOf("EDI_UNKNOWN_ROUTING_POINT"), null, inField, id));
    }
    return point;
  }

  public static Facility findActiveFacilityByRoutingPoint(RoutingPoint inPoint) {
    return Facility.findFacilityByRoutingPoint(inPoint, ContextHelper.getThreadComplex(), null);
  }

  /** The facility of that id in the current complex, else the posting's facility. */
  public static Facility findFacility(EdiPostingContext inContext, String inFacilityId) {
    Facility fcy = isEmpty(inFacilityId) ? null : Facility.findFacility(inFacilityId.trim(), ContextHelper.getThreadComplex());
    return fcy != null ? fcy : inContext.getFacility();
  }

  public static Facility findFacility(EdiPostingContext inContext, EdiFacility inEdiFacility) {
    return findFacility(inContext, inEdiFacility == null ? null : inEdiFacility.getFacilityId());
  }

  public static LineOperator getLineOperator(EdiVesselVisit inEdiVv) {
    return inEdiVv == null || inEdiVv.getShippingLine() == null ? null : LineOperator.findLineOperatorById(inEdiVv.getShippingLine().getShippingLineCode());
  }

  /** The commodity of the code, created when unknown; null when the message names none. */
  public static Commodity validateCommodity(EdiPostingContext inContext, EdiCommodity inEdiCommodity) {
    if (inEdiCommodity == null || isEmpty(inEdiCommodity.getCommodityCode())) {
      return null;
    }
    return Commodity.findOrCreateCommodityProxy(inEdiCommodity.getCommodityCode(), inEdiCommodity.getCommodityShortName(),
        inEdiCommodity.getCommodityDescription());
  }

  /** The voyage number of a vessel visit, and whether it is the line operator's own inbound voyage. */
  public static class VoyageNbr {

    private final String _voyageNbr;
    private final boolean _operatorInboundVoyage;

    VoyageNbr(String inVoyageNbr, boolean inOperatorInboundVoyage) {
      _voyageNbr = inVoyageNbr;
      _operatorInboundVoyage = inOperatorInboundVoyage;
    }

    /** The inbound voyage number, else the outbound one; null when there is neither. */
    public static VoyageNbr resolveInbound(EdiVesselVisit inEdiVv) {
      if (inEdiVv == null) {
        return null;
      }
      if (isNotEmpty(inEdiVv.getInVoyageNbr())) {
        return new VoyageNbr(inEdiVv.getInVoyageNbr(), inEdiVv.getShippingLine() != null);
      }
      return isNotEmpty(inEdiVv.getOutVoyageNbr()) ? new VoyageNbr(inEdiVv.getOutVoyageNbr(), false) : null;
    }

    public String getVoyageNbr() {
      return _voyageNbr;
    }

    public boolean isOperatorInboundVoyage() {
      return _operatorInboundVoyage;
    }
  }
}
