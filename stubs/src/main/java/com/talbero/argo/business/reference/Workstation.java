package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the host framework: a workstation with its card readers, kept by the stand-in persistence. */
public class Workstation extends HibernatingEntity {

  private Long hwGkey;
  private String hwId;
  private Set hwCardReaders = new HashSet();

  public Serializable getPrimaryKey() {
    return hwGkey;
  }

  public Long getHwGkey() {
    return hwGkey;
  }

  public void setHwGkey(Long inValue) {
    hwGkey = inValue;
  }

  public String getHwId() {
    return hwId;
  }

  public void setHwId(String inValue) {
    hwId = inValue;
  }

  public Set getHwCardReaders() {
    return hwCardReaders;
  }

  public void setHwCardReaders(Set inValue) {
    hwCardReaders = inValue;
  }

  public static Workstation createWorkstation(String inId) {
    Workstation ws = new Workstation();
    ws.setHwId(inId);
    HibernateApi.getInstance().save(ws);
    return ws;
  }
}
