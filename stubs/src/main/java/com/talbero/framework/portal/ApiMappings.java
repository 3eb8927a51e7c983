package com.talbero.framework.portal;

import com.talbero.framework.business.Roastery;

/**
 * Stand-in for the host framework: the business APIs by name. Each API is an ApiMapping bean of the
 * Spring context whose bean id is the API name (e.g. "invUpdateRouting").
 */
public class ApiMappings {

  public static ApiMapping getApiMapping(String inApiName) {
    return (ApiMapping) Roastery.getBean(inApiName);
  }
}
