package com.talbero.argo.portal.reports;

import com.talbero.framework.metafields.MetafieldId;

import java.util.Map;

/** Stand-in for the host framework: an entity as the report manager exposes it: its reportable fields by tag. */
public interface IReportableEntity {

    Map getAllReportableFields();

    MetafieldId translate(String inTag);

    IReportableField getReportableField(MetafieldId inMetafieldId);

    String getQueryBaseEntityName();
}
