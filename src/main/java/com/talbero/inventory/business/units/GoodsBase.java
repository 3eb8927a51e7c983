package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The goods a unit carries: commodity, shipper and consignee, origin and destination, bills of
 * lading, hazards and reefer requirements.
 */
public class GoodsBase extends GoodsBaseHbr implements IArchiveable {

  public static GoodsBase hydrate(Serializable inGkey) {
    return inGkey == null ? null : (GoodsBase) HibernateApi.getInstance().load(GoodsBase.class, inGkey);
  }

  public ReeferRqmnts ensureGdsReeferRqmnts() {
    if (getGdsReeferRqmnts() == null) {
      setGdsReeferRqmnts(new ReeferRqmnts());
    }
    return getGdsReeferRqmnts();
  }

  public void updateCommodity(Commodity inCommodity) {
    setGdsCommodity(inCommodity);
  }

  public void setCommodity(Commodity inCommodity) {
    setGdsCommodity(inCommodity);
  }

  public void setGoodsDestination(String inDestination) {
    setGdsDestination(inDestination);
  }

  public void updateConsignee(String inConsignee) {
    setGdsObsoleteConsignee(inConsignee);
  }

  public void updateShipper(String inShipper) {
    setGdsObsoleteShipper(inShipper);
  }

  public String getConsigneeAsString() {
    return getGdsConsigneeBzu() != null ? getGdsConsigneeBzu().getBzuId() : getGdsObsoleteConsignee();
  }

  public String getShipperAsString() {
    return getGdsShipperBzu() != null ? getGdsShipperBzu().getBzuId() : getGdsObsoleteShipper();
  }

  /** Takes over the goods fields of the other goods. */
  public void updateFromGoods(GoodsBase inOther) {
    setGdsCommodity(inOther.getGdsCommodity());
    setGdsConsigneeBzu(inOther.getGdsConsigneeBzu());
    setGdsShipperBzu(inOther.getGdsShipperBzu());
    setGdsObsoleteConsignee(inOther.getGdsObsoleteConsignee());
    setGdsObsoleteShipper(inOther.getGdsObsoleteShipper());
    setGdsOrigin(inOther.getGdsOrigin());
    setGdsDestination(inOther.getGdsDestination());
    setGdsBlNbr(inOther.getGdsBlNbr());
    setGdsReeferRqmnts(inOther.getGdsReeferRqmnts() == null ? null : inOther.getGdsReeferRqmnts().makeCopy());
  }

  /** Adds the bill of lading number to the goods' comma-separated list, once. */
  public void assignUnitBl(String inBlNbr) {
    Set<String> bls = blNbrs();
    bls.add(inBlNbr);
    setGdsBlNbr(join(bls));
  }

  public void removeUnitBillOfLading(String inBlNbr) {
    Set<String> bls = blNbrs();
    bls.remove(inBlNbr);
    setGdsBlNbr(bls.isEmpty() ? null : join(bls));
  }

  private Set<String> blNbrs() {
    Set<String> bls = new LinkedHashSet<String>();
    if (getGdsBlNbr() != null) {
      for (String s : getGdsBlNbr().split(",")) {
        if (s.trim().length() > 0) {
          bls.add(s.trim());
        }
      }
    }
    return bls;
  }

  private static String join(Collection<String> inParts) {
    StringBuilder sb = new StringBuilder();
    for (String s : inParts) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append(s);
    }
    return sb.toString();
  }

  /** The IMDG classes of the hazards, each once; with inIncludeUnNbr each followed by its UN number. */
  public Collection<String> getImdgTypes(boolean inIncludeUnNbr) {
    Set<String> types = new LinkedHashSet<String>();
    if (getGdsHazards() != null) {
      for (Iterator<HazardItem> it = getGdsHazards().getHazardItemsIterator(); it.hasNext();) {
        HazardItem item = it.next();
        String type = item.getHzrdiImdgClass() == null ? null : item.getHzrdiImdgClass().getKey();
        if (type != null) {
          types.add(inIncludeUnNbr && item.getHzrdiUNnum() != null ? type + "/" + item.getHzrdiUNnum() : type);
        }
      }
    }
    return types;
  }

  public String getGoodsThreeMainHazardUNNumbers() {
    return getGdsThreeMainHazardUNNumbers();
  }

  /** Recomputes the hazard fields copied onto the goods: hazardous, IMDG types and top three UN numbers. */
  public void calculateDenormalizedHazardUNFields() {
    Hazards hazards = getGdsHazards();
    List<HazardItem> items = new ArrayList<HazardItem>();
    if (hazards != null) {
      for (Iterator<HazardItem> it = hazards.getHazardItemsIterator(); it.hasNext();) {
        items.add(it.next());
      }
    }
    setGdsIsHazardous(Boolean.valueOf(!items.isEmpty()));
    setGdsImdgTypes(items.isEmpty() ? null : join(getImdgTypes(false)));
    setGdsThreeMainHazardUNNumbers(items.isEmpty() ? null : Hazards.getTopThreeUniqueHazUNNums(items));
  }

  public void setDestination(String inDestination) {
    setGdsDestination(inDestination);
  }

  /** Adds a hazard item of the IMDG class and UN number, giving the goods their hazards first if need be. */
  public HazardItem attachHazard(String inImdgClass, String inUnNbr) throws BizViolation {
    HazardItem item = ensureHazards().addHazardItem(inImdgClass, inUnNbr);
    calculateDenormalizedHazardUNFields();
    return item;
  }

  /** Takes the hazards as the goods'; the goods and their unit are hazardous while the hazards have items. */
  public void attachHazards(Hazards inHazards) {
    setGdsHazards(inHazards);
    calculateDenormalizedHazardUNFields();
  }

  /** The unit's hazardous flag (unitIsHazard) is its copy of the goods': it follows each change of theirs. */
  public void setGdsIsHazardous(Boolean inGdsIsHazardous) {
    super.setGdsIsHazardous(inGdsIsHazardous);
    if (getGdsUnit() != null) {
      getGdsUnit().setUnitIsHazard(Boolean.valueOf(Boolean.TRUE.equals(inGdsIsHazardous)));
    }
  }

  /** Replaces the hazards of the goods (none clears them), recording the changes traced. */
  public void attachHazards(Hazards inNewHazards, FieldChanges inChanges) {
    attachHazards(getGdsHazards(), inNewHazards, inChanges, null);
  }

  public void attachHazards(Hazards inOldHazards, Hazards inNewHazards, String inNotes) {
    attachHazards(inOldHazards, inNewHazards, null, inNotes);
  }

  /** Replaces the old hazards of the goods by the new ones; the old ones are deleted. */
  public void attachHazards(Hazards inOldHazards, Hazards inNewHazards, FieldChanges inChanges, String inNotes) {
    attachHazards(inNewHazards);
    if (inOldHazards != null && inOldHazards != inNewHazards) {
      HibernateApi.getInstance().delete(inOldHazards);
    }
    if (getGdsUnit() != null) {
      getGdsUnit().recordUnitEvent(EventEnum.UNIT_HAZARDS_UPDATE, inChanges, inNotes);
    }
  }

  /** The hazard items of the goods, or null when the goods have no hazards. */
  public ValueHolder[] getGoodsHazardVao() {
    return getGdsHazards() == null ? null : getGdsHazards().getHazardsHazItemsVao();
  }

  public void setGoodsHazardVao(ValueHolder[] inVaos) {
    ensureHazards().setHazardsHazItemsVao(inVaos == null ? new ValueHolder[0] : inVaos);
    attachHazards(getGdsHazards());
  }

  private Hazards ensureHazards() {
    if (getGdsHazards() == null) {
      setGdsHazards(Hazards.createHazardsEntity());
    }
    return getGdsHazards();
  }

  public ValueHolder[] getGdsDeclarationVao() {
    Set decls = getGdsDeclaration();
    if (decls == null) {
      return new ValueHolder[0];
    }
    List<ValueHolder> vaos = new ArrayList<ValueHolder>();
    for (Object o : decls) {
      vaos.add(((GoodsDeclaration) o).getValueObject());
    }
    return vaos.toArray(new ValueHolder[vaos.size()]);
  }

  /**
   * The temperature limits of a new commodity become the reefer requirements of the goods; the
   * changed limits join the changes.
   */
  public void propogateCommodityTemperature(FieldChanges inOutChanges) {
    Commodity cmdy = getGdsCommodity();
    if (cmdy == null || cmdy.getCmdyTempMin() == null && cmdy.getCmdyTempMax() == null) {
      return;
    }
    ReeferRqmnts rqmnts = ensureGdsReeferRqmnts();
    inOutChanges.setFieldChange(InventoryField.RFREQ_TEMP_LIMIT_MIN_C, rqmnts.getRfreqTempLimitMinC(), cmdy.getCmdyTempMin());
    inOutChanges.setFieldChange(InventoryField.RFREQ_TEMP_LIMIT_MAX_C, rqmnts.getRfreqTempLimitMaxC(), cmdy.getCmdyTempMax());
    rqmnts.setRfreqTempLimitMinC(cmdy.getCmdyTempMin());
    rqmnts.setRfreqTempLimitMaxC(cmdy.getCmdyTempMax());
  }

  public Class getArchiveClass() {
    return ArchiveGoodsBase.class;
  }

  public boolean doArchive() {
    return true;
  }
}
