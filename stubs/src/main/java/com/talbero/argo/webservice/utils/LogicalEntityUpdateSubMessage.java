package com.talbero.argo.webservice.utils;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.WSEntityUpdateStatusEnum;
import com.talbero.framework.util.BizFailure;

import java.text.MessageFormat;

/** Stand-in for the host framework: the update outcome of one logical entity (unit, booking...), by its readable key. */
public class LogicalEntityUpdateSubMessage implements IEntityUpdateSubMessage {

    private static final String ELEMENT_TEMPLATE = "<entity-update entity-id=\"{0}\" entity-type=\"{1}\" status=\"{2}\" />";

    private final String _entityId;
    private LogicalEntityEnum _logicalEntityType;
    private WSEntityUpdateStatusEnum _updateStatus;

    public LogicalEntityUpdateSubMessage(String inEntityId) {
        _entityId = inEntityId;
    }

    public void setLogicalEntityType(LogicalEntityEnum inLogicalEntityType) {
        _logicalEntityType = inLogicalEntityType;
    }

    public WSEntityUpdateStatusEnum getEntityUpdateStatus() {
        return _updateStatus;
    }

    public void setEntityUpdateStatus(WSEntityUpdateStatusEnum inEntityUpdateStatus) {
        _updateStatus = inEntityUpdateStatus;
    }

    public String generateXmlStructure() {
        if (_entityId == null || _updateStatus == null) {
            throw BizFailure.create("LogicalEntityUpdateSubMessage needs entity id and update status to generate xml structure");
        }
        return MessageFormat.format(ELEMENT_TEMPLATE, _entityId, _logicalEntityType == null ? "" : _logicalEntityType.getKey(),
                _updateStatus.getKey());
    }
}
