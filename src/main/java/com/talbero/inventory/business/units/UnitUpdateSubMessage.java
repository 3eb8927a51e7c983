/*
 * Holds one unit's id, update status and message for a web-service entity-update reply, and
 * renders them as a unit-update XML element. The constructor fixes the id, and the status and
 * message are set afterwards. generateXmlStructure needs both id and status, and a null message is
 * rendered as empty text.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.WSEntityUpdateStatusEnum;
import com.talbero.argo.webservice.utils.IEntityUpdateSubMessage;
import com.talbero.framework.util.BizFailure;

import java.text.MessageFormat;

/**
 *  For updating Unit details
 */
public class UnitUpdateSubMessage implements IEntityUpdateSubMessage {


    private String _unitId;
    private String _unitMessage;
    private WSEntityUpdateStatusEnum _updateStatus;

    /**
     * {0} is the unit id, {1} is the status key and {2} is the escaped message text.
     */
    private static final String ELEMENT_TEMPLATE = "<unit-update unit-id=\"{0}\" status=\"{1}\" >{2}</unit-update>";

    public UnitUpdateSubMessage(String inUnitId) {
        _unitId = inUnitId;
    }

    public String getUnitId() {
        return _unitId;
    }

    public String getEntityUpdateMessage() {
        return _unitMessage;
    }


    public void setEntityUpdateMessage(String inUnitMessage) {
        _unitMessage = inUnitMessage;
    }

    public WSEntityUpdateStatusEnum getEntityUpdateStatus() {
        return _updateStatus;
    }


    public void setEntityUpdateStatus(WSEntityUpdateStatusEnum inEntityUpdateStatus) {
        _updateStatus = inEntityUpdateStatus;
    }

    public String generateXmlStructure() {

        // A missing id or status is rejected with BizFailure before any formatting.
        if (_unitId == null || _updateStatus == null) {
            throw BizFailure.create("UnitUpdateSubMessage2 needs unit id and unit update status defined in order to generate xml structure");
        }
        String message = (_unitMessage != null) ? _unitMessage : "";
        // "&" is replaced first so the entities added after it are not escaped again. For example,
        // "a<b&c" becomes "a&lt;b&amp;c".
        return MessageFormat.format(ELEMENT_TEMPLATE, _unitId, _updateStatus.getKey(),
                                    message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }


}
