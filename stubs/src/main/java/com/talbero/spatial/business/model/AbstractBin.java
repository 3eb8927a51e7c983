package com.talbero.spatial.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework: a bin of a yard model (the model is level 1, blocks 2, sections 3, stacks 4), kept by the stand-in
 * persistence with its parent bin. Names: standard, alternate (abnNameAlt), tiers numbered from 1.
 */
public class AbstractBin extends HibernatingEntity {
  private Long abnGkey;
  private String abnName;
  private String abnNameAlt;
  private AbstractBin abnParentBin;
  private BinType abnBinType;
  private Long abnZIndexMin;
  private Long abnZIndexMax;
  private LifeCycleStateEnum abnLifeCycleState = LifeCycleStateEnum.ACTIVE;

  public static boolean isBinInstanceOf(AbstractBin inBin, Class inClass) {
    return inClass.isInstance(inBin);
  }

  /** A predicate on the position bin field: the bin is one of the given bins or lies inside one of them. */
  public static PredicateIntf buildAncestorBinPredicate(List<Serializable> inOwningBinGkeys, MetafieldId inPosBinField) {
    List<Serializable> gkeys = new ArrayList<Serializable>(inOwningBinGkeys);
    for (Serializable gkey : inOwningBinGkeys) {
      AbstractBin bin = HibernateApi.getInstance().get(AbstractBin.class, gkey);
      if (bin != null) {
        for (AbstractBin descendant : bin.findDescendants()) {
          gkeys.add(descendant.abnGkey);
        }
      }
    }
    return PredicateFactory.in(inPosBinField, gkeys);
  }

  public long getBinLevel() {
    return abnParentBin == null ? 1L : abnParentBin.getBinLevel() + 1;
  }

  public AbstractBin findAncestorBinAtLevel(long inLevel) {
    AbstractBin bin = this;
    while (bin != null && bin.getBinLevel() > inLevel) {
      bin = bin.abnParentBin;
    }
    return bin != null && bin.getBinLevel() == inLevel ? bin : null;
  }

  public List<AbstractBin> findOwnedBins(BinContext inContext) {
    List<AbstractBin> result = new ArrayList<AbstractBin>();
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(
        QueryUtils.createDomainQuery("AbstractBin").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("abnParentBin"), this)))) {
      result.add((AbstractBin) o);
    }
    return result;
  }

  private List<AbstractBin> findDescendants() {
    List<AbstractBin> result = new ArrayList<AbstractBin>();
    for (AbstractBin child : findOwnedBins(null)) {
      result.add(child);
      result.addAll(child.findDescendants());
    }
    return result;
  }

  public List<AbstractBin> findDescendantsOfBinType(BinType inType) {
    List<AbstractBin> result = new ArrayList<AbstractBin>();
    for (AbstractBin bin : findDescendants()) {
      if (bin.abnBinType == inType) {
        result.add(bin);
      }
    }
    return result;
  }

  /** The descendant whose full (dotted) name below this bin is the slot string. */
  public AbstractBin findDescendantBinFromInternalSlotString(String inSlot, BinContext inContext) {
    for (AbstractBin bin : findDescendants()) {
      if (inSlot.equals(bin.getNameBelow(this))) {
        return bin;
      }
    }
    return null;
  }

  private String getNameBelow(AbstractBin inAncestor) {
    return abnParentBin == null || abnParentBin == inAncestor ? abnName : abnParentBin.getNameBelow(inAncestor) + "." + abnName;
  }

  public String getTierName(long inTier) {
    return String.valueOf(inTier);
  }

  public String getTierName(Long inTier) {
    return inTier == null ? null : getTierName(inTier.longValue());
  }

  public String getBinNameWithTier(BinNameTypeEnum inNameType, String inTier) {
    String name = BinNameTypeEnum.ALTERNATE.equals(inNameType) && abnNameAlt != null ? abnNameAlt : abnName;
    return inTier == null ? name : name + "." + inTier;
  }

  /** The bin's name after its parent's name and the separator; the whole name when it does not start so. */
  protected String getNameAfter(AbstractBin inParent, BinNameTypeEnum inNameType, String inSeparator) {
    String name = getBinNameWithTier(inNameType, null);
    String prefix = inParent == null ? null : inParent.getBinNameWithTier(inNameType, null) + inSeparator;
    return prefix != null && name.startsWith(prefix) ? name.substring(prefix.length()) : name;
  }

  public String getUiFullPositionWithTier(BinNameTypeEnum inNameType, String inTier) {
    return getBinNameWithTier(inNameType, inTier);
  }

  @Override
  public Serializable getPrimaryKey() {
    return abnGkey;
  }

  public Long getAbnGkey() { return abnGkey; }
  public void setAbnGkey(Long inGkey) { abnGkey = inGkey; }
  public String getAbnName() { return abnName; }
  public void setAbnName(String inName) { abnName = inName; }
  public String getAbnNameAlt() { return abnNameAlt; }
  public void setAbnNameAlt(String inName) { abnNameAlt = inName; }
  public AbstractBin getAbnParentBin() { return abnParentBin; }
  public void setAbnParentBin(AbstractBin inParent) { abnParentBin = inParent; }
  public BinType getAbnBinType() { return abnBinType; }
  public void setAbnBinType(BinType inType) { abnBinType = inType; }
  public Long getAbnZIndexMin() { return abnZIndexMin; }
  public void setAbnZIndexMin(Long inIndex) { abnZIndexMin = inIndex; }
  public Long getAbnZIndexMax() { return abnZIndexMax; }
  public void setAbnZIndexMax(Long inIndex) { abnZIndexMax = inIndex; }
  public LifeCycleStateEnum getLifeCycleState() { return abnLifeCycleState; }
  public void setLifeCycleState(LifeCycleStateEnum inState) { abnLifeCycleState = inState; }
}
