package com.talbero.framework.portal.query;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host framework: a query answered by a named finder API, with named parameters. */
public class FinderQuery extends DataQuery {

  private String _finderApiName;
  private final Map<String, Object> _parameters = new HashMap<String, Object>();

  public void setFinderApiName(String inFinderApiName) {
    _finderApiName = inFinderApiName;
  }

  public String getFinderApiName() {
    return _finderApiName;
  }

  public void setQueryParameter(String inName, Object inValue) {
    _parameters.put(inName, inValue);
  }

  public Object getQueryParameter(String inName) {
    return _parameters.get(inName);
  }
}
