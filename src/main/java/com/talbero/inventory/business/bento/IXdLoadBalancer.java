/*
 * Declares two message handlers, each taking a Message and a Yard and returning a Message;
 * assigning a position also takes two bin names.
 */
package com.talbero.inventory.business.bento;

import com.talbero.argo.business.model.Yard;
import com.talbero.community.message.Message;

public interface IXdLoadBalancer {

    Message processXdAssignPosition(Message inMsg, Yard inYard, String inPredeckedBinName, String inPredeckedTwinBinName);

    Message processXdAdviseUnit(Message inMsg, Yard inYard);
}
