package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.Commodity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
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

  public Class getArchiveClass() {
    return ArchiveGoodsBase.class;
  }

  public boolean doArchive() {
    return true;
  }
}
