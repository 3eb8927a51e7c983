package com.talbero.xpscache.cache;

/** Stand-in for the host framework: a node of the XPS network (address, port, state and load). */
public class NetworkNode {
  public boolean _passive;
  public String _ipAddress;
  public int _port;
  public String _type;
  public String _scope;
  public String _key;
  public NodeStatus _state;
  public long _activityTime;

  public NetworkNode() {
  }

  public NetworkNode(boolean inPassive, String inIpAddress, String inType, String inScope, String inKey) {
    _passive = inPassive;
    _ipAddress = inIpAddress;
    _type = inType;
    _scope = inScope;
    _key = inKey;
  }
}
