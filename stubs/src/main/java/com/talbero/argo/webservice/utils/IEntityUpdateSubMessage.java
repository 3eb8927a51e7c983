package com.talbero.argo.webservice.utils;

import com.talbero.argo.business.atoms.WSEntityUpdateStatusEnum;

/** Stand-in for the host framework: the outcome of one entity's update within an update web-service message. */
public interface IEntityUpdateSubMessage {

    WSEntityUpdateStatusEnum getEntityUpdateStatus();

    void setEntityUpdateStatus(WSEntityUpdateStatusEnum inEntityUpdateStatus);

    String generateXmlStructure();
}
