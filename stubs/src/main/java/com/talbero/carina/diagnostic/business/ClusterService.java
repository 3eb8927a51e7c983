package com.talbero.carina.diagnostic.business;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the host framework: a service of a cluster node, kept by the stand-in persistence (none is made here: there is no cluster). */
public class ClusterService extends HibernatingEntity {
  private Long clusterServiceGkey;
  private String clusterServiceKey;
  private String clusterServiceIPAddress;
  private Integer clusterServicePort;
  private String clusterServiceStatus;
  private Date clusterServiceActivityTime;
  private Date clusterServiceHeartBeatTime;

  @Override
  public Serializable getPrimaryKey() {
    return clusterServiceGkey;
  }

  public Long getClusterServiceGkey() { return clusterServiceGkey; }
  public void setClusterServiceGkey(Long inGkey) { clusterServiceGkey = inGkey; }
  public String getClusterServiceKey() { return clusterServiceKey; }
  public void setClusterServiceKey(String inKey) { clusterServiceKey = inKey; }
  public String getClusterServiceIPAddress() { return clusterServiceIPAddress; }
  public void setClusterServiceIPAddress(String inAddress) { clusterServiceIPAddress = inAddress; }
  public Integer getClusterServicePort() { return clusterServicePort; }
  public void setClusterServicePort(Integer inPort) { clusterServicePort = inPort; }
  public String getClusterServiceStatus() { return clusterServiceStatus; }
  public void setClusterServiceStatus(String inStatus) { clusterServiceStatus = inStatus; }
  public Date getClusterServiceActivityTime() { return clusterServiceActivityTime; }
  public void setClusterServiceActivityTime(Date inTime) { clusterServiceActivityTime = inTime; }
  public Date getClusterServiceHeartBeatTime() { return clusterServiceHeartBeatTime; }
  public void setClusterServiceHeartBeatTime(Date inTime) { clusterServiceHeartBeatTime = inTime; }
}
