package com.talbero.argo.business.api.report;

import com.talbero.argo.portal.reports.IReportableEntity;
import com.talbero.argo.portal.reports.IReportableField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: the report manager (bean "bizReportManager"). No report configuration is kept here: an
 * entity's reportable fields are its properties, named by their property paths, each updatable by setting it directly.
 */
public class ReportManager {

  public IReportableEntity getReportableEntity(final String inEntityName) {
    return new IReportableEntity() {
      public Map getAllReportableFields() {
        return new HashMap();
      }

      public MetafieldId translate(String inTag) {
        return MetafieldIdFactory.valueOf(inTag);
      }

      public IReportableField getReportableField(MetafieldId inMetafieldId) {
        return new IReportableField() {
          public boolean getCanUseForUpdating() {
            return true;
          }

          public String getFinderMethod() {
            return null;
          }

          public String getUpdateMethod() {
            return null;
          }
        };
      }

      public String getQueryBaseEntityName() {
        return inEntityName;
      }
    };
  }
}
