package com.talbero.argo.portal.reports;

import com.talbero.framework.metafields.MetafieldId;

/** Stand-in for the host framework: a reportable field of an entity, by its metafield. */
public class ReportableField implements IReportableField {

    private MetafieldId _metafieldId;
    private boolean _canUseForUpdating;
    private String _finderMethod;
    private String _updateMethod;

    public MetafieldId getMetafieldId() {
        return _metafieldId;
    }

    public void setMetafieldId(MetafieldId inMetafieldId) {
        _metafieldId = inMetafieldId;
    }

    public boolean getCanUseForUpdating() {
        return _canUseForUpdating;
    }

    public void setCanUseForUpdating(boolean inCanUseForUpdating) {
        _canUseForUpdating = inCanUseForUpdating;
    }

    public String getFinderMethod() {
        return _finderMethod;
    }

    public void setFinderMethod(String inFinderMethod) {
        _finderMethod = inFinderMethod;
    }

    public String getUpdateMethod() {
        return _updateMethod;
    }

    public void setUpdateMethod(String inUpdateMethod) {
        _updateMethod = inUpdateMethod;
    }
}
