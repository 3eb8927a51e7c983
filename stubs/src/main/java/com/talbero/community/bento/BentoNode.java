package com.talbero.community.bento;

import com.talbero.community.message.MemoryStream;
import com.talbero.community.message.Message;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: a bento node (a named tree of attributes and child nodes) as exchanged with XPS and equipment
 * control. It is written into a message body by Java serialization and read back from it.
 */
public class BentoNode implements Serializable {
  private final String _name;
  private final Map<String, BentoAttribute> _attributes = new LinkedHashMap<String, BentoAttribute>();
  private final List<BentoNode> _nodes = new ArrayList<BentoNode>();

  public BentoNode() {
    this((String) null);
  }

  public BentoNode(String inName) {
    _name = inName;
  }

  public BentoNode(Message inMessage) throws IOException {
    this(inMessage.getData());
  }

  public BentoNode(MemoryStream inStream) throws IOException {
    BentoNode read;
    try {
      read = (BentoNode) new ObjectInputStream(inStream.getInputStream()).readObject();
    } catch (ClassNotFoundException e) {
      throw new IOException(e);
    }
    _name = read._name;
    _attributes.putAll(read._attributes);
    _nodes.addAll(read._nodes);
  }

  public void writeToStream(Message inMessage) throws IOException {
    ObjectOutputStream out = new ObjectOutputStream(inMessage.getData().getOutputStream());
    out.writeObject(this);
    out.flush();
  }

  public String getName() {
    return _name;
  }

  private void add(String inName, Serializable inValue) {
    _attributes.put(inName, new BentoAttribute(inName, inValue));
  }

  public void addString(String inName, String inValue) { add(inName, inValue); }
  public void addBoolean(String inName, Boolean inValue) { add(inName, inValue); }
  public void addInteger(String inName, Integer inValue) { add(inName, inValue); }
  public void addLong(String inName, Long inValue) { add(inName, inValue); }
  public void addDuration(String inName, Long inMillis) { add(inName, inMillis); }
  public void addInstant(String inName, Date inTime) { add(inName, inTime); }

  public void addChildNode(BentoNode inNode) {
    _nodes.add(inNode);
  }

  public BentoNode addNewChildNode(String inName) {
    BentoNode node = new BentoNode(inName);
    _nodes.add(node);
    return node;
  }

  public BentoAttribute findAttribute(String inName) {
    return _attributes.get(inName);
  }

  public Collection<BentoAttribute> getAttributes() {
    return _attributes.values();
  }

  public Iterator<BentoAttribute> getAttributesIterator() {
    return _attributes.values().iterator();
  }

  /** The first child node of that name, or null. */
  public BentoNode findNode(String inName) {
    for (BentoNode node : _nodes) {
      if (inName.equals(node._name)) {
        return node;
      }
    }
    return null;
  }

  public Collection<BentoNode> getNodes() {
    return _nodes;
  }

  public Iterator<BentoNode> getNodesIterator() {
    return _nodes.iterator();
  }

  public int getNodesCount() {
    return _nodes.size();
  }

  private Object value(String inName) {
    BentoAttribute attr = _attributes.get(inName);
    return attr == null ? null : attr.getValueAsObject();
  }

  public String getString(String inName) { return getString(inName, null); }

  public String getString(String inName, String inDefault) {
    Object v = value(inName);
    return v == null ? inDefault : v.toString();
  }

  public boolean getBoolean(String inName) { return getBoolean(inName, false); }

  public boolean getBoolean(String inName, boolean inDefault) {
    Object v = value(inName);
    return v == null ? inDefault : v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(v.toString());
  }

  public int getInteger(String inName) { return getInteger(inName, 0); }

  public int getInteger(String inName, int inDefault) {
    Object v = value(inName);
    return v == null ? inDefault : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
  }

  public long getLong(String inName) { return getLong(inName, 0L); }

  public long getLong(String inName, long inDefault) {
    Object v = value(inName);
    return v == null ? inDefault : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
  }

  public long getDuration(String inName) { return getLong(inName, 0L); }

  /** The node as indented text, one attribute or child node a line. */
  public String getPrintStreamLayout() {
    StringBuilder sb = new StringBuilder();
    layout(sb, "");
    return sb.toString();
  }

  private void layout(StringBuilder inOut, String inIndent) {
    inOut.append(inIndent).append(_name).append('\n');
    for (BentoAttribute attr : _attributes.values()) {
      inOut.append(inIndent).append("  ").append(attr.getName()).append('=').append(attr.getValueAsObject()).append('\n');
    }
    for (BentoNode node : _nodes) {
      node.layout(inOut, inIndent + "  ");
    }
  }

  /** The node as one line of text: name{attr=value,...,child{...}}. */
  public String writeToBentoTextString() {
    StringBuilder sb = new StringBuilder(_name == null ? "" : _name).append('{');
    String sep = "";
    for (BentoAttribute attr : _attributes.values()) {
      sb.append(sep).append(attr.getName()).append('=').append(attr.getValueAsObject());
      sep = ",";
    }
    for (BentoNode node : _nodes) {
      sb.append(sep).append(node.writeToBentoTextString());
      sep = ",";
    }
    return sb.append('}').toString();
  }
}
