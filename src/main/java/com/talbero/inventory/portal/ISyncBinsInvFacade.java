/*
 * Two synchronisation operations of the same shape: a location type, a position location key and
 * an abstract bin key, plus a list of keys to update (visits for the first, work instructions for
 * the second). The first takes a location name where the second takes a class name.
 */
package com.talbero.inventory.portal;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;
import java.util.List;

public interface ISyncBinsInvFacade {

    void doSyncBinsOnUfvs(UserContext inUserContext, MessageCollector inMessageCollector, LocTypeEnum inLocTypeEnum, Serializable inPosLocGkey, String inLocationName, List<Serializable> inKeysForUfvsNeedingBin, Serializable inAbstractBinGkey);

    void doSyncWIsOnSlotNames(UserContext inUserContext, MessageCollector inMessageCollector, LocTypeEnum inLocTypeEnum, Serializable inPosLocGkey, String inClassName, List<Serializable> inKeysForWiNeedingBin, Serializable inAbstractBinGkey);
}
