package com.talbero.argo.business.extract;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.business.atoms.PaymentTypeEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.reference.business.locale.RefCountry;
import com.talbero.reference.business.locale.RefState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/** Stand-in for the host framework: a guarantee, waiver or payment recorded against a chargeable event, kept by the stand-in persistence. */
public class Guarantee extends HibernatingEntity {

  private Long gnteGkey;
  private String gnteGuaranteeId;
  private GuaranteeTypeEnum gnteGuaranteeType;
  private GuaranteeOverrideTypeEnum gnteOverrideValueType;
  private BillingExtractEntityEnum gnteAppliedToClass;
  private Long gnteAppliedToPrimaryKey;
  private String gnteAppliedToNaturalKey;
  private ScopedBizUnit gnteGuaranteeCustomer;
  private Double gnteGuaranteeAmount;
  private Double gnteQuantity;
  private Date gnteGuaranteeStartDay;
  private Date gnteGuaranteeEndDay;
  private Date gnteVoidedOrExpiredDate;
  private Date gnteWaiverExpirationDate;
  private Date gnteAuthorizationExpiration;
  private String gnteAuthorizationNbr;
  private String gnteCustomerReferenceId;
  private PaymentTypeEnum gntePaymentType;
  private String gnteTransactionReference;
  private Guarantee gnteRelatedGuarantee;
  private String gnteN4UserId;
  private String gnteNotes;
  private String gnteExternalUserId;
  private String gnteExternalContactName;
  private String gnteExternalAddress1;
  private String gnteExternalAddress2;
  private String gnteExternalAddress3;
  private String gnteExternalCity;
  private String gnteExternalMailCode;
  private RefCountry gnteExternalCountry;
  private RefState gnteExternalState;
  private String gnteExternalTelephone;
  private String gnteExternalFax;
  private String gnteExternalEmailAddress;
  private Date gnteCreated;

  public Serializable getPrimaryKey() {
    return gnteGkey;
  }

  public Long getGnteGkey() {
    return gnteGkey;
  }

  public void setGnteGkey(Long inValue) {
    gnteGkey = inValue;
  }

  public String getGnteGuaranteeId() {
    return gnteGuaranteeId;
  }

  public void setGnteGuaranteeId(String inValue) {
    gnteGuaranteeId = inValue;
  }

  public GuaranteeTypeEnum getGnteGuaranteeType() {
    return gnteGuaranteeType;
  }

  public void setGnteGuaranteeType(GuaranteeTypeEnum inValue) {
    gnteGuaranteeType = inValue;
  }

  public GuaranteeOverrideTypeEnum getGnteOverrideValueType() {
    return gnteOverrideValueType;
  }

  public void setGnteOverrideValueType(GuaranteeOverrideTypeEnum inValue) {
    gnteOverrideValueType = inValue;
  }

  public BillingExtractEntityEnum getGnteAppliedToClass() {
    return gnteAppliedToClass;
  }

  public void setGnteAppliedToClass(BillingExtractEntityEnum inValue) {
    gnteAppliedToClass = inValue;
  }

  public Long getGnteAppliedToPrimaryKey() {
    return gnteAppliedToPrimaryKey;
  }

  public void setGnteAppliedToPrimaryKey(Long inValue) {
    gnteAppliedToPrimaryKey = inValue;
  }

  public String getGnteAppliedToNaturalKey() {
    return gnteAppliedToNaturalKey;
  }

  public void setGnteAppliedToNaturalKey(String inValue) {
    gnteAppliedToNaturalKey = inValue;
  }

  public ScopedBizUnit getGnteGuaranteeCustomer() {
    return gnteGuaranteeCustomer;
  }

  public void setGnteGuaranteeCustomer(ScopedBizUnit inValue) {
    gnteGuaranteeCustomer = inValue;
  }

  public Double getGnteGuaranteeAmount() {
    return gnteGuaranteeAmount;
  }

  public void setGnteGuaranteeAmount(Double inValue) {
    gnteGuaranteeAmount = inValue;
  }

  public Double getGnteQuantity() {
    return gnteQuantity;
  }

  public void setGnteQuantity(Double inValue) {
    gnteQuantity = inValue;
  }

  public Date getGnteGuaranteeStartDay() {
    return gnteGuaranteeStartDay;
  }

  public void setGnteGuaranteeStartDay(Date inValue) {
    gnteGuaranteeStartDay = inValue;
  }

  public Date getGnteGuaranteeEndDay() {
    return gnteGuaranteeEndDay;
  }

  public void setGnteGuaranteeEndDay(Date inValue) {
    gnteGuaranteeEndDay = inValue;
  }

  public Date getGnteVoidedOrExpiredDate() {
    return gnteVoidedOrExpiredDate;
  }

  public void setGnteVoidedOrExpiredDate(Date inValue) {
    gnteVoidedOrExpiredDate = inValue;
  }

  public Date getGnteWaiverExpirationDate() {
    return gnteWaiverExpirationDate;
  }

  public void setGnteWaiverExpirationDate(Date inValue) {
    gnteWaiverExpirationDate = inValue;
  }

  public Date getGnteAuthorizationExpiration() {
    return gnteAuthorizationExpiration;
  }

  public void setGnteAuthorizationExpiration(Date inValue) {
    gnteAuthorizationExpiration = inValue;
  }

  public String getGnteAuthorizationNbr() {
    return gnteAuthorizationNbr;
  }

  public void setGnteAuthorizationNbr(String inValue) {
    gnteAuthorizationNbr = inValue;
  }

  public String getGnteCustomerReferenceId() {
    return gnteCustomerReferenceId;
  }

  public void setGnteCustomerReferenceId(String inValue) {
    gnteCustomerReferenceId = inValue;
  }

  public PaymentTypeEnum getGntePaymentType() {
    return gntePaymentType;
  }

  public void setGntePaymentType(PaymentTypeEnum inValue) {
    gntePaymentType = inValue;
  }

  public String getGnteTransactionReference() {
    return gnteTransactionReference;
  }

  public void setGnteTransactionReference(String inValue) {
    gnteTransactionReference = inValue;
  }

  public Guarantee getGnteRelatedGuarantee() {
    return gnteRelatedGuarantee;
  }

  public void setGnteRelatedGuarantee(Guarantee inValue) {
    gnteRelatedGuarantee = inValue;
  }

  public String getGnteN4UserId() {
    return gnteN4UserId;
  }

  public void setGnteN4UserId(String inValue) {
    gnteN4UserId = inValue;
  }

  public String getGnteNotes() {
    return gnteNotes;
  }

  public void setGnteNotes(String inValue) {
    gnteNotes = inValue;
  }

  public String getGnteExternalUserId() {
    return gnteExternalUserId;
  }

  public void setGnteExternalUserId(String inValue) {
    gnteExternalUserId = inValue;
  }

  public String getGnteExternalContactName() {
    return gnteExternalContactName;
  }

  public void setGnteExternalContactName(String inValue) {
    gnteExternalContactName = inValue;
  }

  public String getGnteExternalAddress1() {
    return gnteExternalAddress1;
  }

  public void setGnteExternalAddress1(String inValue) {
    gnteExternalAddress1 = inValue;
  }

  public String getGnteExternalAddress2() {
    return gnteExternalAddress2;
  }

  public void setGnteExternalAddress2(String inValue) {
    gnteExternalAddress2 = inValue;
  }

  public String getGnteExternalAddress3() {
    return gnteExternalAddress3;
  }

  public void setGnteExternalAddress3(String inValue) {
    gnteExternalAddress3 = inValue;
  }

  public String getGnteExternalCity() {
    return gnteExternalCity;
  }

  public void setGnteExternalCity(String inValue) {
    gnteExternalCity = inValue;
  }

  public String getGnteExternalMailCode() {
    return gnteExternalMailCode;
  }

  public void setGnteExternalMailCode(String inValue) {
    gnteExternalMailCode = inValue;
  }

  public RefCountry getGnteExternalCountry() {
    return gnteExternalCountry;
  }

  public void setGnteExternalCountry(RefCountry inValue) {
    gnteExternalCountry = inValue;
  }

  public RefState getGnteExternalState() {
    return gnteExternalState;
  }

  public void setGnteExternalState(RefState inValue) {
    gnteExternalState = inValue;
  }

  public String getGnteExternalTelephone() {
    return gnteExternalTelephone;
  }

  public void setGnteExternalTelephone(String inValue) {
    gnteExternalTelephone = inValue;
  }

  public String getGnteExternalFax() {
    return gnteExternalFax;
  }

  public void setGnteExternalFax(String inValue) {
    gnteExternalFax = inValue;
  }

  public String getGnteExternalEmailAddress() {
    return gnteExternalEmailAddress;
  }

  public void setGnteExternalEmailAddress(String inValue) {
    gnteExternalEmailAddress = inValue;
  }

  public Date getGnteCreated() {
    return gnteCreated;
  }

  public void setGnteCreated(Date inValue) {
    gnteCreated = inValue;
  }

  public static Guarantee hydrate(Object inGkey) {
    return HibernateApi.getInstance().load(Guarantee.class, (Serializable) inGkey);
  }

  public static Guarantee load(Serializable inGkey) {
    return hydrate(inGkey);
  }

  public Object getField(MetafieldId inField) {
    return getFieldValue(inField);
  }

  public boolean isWavier() {
    return GuaranteeTypeEnum.WAIVER.equals(gnteGuaranteeType);
  }

  public boolean isGuaranteeVoided() {
    return gnteVoidedOrExpiredDate != null;
  }

  /** The event type of the chargeable event the guarantee is applied to. */
  public String getGnteAppliedToEventId() {
    ChargeableUnitEvent cue = ChargeableUnitEvent.getCUErecordForGuarantee(this);
    return cue == null ? null : cue.getBexuEventType();
  }

  public String getGnteExternalCountryName() {
    return gnteExternalCountry == null ? null : gnteExternalCountry.getCntryName();
  }

  public String getGnteExternalStateName() {
    return gnteExternalState == null ? null : gnteExternalState.getStateName();
  }

  /** The next guarantee id: one more than the highest numeric id recorded. */
  public String getGuaranteeIdFromSequenceProvide() {
    long max = 0;
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Guarantee"))) {
      String id = ((Guarantee) o).getGnteGuaranteeId();
      if (id != null && id.matches("\\d{1,18}")) {
        max = Math.max(max, Long.parseLong(id));
      }
    }
    return String.valueOf(max + 1);
  }

  /** Adds the guarantee's SNX element to the response's guarantees element (or to the response). */
  public void createGuaranteeXML(MessageCollector inMessageCollector, Guarantee inGuarantee, Element inResponse) {
    SnxUnitGuaranteeExporter exporter = new SnxUnitGuaranteeExporter();
    exporter.setPrimaryKeys(new Serializable[]{inGuarantee.getGnteGkey()});
    Element parent = inResponse.getChild("guarantees") == null ? inResponse : inResponse.getChild("guarantees");
    for (Iterator it = exporter.getElementIterator(); it.hasNext();) {
      parent.addContent((Element) it.next());
    }
  }

  // finders

  private static List<Guarantee> find(PredicateIntf... inPredicates) {
    DomainQuery dq = QueryUtils.createDomainQuery("Guarantee");
    for (PredicateIntf p : inPredicates) {
      dq.addDqPredicate(p);
    }
    return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
  }

  private static List<Guarantee> forCue(Serializable inCueGkey) {
    return find(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_CLASS, BillingExtractEntityEnum.INV),
        PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, inCueGkey));
  }

  public static List findGuaranteesForCue(ChargeableUnitEvent inCue) {
    return forCue(inCue.getBexuGkey());
  }

  public static Guarantee findGuaranteeByGuaranteeId(String inId) {
    List<Guarantee> list = find(PredicateFactory.eq(ArgoExtractField.GNTE_GUARANTEE_ID, inId));
    return list.isEmpty() ? null : list.get(0);
  }

  public static Guarantee findGuaranteeForCueAndGuaranteeId(Long inAppliedToKey, BillingExtractEntityEnum inAppliedToClass, String inId) {
    List<Guarantee> list = find(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_CLASS, inAppliedToClass),
        PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, inAppliedToKey), PredicateFactory.eq(ArgoExtractField.GNTE_GUARANTEE_ID, inId));
    return list.isEmpty() ? null : list.get(0);
  }

  public static List getGuaranteeListForCUEs(List inCueGkeys, BillingExtractEntityEnum inAppliedToClass) {
    List<Object> keys = new ArrayList<Object>();
    for (Object o : inCueGkeys) {
      keys.add(o instanceof ChargeableUnitEvent ? ((ChargeableUnitEvent) o).getBexuGkey() : o);
    }
    return find(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_CLASS, inAppliedToClass),
        PredicateFactory.in(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, keys));
  }

  public static List getGuaranteeListForCUEs(Serializable[] inCueGkeys, BillingExtractEntityEnum inAppliedToClass) {
    return getGuaranteeListForCUEs(Arrays.asList(inCueGkeys), inAppliedToClass);
  }

  /** The amount of the non-voided guarantees of the customer on those events, leaving out the guarantee of that gkey. */
  public static Double getSumOfGuaranteeAmountForCUEs(List inCues, BillingExtractEntityEnum inAppliedToClass, ScopedBizUnit inCustomer,
                                                      Serializable inExcludedGkey) {
    double sum = 0;
    for (Object o : getGuaranteeListForCUEs(inCues, inAppliedToClass)) {
      Guarantee g = (Guarantee) o;
      if (!g.isGuaranteeVoided() && g.getGnteGuaranteeAmount() != null && !g.getGnteGkey().equals(inExcludedGkey)
          && (inCustomer == null || inCustomer.equals(g.getGnteGuaranteeCustomer()))) {
        sum += g.getGnteGuaranteeAmount();
      }
    }
    return sum;
  }

  /** The ids of the waivers (or, inWaivers false, the other guarantees) applied to the entity. */
  private static Set<String> ids(BillingExtractEntityEnum inAppliedToClass, Long inAppliedToKey, boolean inWaivers) {
    Set<String> ids = new LinkedHashSet<String>();
    for (Guarantee g : find(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_CLASS, inAppliedToClass),
        PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, inAppliedToKey))) {
      if (g.isWavier() == inWaivers) {
        ids.add(g.getGnteGuaranteeId());
      }
    }
    return ids;
  }

  public static Set<String> getListOfWaiversOnly(BillingExtractEntityEnum inAppliedToClass, Long inAppliedToKey) {
    return ids(inAppliedToClass, inAppliedToKey, true);
  }

  public static Set<String> getListOfGuaranteesOnly(BillingExtractEntityEnum inAppliedToClass, Long inAppliedToKey) {
    return ids(inAppliedToClass, inAppliedToKey, false);
  }

  public static Guarantee findFixedPriceWaiverFor(Long inCueGkey) {
    for (Guarantee g : forCue(inCueGkey)) {
      if (g.isWavier() && !g.isGuaranteeVoided() && GuaranteeOverrideTypeEnum.FIXED_PRICE.equals(g.getGnteOverrideValueType())) {
        return g;
      }
    }
    return null;
  }

  /** The non-voided guarantee (not a waiver) on the event that ends last, other than the one given. */
  public static Guarantee findLastGuaranteeForCue(ChargeableUnitEvent inCue, Guarantee inExcluded) {
    Guarantee last = null;
    for (Guarantee g : forCue(inCue.getBexuGkey())) {
      if (g != inExcluded && !g.isWavier() && !g.isGuaranteeVoided() && g.getGnteGuaranteeEndDay() != null
          && (last == null || g.getGnteGuaranteeEndDay().after(last.getGnteGuaranteeEndDay()))) {
        last = g;
      }
    }
    return last;
  }

  public static boolean isNonVoidedGuaranteeExistsForCue(Long inCueGkey, Guarantee inExcluded) {
    for (Guarantee g : forCue(inCueGkey)) {
      if (g != inExcluded && !g.isGuaranteeVoided()) {
        return true;
      }
    }
    return false;
  }

  /** Whether a non-voided guarantee (not a waiver) on the event starts on the day the waiver starts. */
  public static boolean isGuaranteeExistsOnSameDayAsAsWavierStartDate(Guarantee inWaiver, ChargeableUnitEvent inCue) {
    for (Guarantee g : forCue(inCue.getBexuGkey())) {
      if (g != inWaiver && !g.isWavier() && !g.isGuaranteeVoided() && sameDay(g.getGnteGuaranteeStartDay(), inWaiver.getGnteGuaranteeStartDay())) {
        return true;
      }
    }
    return false;
  }

  /** The guarantee whose related guarantee is the waiver. */
  public static Guarantee getRelatedGuaranteeForWaiver(Guarantee inWaiver) {
    List<Guarantee> list = find(PredicateFactory.eq(ArgoExtractField.GNTE_RELATED_GUARANTEE, inWaiver));
    return list.isEmpty() ? null : list.get(0);
  }

  /** Whether any guarantee names this one as its related guarantee. */
  public static boolean getListOfGuaranteesForMatchedRelatedGuaranteeGkey(Guarantee inGuarantee) {
    return getRelatedGuaranteeForWaiver(inGuarantee) != null;
  }

  private static boolean sameDay(Date inA, Date inB) {
    if (inA == null || inB == null) {
      return false;
    }
    Calendar a = Calendar.getInstance();
    a.setTime(inA);
    Calendar b = Calendar.getInstance();
    b.setTime(inB);
    return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
  }
}
