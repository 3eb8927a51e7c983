package com.talbero.services.business.rules;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.services.business.ServicesStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the host framework: a hold or permission flag on an entity, kept by the stand-in persistence. A hold is in force
 * until a veto releases it; a permission flag is granted by a veto.
 */
public class Flag extends HibernatingEntity {
  private Long flagGkey;
  private FlagType flagFlagType;
  private LogicalEntityEnum flagAppliedToClass;
  private Serializable flagAppliedToPrimaryKey;
  private String flagAppliedToNaturalKey;
  private String flagReferenceId;
  private String flagNote;
  private String flagAppliedBy;
  private Date flagAppliedDate;
  private Long flagAssociatedEventGkey;
  private Set<Veto> flagVetoes = new HashSet<Veto>();

  public static Flag hydrate(Serializable inGkey) {
    return HibernateApi.getInstance().load(Flag.class, inGkey);
  }

  /** The flags of the type on the entity that are in force; the reference id, when given, must match too. */
  public static List findActiveFlagsForEntity(FlagType inFlagType, Object inEntity, String inReferenceId) {
    List<Flag> result = new ArrayList<Flag>();
    for (Object o : FlagType.findActiveFlagsOnEntity(inEntity)) {
      Flag flag = (Flag) o;
      if (flag.flagFlagType == inFlagType && (inReferenceId == null || inReferenceId.equals(flag.flagReferenceId))) {
        result.add(flag);
      }
    }
    return result;
  }

  /** A hold is in force until released; a permission flag is in force (i.e. the permission missing) until granted. */
  public boolean isActive() {
    return flagVetoes.isEmpty();
  }

  public boolean isVetoedForEntity(Object inEntity) {
    Serializable key = ServicesStore.keyOf(inEntity);
    for (Veto veto : flagVetoes) {
      if (key != null && key.equals(veto.getVetoAppliedToPrimaryKey())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Serializable getPrimaryKey() {
    return flagGkey;
  }

  public Long getFlagGkey() { return flagGkey; }
  public void setFlagGkey(Long inGkey) { flagGkey = inGkey; }
  public FlagType getFlagFlagType() { return flagFlagType; }
  public void setFlagFlagType(FlagType inType) { flagFlagType = inType; }
  public LogicalEntityEnum getFlagAppliedToClass() { return flagAppliedToClass; }
  public void setFlagAppliedToClass(LogicalEntityEnum inClass) { flagAppliedToClass = inClass; }
  public Serializable getFlagAppliedToPrimaryKey() { return flagAppliedToPrimaryKey; }
  public void setFlagAppliedToPrimaryKey(Serializable inKey) { flagAppliedToPrimaryKey = inKey; }
  public String getFlagAppliedToNaturalKey() { return flagAppliedToNaturalKey; }
  public void setFlagAppliedToNaturalKey(String inKey) { flagAppliedToNaturalKey = inKey; }
  public String getFlagReferenceId() { return flagReferenceId; }
  public void setFlagReferenceId(String inId) { flagReferenceId = inId; }
  public String getFlagNote() { return flagNote; }
  public void setFlagNote(String inNote) { flagNote = inNote; }
  public String getFlagAppliedBy() { return flagAppliedBy; }
  public void setFlagAppliedBy(String inBy) { flagAppliedBy = inBy; }
  public Date getFlagAppliedDate() { return flagAppliedDate; }
  public void setFlagAppliedDate(Date inDate) { flagAppliedDate = inDate; }
  public Long getFlagAssociatedEventGkey() { return flagAssociatedEventGkey; }
  public void setFlagAssociatedEventGkey(Long inGkey) { flagAssociatedEventGkey = inGkey; }
  public Set<Veto> getFlagVetoes() { return flagVetoes; }
  public void setFlagVetoes(Set<Veto> inVetoes) { flagVetoes = inVetoes; }
}
