/*
 * Builds a work instruction update request from a set of field changes and sends it to the XPS
 * server through its own XpsBentoConnection. The new position is always written as a host slot
 * name. The definite-move flag, carriage slot and door direction are added only when their fields
 * appear in the changes. The node is written into a message and sent with the thread's yard, then
 * the reply's result integer is read back and a non-zero value is logged.
 */
package com.talbero.inventory.business.bento;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.bento.IEcBentoHelper;
import com.talbero.argo.business.model.AbstractCntrStack;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.IOException;
import java.util.Objects;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Creates a WI pos update request bento and sends to XPS server
 */
public class XpsWiPosUpdater {

  protected static final String WI_UPDATE_REQUEST = "Work Instruction Update Request";
  private static final Logger LOGGER = Logger.getLogger(XpsWiPosUpdater.class);
  private final long _wiPkey;
  private final FieldChanges _wiFieldChanges;
  private final EquipBasicLengthEnum _cntrBasicLength;
  private final XpsBentoConnection _xpsBentoConnection;

  public XpsWiPosUpdater(long inWiPkey, @NotNull FieldChanges inFieldChanges, EquipBasicLengthEnum inCntrBasicLength) {
    _cntrBasicLength = inCntrBasicLength;
    _wiPkey = inWiPkey;
    _wiFieldChanges = inFieldChanges;
    _xpsBentoConnection = new XpsBentoConnection();
  }

  public void sendUpdate() throws BizViolation, IOException {
    sendMessage(buildBentoNode());
  }


  protected BentoNode buildBentoNode() {
    BentoNode rootNode = new BentoNode(WI_UPDATE_REQUEST);
    rootNode.addLong("wiPkey", _wiPkey);
    // This reads the position change without a hasFieldChange check, so the changes must contain
    // WI_POSITION with a LocPosition new value.
    rootNode.addString("wiToPos", calcHostPosSlot((LocPosition) _wiFieldChanges.getFieldChange(MovesField.WI_POSITION).getNewValue()));

    addBoolean(rootNode, MovesField.WI_IS_DEFINITE_MOVE, "wiIsDefinite", o -> (Boolean) o);

    // A null carriage slot is sent as an empty string, provided the field is present in the
    // changes.
    addString(rootNode, MovesField.POS_SLOT_ON_CARRIAGE, "wiPosOnCarriage", o -> Objects.toString(o,""));

    addString(rootNode, MovesField.WI_DOOR_DIRECTION, "wiDoorDirection", o -> ((DoorDirectionEnum) o).getKey());

    return rootNode;
  }

  /**
   * Only yard container stacks get a name built from bin and tier. A position with no bin, outside
   * the yard or in another bin type keeps its own slot as is.
   */
  protected String calcHostPosSlot(LocPosition inNewPos) {
    String hostNameSlot;
    AbstractBin newBin = inNewPos.getPosBin();
    if (newBin == null || LocTypeEnum.YARD != inNewPos.getPosLocType() || !AbstractBin.isBinInstanceOf(newBin, AbstractCntrStack.class)) {
     hostNameSlot = inNewPos.getPosSlot();
    } else {
      // Yard container stack: build the host slot name from the bin name for the container length and the tier name
      String hostNameBin = _cntrBasicLength == EquipBasicLengthEnum.BASIC40 ? newBin.getAbnNameAlt() : newBin.getAbnName();
      String hostNameTier = newBin.getTierName(inNewPos.getPosTier());
      String tierDelim = ".";
      hostNameSlot = hostNameBin + "." + hostNameTier;
    }

    return hostNameSlot;
  }

  /**
   * The attribute is written only when the metafield is in the changes, and the converter receives
   * that change's new value.
   */
  protected void addString(BentoNode inRootNode, MetafieldId inMetafieldId, String inBentoAttribute, Function<Object, String> inFunction) {
    if (_wiFieldChanges.hasFieldChange(inMetafieldId)) {
      inRootNode.addString(inBentoAttribute, inFunction.apply(_wiFieldChanges.getFieldChange(inMetafieldId).getNewValue()));
    }
  }

  protected void addBoolean(BentoNode inRootNode, MetafieldId inMetafieldId, String inBentoAttribute, Function<Object, Boolean> inFunction) {
    if (_wiFieldChanges.hasFieldChange(inMetafieldId)) {
      inRootNode.addBoolean(inBentoAttribute, inFunction.apply(_wiFieldChanges.getFieldChange(inMetafieldId).getNewValue()));
    }
  }

  protected void sendMessage(BentoNode inUpdateBento) throws BizViolation, IOException {

    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace("Sending WI pos update Bento message: " + inUpdateBento);
    }
    // sendBento throws a BizViolation on a timeout, an IO error or a collected TPC error, so only
    // a received reply reaches the result check.
    Message msg = new Message(20021);
    inUpdateBento.writeToStream(msg);

    Message reply = _xpsBentoConnection.sendBento(msg, ContextHelper.getThreadYard());

    BentoNode responseNode = getBentoHelper().extractBentoFromMessage(reply);
    final int xpsResult = responseNode.getInteger("result");
    if (0 != xpsResult) {
      LOGGER.error("XPS returned failure = " + xpsResult);
      // A failure result is only logged, no exception is thrown
    }
  }

  /**
   * The helper is fetched from the bean registry on every call, not cached.
   */
  protected IEcBentoHelper getBentoHelper() {
    return (IEcBentoHelper) Roastery.getBean("ecBentoHelper");
  }

}
