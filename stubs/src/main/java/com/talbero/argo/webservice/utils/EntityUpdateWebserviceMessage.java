package com.talbero.argo.webservice.utils;

import com.talbero.argo.business.atoms.WSDocumentStatusEnum;
import com.talbero.argo.business.atoms.WSEntityUpdateStatusEnum;
import com.talbero.framework.util.BizFailure;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework: the update-status part of an update web-service response: the document's status
 * and message, and each entity's outcome with the counts of successful, failed and not found entities (an
 * inactivated count shows "n/a").
 */
public class EntityUpdateWebserviceMessage {

    private WSDocumentStatusEnum _documentStatus;
    private String _documentMessage;
    private final List<IEntityUpdateSubMessage> _entityUpdates = new ArrayList<IEntityUpdateSubMessage>();
    private boolean _failedInactive;
    private boolean _successfulInactive;
    private boolean _notFoundInactive;

    public EntityUpdateWebserviceMessage() {
    }

    public EntityUpdateWebserviceMessage(boolean inFailedInactive, boolean inSuccessfulInactive, boolean inNotFoundInactive) {
        _failedInactive = inFailedInactive;
        _successfulInactive = inSuccessfulInactive;
        _notFoundInactive = inNotFoundInactive;
    }

    public void setDocumentStatus(WSDocumentStatusEnum inDocumentStatus) {
        _documentStatus = inDocumentStatus;
    }

    public void setDocumentMessage(String inDocumentMessage) {
        _documentMessage = inDocumentMessage;
    }

    public void inactivateFailedCount() {
        _failedInactive = true;
    }

    public void inactivateSuccessfullCount() {
        _successfulInactive = true;
    }

    public void inactivateNotFoundCount() {
        _notFoundInactive = true;
    }

    public void addEntityUpdate(IEntityUpdateSubMessage inSubMessage) {
        _entityUpdates.add(inSubMessage);
    }

    public String generateXmlStructure() {
        if (_documentStatus == null) {
            throw BizFailure.create("EntityUpdateWebserviceMessage needs a document status to generate xml structure");
        }
        StringBuilder sb = new StringBuilder("<update-status><document-update status=\"").append(_documentStatus.getKey()).append("\" >");
        sb.append(_documentMessage == null ? "" : _documentMessage).append("</document-update >");
        sb.append("<entity-updates amount-successful=\"").append(count(WSEntityUpdateStatusEnum.SUCCESSFUL, _successfulInactive));
        sb.append("\" amount-failed=\"").append(count(WSEntityUpdateStatusEnum.FAILED, _failedInactive));
        sb.append("\" amount-not-found=\"").append(count(WSEntityUpdateStatusEnum.ENTITY_NOT_FOUND, _notFoundInactive)).append("\">\n");
        for (IEntityUpdateSubMessage sub : _entityUpdates) {
            sb.append(sub.generateXmlStructure()).append('\n');
        }
        return sb.append("</entity-updates></update-status>").toString();
    }

    private String count(WSEntityUpdateStatusEnum inStatus, boolean inInactive) {
        if (inInactive) {
            return "n/a";
        }
        int n = 0;
        for (IEntityUpdateSubMessage sub : _entityUpdates) {
            if (inStatus.equals(sub.getEntityUpdateStatus())) {
                n++;
            }
        }
        return String.valueOf(n);
    }
}
