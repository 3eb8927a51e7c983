package com.talbero.services.business.rules;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.services.business.ServicesStore;

import java.io.Serializable;

/** Stand-in for the host framework: a hold/permission view (the grouping a flag type is shown under), kept by the stand-in persistence. */
public class HoldPermissionView extends HibernatingEntity {
  private Long hpvGkey;
  private String hpvId;
  private String hpvCreator;

  public static HoldPermissionView findHoldPermissionView(String inId) {
    return (HoldPermissionView) ServicesStore.findFirst("HoldPermissionView", "hpvId", inId);
  }

  static HoldPermissionView findOrCreateHoldPermissionView(String inId) {
    HoldPermissionView hpv = findHoldPermissionView(inId);
    if (hpv == null) {
      hpv = new HoldPermissionView();
      hpv.hpvId = inId;
      ServicesStore.save(hpv);
    }
    return hpv;
  }

  @Override
  public Serializable getPrimaryKey() {
    return hpvGkey;
  }

  public Long getHpvGkey() { return hpvGkey; }
  public void setHpvGkey(Long inGkey) { hpvGkey = inGkey; }
  public String getHpvId() { return hpvId; }
  public void setHpvId(String inId) { hpvId = inId; }
  public String getHpvCreator() { return hpvCreator; }
  public void setHpvCreator(String inCreator) { hpvCreator = inCreator; }
}
