package com.talbero.argo.business.atoms;

import com.talbero.argo.business.api.IEventType;
import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EventEnum atom, real constants keyed by their names. */
public class EventEnum extends AtomizedEnum implements IEventType {

  public static final EventEnum UNIT_LOAD = new EventEnum("UNIT_LOAD", "atom.EventEnum.UNIT_LOAD.description", "atom.EventEnum.UNIT_LOAD.code", "", "", "");
  public static final EventEnum UNIT_DISCH = new EventEnum("UNIT_DISCH", "atom.EventEnum.UNIT_DISCH.description", "atom.EventEnum.UNIT_DISCH.code", "", "", "");
  public static final EventEnum UNIT_STRIP = new EventEnum("UNIT_STRIP", "atom.EventEnum.UNIT_STRIP.description", "atom.EventEnum.UNIT_STRIP.code", "", "", "");
  public static final EventEnum UNIT_TRANSLOAD = new EventEnum("UNIT_TRANSLOAD", "atom.EventEnum.UNIT_TRANSLOAD.description", "atom.EventEnum.UNIT_TRANSLOAD.code", "", "", "");
  public static final EventEnum UNIT_STUFF = new EventEnum("UNIT_STUFF", "atom.EventEnum.UNIT_STUFF.description", "atom.EventEnum.UNIT_STUFF.code", "", "", "");
  public static final EventEnum UNIT_RAMP = new EventEnum("UNIT_RAMP", "atom.EventEnum.UNIT_RAMP.description", "atom.EventEnum.UNIT_RAMP.code", "", "", "");
  public static final EventEnum UNIT_DERAMP = new EventEnum("UNIT_DERAMP", "atom.EventEnum.UNIT_DERAMP.description", "atom.EventEnum.UNIT_DERAMP.code", "", "", "");
  public static final EventEnum UNIT_RECEIVE = new EventEnum("UNIT_RECEIVE", "atom.EventEnum.UNIT_RECEIVE.description", "atom.EventEnum.UNIT_RECEIVE.code", "", "", "");
  public static final EventEnum UNIT_DELIVER = new EventEnum("UNIT_DELIVER", "atom.EventEnum.UNIT_DELIVER.description", "atom.EventEnum.UNIT_DELIVER.code", "", "", "");
  public static final EventEnum UNIT_YARD_MOVE = new EventEnum("UNIT_YARD_MOVE", "atom.EventEnum.UNIT_YARD_MOVE.description", "atom.EventEnum.UNIT_YARD_MOVE.code", "", "", "");
  public static final EventEnum UNIT_RECTIFY = new EventEnum("UNIT_RECTIFY", "atom.EventEnum.UNIT_RECTIFY.description", "atom.EventEnum.UNIT_RECTIFY.code", "", "", "");
  public static final EventEnum UNIT_VGM_ASSIGNED = new EventEnum("UNIT_VGM_ASSIGNED", "atom.EventEnum.UNIT_VGM_ASSIGNED.description", "atom.EventEnum.UNIT_VGM_ASSIGNED.code", "", "", "");
  public static final EventEnum UNIT_PROPERTY_UPDATE = new EventEnum("UNIT_PROPERTY_UPDATE", "atom.EventEnum.UNIT_PROPERTY_UPDATE.description", "atom.EventEnum.UNIT_PROPERTY_UPDATE.code", "", "", "");
  public static final EventEnum UNIT_VGM_UPDATED = new EventEnum("UNIT_VGM_UPDATED", "atom.EventEnum.UNIT_VGM_UPDATED.description", "atom.EventEnum.UNIT_VGM_UPDATED.code", "", "", "");
  public static final EventEnum UNIT_VGM_CANCEL = new EventEnum("UNIT_VGM_CANCEL", "atom.EventEnum.UNIT_VGM_CANCEL.description", "atom.EventEnum.UNIT_VGM_CANCEL.code", "", "", "");
  public static final EventEnum UNIT_PIN_ASSIGNED = new EventEnum("UNIT_PIN_ASSIGNED", "atom.EventEnum.UNIT_PIN_ASSIGNED.description", "atom.EventEnum.UNIT_PIN_ASSIGNED.code", "", "", "");
  public static final EventEnum UNIT_SHIFT_ON_CARRIER = new EventEnum("UNIT_SHIFT_ON_CARRIER", "atom.EventEnum.UNIT_SHIFT_ON_CARRIER.description", "atom.EventEnum.UNIT_SHIFT_ON_CARRIER.code", "", "", "");
  public static final EventEnum UPDATE_DELIVERY_RQMNTS = new EventEnum("UPDATE_DELIVERY_RQMNTS", "atom.EventEnum.UPDATE_DELIVERY_RQMNTS.description", "atom.EventEnum.UPDATE_DELIVERY_RQMNTS.code", "", "", "");
  public static final EventEnum UNIT_REEXPORT = new EventEnum("UNIT_REEXPORT", "atom.EventEnum.UNIT_REEXPORT.description", "atom.EventEnum.UNIT_REEXPORT.code", "", "", "");
  public static final EventEnum UNIT_EVENT_PROPERTY_UPDATE = new EventEnum("UNIT_EVENT_PROPERTY_UPDATE", "atom.EventEnum.UNIT_EVENT_PROPERTY_UPDATE.description", "atom.EventEnum.UNIT_EVENT_PROPERTY_UPDATE.code", "", "", "");
  public static final EventEnum UNIT_TRANSLOAD_STRIP = new EventEnum("UNIT_TRANSLOAD_STRIP", "atom.EventEnum.UNIT_TRANSLOAD_STRIP.description", "atom.EventEnum.UNIT_TRANSLOAD_STRIP.code", "", "", "");
  public static final EventEnum UNIT_CREATE = new EventEnum("UNIT_CREATE", "atom.EventEnum.UNIT_CREATE.description", "atom.EventEnum.UNIT_CREATE.code", "", "", "");
  public static final EventEnum UNIT_TRANSLOAD_TO_EMPTY = new EventEnum("UNIT_TRANSLOAD_TO_EMPTY", "atom.EventEnum.UNIT_TRANSLOAD_TO_EMPTY.description", "atom.EventEnum.UNIT_TRANSLOAD_TO_EMPTY.code", "", "", "");
  public static final EventEnum UNIT_TRANSLOAD_TO_FULL = new EventEnum("UNIT_TRANSLOAD_TO_FULL", "atom.EventEnum.UNIT_TRANSLOAD_TO_FULL.description", "atom.EventEnum.UNIT_TRANSLOAD_TO_FULL.code", "", "", "");
  public static final EventEnum UNIT_TRANSLOAD_STUFF = new EventEnum("UNIT_TRANSLOAD_STUFF", "atom.EventEnum.UNIT_TRANSLOAD_STUFF.description", "atom.EventEnum.UNIT_TRANSLOAD_STUFF.code", "", "", "");
  public static final EventEnum UNIT_ONHIRE = new EventEnum("UNIT_ONHIRE", "atom.EventEnum.UNIT_ONHIRE.description", "atom.EventEnum.UNIT_ONHIRE.code", "", "", "");
  public static final EventEnum UNIT_REROUTE = new EventEnum("UNIT_REROUTE", "atom.EventEnum.UNIT_REROUTE.description", "atom.EventEnum.UNIT_REROUTE.code", "", "", "");
  public static final EventEnum UNIT_POWER_CONNECT = new EventEnum("UNIT_POWER_CONNECT", "atom.EventEnum.UNIT_POWER_CONNECT.description", "atom.EventEnum.UNIT_POWER_CONNECT.code", "", "", "");
  public static final EventEnum UNIT_SNX_UPDATE = new EventEnum("UNIT_SNX_UPDATE", "atom.EventEnum.UNIT_SNX_UPDATE.description", "atom.EventEnum.UNIT_SNX_UPDATE.code", "", "", "");
  public static final EventEnum UNIT_SNX_UPDATE_REJECTED = new EventEnum("UNIT_SNX_UPDATE_REJECTED", "atom.EventEnum.UNIT_SNX_UPDATE_REJECTED.description", "atom.EventEnum.UNIT_SNX_UPDATE_REJECTED.code", "", "", "");
  public static final EventEnum UNIT_IFT_OUT = new EventEnum("UNIT_IFT_OUT", "atom.EventEnum.UNIT_IFT_OUT.description", "atom.EventEnum.UNIT_IFT_OUT.code", "", "", "");
  public static final EventEnum UNIT_IFT_IN = new EventEnum("UNIT_IFT_IN", "atom.EventEnum.UNIT_IFT_IN.description", "atom.EventEnum.UNIT_IFT_IN.code", "", "", "");
  public static final EventEnum UNIT_CANCEL_PREADVISE = new EventEnum("UNIT_CANCEL_PREADVISE", "atom.EventEnum.UNIT_CANCEL_PREADVISE.description", "atom.EventEnum.UNIT_CANCEL_PREADVISE.code", "", "", "");
  public static final EventEnum UNIT_OUT_RAIL = new EventEnum("UNIT_OUT_RAIL", "atom.EventEnum.UNIT_OUT_RAIL.description", "atom.EventEnum.UNIT_OUT_RAIL.code", "", "", "");
  public static final EventEnum UNIT_BUNDLE = new EventEnum("UNIT_BUNDLE", "atom.EventEnum.UNIT_BUNDLE.description", "atom.EventEnum.UNIT_BUNDLE.code", "", "", "");
  public static final EventEnum UNIT_PREADVISE = new EventEnum("UNIT_PREADVISE", "atom.EventEnum.UNIT_PREADVISE.description", "atom.EventEnum.UNIT_PREADVISE.code", "", "", "");
  public static final EventEnum UNIT_MERGE = new EventEnum("UNIT_MERGE", "atom.EventEnum.UNIT_MERGE.description", "atom.EventEnum.UNIT_MERGE.code", "", "", "");
  public static final EventEnum UNIT_HAZARDS_INSERT = new EventEnum("UNIT_HAZARDS_INSERT", "atom.EventEnum.UNIT_HAZARDS_INSERT.description", "atom.EventEnum.UNIT_HAZARDS_INSERT.code", "", "", "");
  public static final EventEnum UNIT_HAZARDS_UPDATE = new EventEnum("UNIT_HAZARDS_UPDATE", "atom.EventEnum.UNIT_HAZARDS_UPDATE.description", "atom.EventEnum.UNIT_HAZARDS_UPDATE.code", "", "", "");
  public static final EventEnum UNIT_ACTIVATE = new EventEnum("UNIT_ACTIVATE", "atom.EventEnum.UNIT_ACTIVATE.description", "atom.EventEnum.UNIT_ACTIVATE.code", "", "", "");
  public static final EventEnum UNIT_IN_GATE = new EventEnum("UNIT_IN_GATE", "atom.EventEnum.UNIT_IN_GATE.description", "atom.EventEnum.UNIT_IN_GATE.code", "", "", "");
  public static final EventEnum UNIT_OUT_GATE = new EventEnum("UNIT_OUT_GATE", "atom.EventEnum.UNIT_OUT_GATE.description", "atom.EventEnum.UNIT_OUT_GATE.code", "", "", "");
  public static final EventEnum UNIT_SEAL = new EventEnum("UNIT_SEAL", "atom.EventEnum.UNIT_SEAL.description", "atom.EventEnum.UNIT_SEAL.code", "", "", "");
  public static final EventEnum UNIT_WANTS_POWER_YES = new EventEnum("UNIT_WANTS_POWER_YES", "atom.EventEnum.UNIT_WANTS_POWER_YES.description", "atom.EventEnum.UNIT_WANTS_POWER_YES.code", "", "", "");
  public static final EventEnum UNIT_CHECKDIGIT = new EventEnum("UNIT_CHECKDIGIT", "atom.EventEnum.UNIT_CHECKDIGIT.description", "atom.EventEnum.UNIT_CHECKDIGIT.code", "", "", "");
  public static final EventEnum UNIT_DOCUMENT_CREATE = new EventEnum("UNIT_DOCUMENT_CREATE", "atom.EventEnum.UNIT_DOCUMENT_CREATE.description", "atom.EventEnum.UNIT_DOCUMENT_CREATE.code", "", "", "");
  public static final EventEnum UNIT_DOCUMENT_UPDATE = new EventEnum("UNIT_DOCUMENT_UPDATE", "atom.EventEnum.UNIT_DOCUMENT_UPDATE.description", "atom.EventEnum.UNIT_DOCUMENT_UPDATE.code", "", "", "");
  public static final EventEnum UNIT_DOCUMENT_DELETE = new EventEnum("UNIT_DOCUMENT_DELETE", "atom.EventEnum.UNIT_DOCUMENT_DELETE.description", "atom.EventEnum.UNIT_DOCUMENT_DELETE.code", "", "", "");
  public static final EventEnum UNIT_MOUNT = new EventEnum("UNIT_MOUNT", "atom.EventEnum.UNIT_MOUNT.description", "atom.EventEnum.UNIT_MOUNT.code", "", "", "");
  public static final EventEnum UNIT_BUNDLE_ADD = new EventEnum("UNIT_BUNDLE_ADD", "atom.EventEnum.UNIT_BUNDLE_ADD.description", "atom.EventEnum.UNIT_BUNDLE_ADD.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_MOUNT = new EventEnum("UNIT_CARRIAGE_MOUNT", "atom.EventEnum.UNIT_CARRIAGE_MOUNT.description", "atom.EventEnum.UNIT_CARRIAGE_MOUNT.code", "", "", "");
  public static final EventEnum UNIT_CHS_ACCESSORY_MOUNT = new EventEnum("UNIT_CHS_ACCESSORY_MOUNT", "atom.EventEnum.UNIT_CHS_ACCESSORY_MOUNT.description", "atom.EventEnum.UNIT_CHS_ACCESSORY_MOUNT.code", "", "", "");
  public static final EventEnum UNIT_CTR_ACCESSORY_MOUNT = new EventEnum("UNIT_CTR_ACCESSORY_MOUNT", "atom.EventEnum.UNIT_CTR_ACCESSORY_MOUNT.description", "atom.EventEnum.UNIT_CTR_ACCESSORY_MOUNT.code", "", "", "");
  public static final EventEnum UNIT_BUNDLE_PAYLOAD_ADD = new EventEnum("UNIT_BUNDLE_PAYLOAD_ADD", "atom.EventEnum.UNIT_BUNDLE_PAYLOAD_ADD.description", "atom.EventEnum.UNIT_BUNDLE_PAYLOAD_ADD.code", "", "", "");
  public static final EventEnum UNIT_YARD_SHIFT = new EventEnum("UNIT_YARD_SHIFT", "atom.EventEnum.UNIT_YARD_SHIFT.description", "atom.EventEnum.UNIT_YARD_SHIFT.code", "", "", "");
  public static final EventEnum UNIT_BUNDLE_PAYLOAD_SWIPE = new EventEnum("UNIT_BUNDLE_PAYLOAD_SWIPE", "atom.EventEnum.UNIT_BUNDLE_PAYLOAD_SWIPE.description", "atom.EventEnum.UNIT_BUNDLE_PAYLOAD_SWIPE.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_DISMOUNT = new EventEnum("UNIT_CARRIAGE_DISMOUNT", "atom.EventEnum.UNIT_CARRIAGE_DISMOUNT.description", "atom.EventEnum.UNIT_CARRIAGE_DISMOUNT.code", "", "", "");
  public static final EventEnum UNIT_CTR_ACCESSORY_DISMOUNT = new EventEnum("UNIT_CTR_ACCESSORY_DISMOUNT", "atom.EventEnum.UNIT_CTR_ACCESSORY_DISMOUNT.description", "atom.EventEnum.UNIT_CTR_ACCESSORY_DISMOUNT.code", "", "", "");
  public static final EventEnum UNIT_DISMOUNT = new EventEnum("UNIT_DISMOUNT", "atom.EventEnum.UNIT_DISMOUNT.description", "atom.EventEnum.UNIT_DISMOUNT.code", "", "", "");
  public static final EventEnum UNIT_SWIPE = new EventEnum("UNIT_SWIPE", "atom.EventEnum.UNIT_SWIPE.description", "atom.EventEnum.UNIT_SWIPE.code", "", "", "");
  public static final EventEnum UNIT_UNBUNDLE = new EventEnum("UNIT_UNBUNDLE", "atom.EventEnum.UNIT_UNBUNDLE.description", "atom.EventEnum.UNIT_UNBUNDLE.code", "", "", "");
  public static final EventEnum UNIT_DISCHLIST_EDI_CREATED = new EventEnum("UNIT_DISCHLIST_EDI_CREATED", "atom.EventEnum.UNIT_DISCHLIST_EDI_CREATED.description", "atom.EventEnum.UNIT_DISCHLIST_EDI_CREATED.code", "", "", "");
  public static final EventEnum UNIT_DISCHLIST_EDI_UPDATED = new EventEnum("UNIT_DISCHLIST_EDI_UPDATED", "atom.EventEnum.UNIT_DISCHLIST_EDI_UPDATED.description", "atom.EventEnum.UNIT_DISCHLIST_EDI_UPDATED.code", "", "", "");
  public static final EventEnum REPLACE_STOWPLAN = new EventEnum("REPLACE_STOWPLAN", "atom.EventEnum.REPLACE_STOWPLAN.description", "atom.EventEnum.REPLACE_STOWPLAN.code", "", "", "");
  public static final EventEnum UNIT_OVERDIMENSIONS_UPDATE = new EventEnum("UNIT_OVERDIMENSIONS_UPDATE", "atom.EventEnum.UNIT_OVERDIMENSIONS_UPDATE.description", "atom.EventEnum.UNIT_OVERDIMENSIONS_UPDATE.code", "", "", "");
  public static final EventEnum UNIT_RESERVE = new EventEnum("UNIT_RESERVE", "atom.EventEnum.UNIT_RESERVE.description", "atom.EventEnum.UNIT_RESERVE.code", "", "", "");
  public static final EventEnum UNIT_IGNORED_EDI = new EventEnum("UNIT_IGNORED_EDI", "atom.EventEnum.UNIT_IGNORED_EDI.description", "atom.EventEnum.UNIT_IGNORED_EDI.code", "", "", "");
  public static final EventEnum UNIT_VERMAS_EDI_UPDATED = new EventEnum("UNIT_VERMAS_EDI_UPDATED", "atom.EventEnum.UNIT_VERMAS_EDI_UPDATED.description", "atom.EventEnum.UNIT_VERMAS_EDI_UPDATED.code", "", "", "");
  public static final EventEnum UNIT_VERMAS_EDI_CREATED = new EventEnum("UNIT_VERMAS_EDI_CREATED", "atom.EventEnum.UNIT_VERMAS_EDI_CREATED.description", "atom.EventEnum.UNIT_VERMAS_EDI_CREATED.code", "", "", "");
  public static final EventEnum UNIT_VERMAS_EDI_CANCEL = new EventEnum("UNIT_VERMAS_EDI_CANCEL", "atom.EventEnum.UNIT_VERMAS_EDI_CANCEL.description", "atom.EventEnum.UNIT_VERMAS_EDI_CANCEL.code", "", "", "");
  public static final EventEnum UNIT_VERMAS_EDI_REPLACE = new EventEnum("UNIT_VERMAS_EDI_REPLACE", "atom.EventEnum.UNIT_VERMAS_EDI_REPLACE.description", "atom.EventEnum.UNIT_VERMAS_EDI_REPLACE.code", "", "", "");
  public static final EventEnum UNIT_BRING_BACK_INTO_YARD = new EventEnum("UNIT_BRING_BACK_INTO_YARD", "atom.EventEnum.UNIT_BRING_BACK_INTO_YARD.description", "atom.EventEnum.UNIT_BRING_BACK_INTO_YARD.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_BRING_BACK_INTO_YARD = new EventEnum("UNIT_CARRIAGE_BRING_BACK_INTO_YARD", "atom.EventEnum.UNIT_CARRIAGE_BRING_BACK_INTO_YARD.description", "atom.EventEnum.UNIT_CARRIAGE_BRING_BACK_INTO_YARD.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_BRING_BACK_INTO_YARD = new EventEnum("UNIT_PAYLOAD_BRING_BACK_INTO_YARD", "atom.EventEnum.UNIT_PAYLOAD_BRING_BACK_INTO_YARD.description", "atom.EventEnum.UNIT_PAYLOAD_BRING_BACK_INTO_YARD.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_BRING_BACK_INTO_YARD = new EventEnum("UNIT_ACCESSORY_BRING_BACK_INTO_YARD", "atom.EventEnum.UNIT_ACCESSORY_BRING_BACK_INTO_YARD.description", "atom.EventEnum.UNIT_ACCESSORY_BRING_BACK_INTO_YARD.code", "", "", "");
  public static final EventEnum UNIT_BRING_TO_COMMUNITY = new EventEnum("UNIT_BRING_TO_COMMUNITY", "atom.EventEnum.UNIT_BRING_TO_COMMUNITY.description", "atom.EventEnum.UNIT_BRING_TO_COMMUNITY.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_BRING_TO_COMMUNITY = new EventEnum("UNIT_CARRIAGE_BRING_TO_COMMUNITY", "atom.EventEnum.UNIT_CARRIAGE_BRING_TO_COMMUNITY.description", "atom.EventEnum.UNIT_CARRIAGE_BRING_TO_COMMUNITY.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_BRING_TO_COMMUNITY = new EventEnum("UNIT_PAYLOAD_BRING_TO_COMMUNITY", "atom.EventEnum.UNIT_PAYLOAD_BRING_TO_COMMUNITY.description", "atom.EventEnum.UNIT_PAYLOAD_BRING_TO_COMMUNITY.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_BRING_TO_COMMUNITY = new EventEnum("UNIT_ACCESSORY_BRING_TO_COMMUNITY", "atom.EventEnum.UNIT_ACCESSORY_BRING_TO_COMMUNITY.description", "atom.EventEnum.UNIT_ACCESSORY_BRING_TO_COMMUNITY.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_DELIVER = new EventEnum("UNIT_CARRIAGE_DELIVER", "atom.EventEnum.UNIT_CARRIAGE_DELIVER.description", "atom.EventEnum.UNIT_CARRIAGE_DELIVER.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_DELIVER = new EventEnum("UNIT_PAYLOAD_DELIVER", "atom.EventEnum.UNIT_PAYLOAD_DELIVER.description", "atom.EventEnum.UNIT_PAYLOAD_DELIVER.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_DELIVER = new EventEnum("UNIT_ACCESSORY_DELIVER", "atom.EventEnum.UNIT_ACCESSORY_DELIVER.description", "atom.EventEnum.UNIT_ACCESSORY_DELIVER.code", "", "", "");
  public static final EventEnum UNIT_DELIVER_REJECTED = new EventEnum("UNIT_DELIVER_REJECTED", "atom.EventEnum.UNIT_DELIVER_REJECTED.description", "atom.EventEnum.UNIT_DELIVER_REJECTED.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_DELIVER_REJECTED = new EventEnum("UNIT_CARRIAGE_DELIVER_REJECTED", "atom.EventEnum.UNIT_CARRIAGE_DELIVER_REJECTED.description", "atom.EventEnum.UNIT_CARRIAGE_DELIVER_REJECTED.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_DELIVER_REJECTED = new EventEnum("UNIT_PAYLOAD_DELIVER_REJECTED", "atom.EventEnum.UNIT_PAYLOAD_DELIVER_REJECTED.description", "atom.EventEnum.UNIT_PAYLOAD_DELIVER_REJECTED.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_DELIVER_REJECTED = new EventEnum("UNIT_ACCESSORY_DELIVER_REJECTED", "atom.EventEnum.UNIT_ACCESSORY_DELIVER_REJECTED.description", "atom.EventEnum.UNIT_ACCESSORY_DELIVER_REJECTED.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_DERAMP = new EventEnum("UNIT_PAYLOAD_DERAMP", "atom.EventEnum.UNIT_PAYLOAD_DERAMP.description", "atom.EventEnum.UNIT_PAYLOAD_DERAMP.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_DERAMP = new EventEnum("UNIT_ACCESSORY_DERAMP", "atom.EventEnum.UNIT_ACCESSORY_DERAMP.description", "atom.EventEnum.UNIT_ACCESSORY_DERAMP.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_DISCH = new EventEnum("UNIT_PAYLOAD_DISCH", "atom.EventEnum.UNIT_PAYLOAD_DISCH.description", "atom.EventEnum.UNIT_PAYLOAD_DISCH.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_DISCH = new EventEnum("UNIT_ACCESSORY_DISCH", "atom.EventEnum.UNIT_ACCESSORY_DISCH.description", "atom.EventEnum.UNIT_ACCESSORY_DISCH.code", "", "", "");
  public static final EventEnum UNIT_DRAY_IN = new EventEnum("UNIT_DRAY_IN", "atom.EventEnum.UNIT_DRAY_IN.description", "atom.EventEnum.UNIT_DRAY_IN.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_DRAY_IN = new EventEnum("UNIT_CARRIAGE_DRAY_IN", "atom.EventEnum.UNIT_CARRIAGE_DRAY_IN.description", "atom.EventEnum.UNIT_CARRIAGE_DRAY_IN.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_DRAY_IN = new EventEnum("UNIT_PAYLOAD_DRAY_IN", "atom.EventEnum.UNIT_PAYLOAD_DRAY_IN.description", "atom.EventEnum.UNIT_PAYLOAD_DRAY_IN.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_DRAY_IN = new EventEnum("UNIT_ACCESSORY_DRAY_IN", "atom.EventEnum.UNIT_ACCESSORY_DRAY_IN.description", "atom.EventEnum.UNIT_ACCESSORY_DRAY_IN.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_IFT_IN = new EventEnum("UNIT_CARRIAGE_IFT_IN", "atom.EventEnum.UNIT_CARRIAGE_IFT_IN.description", "atom.EventEnum.UNIT_CARRIAGE_IFT_IN.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_IFT_IN = new EventEnum("UNIT_PAYLOAD_IFT_IN", "atom.EventEnum.UNIT_PAYLOAD_IFT_IN.description", "atom.EventEnum.UNIT_PAYLOAD_IFT_IN.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_IFT_IN = new EventEnum("UNIT_ACCESSORY_IFT_IN", "atom.EventEnum.UNIT_ACCESSORY_IFT_IN.description", "atom.EventEnum.UNIT_ACCESSORY_IFT_IN.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_IFT_OUT = new EventEnum("UNIT_CARRIAGE_IFT_OUT", "atom.EventEnum.UNIT_CARRIAGE_IFT_OUT.description", "atom.EventEnum.UNIT_CARRIAGE_IFT_OUT.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_IFT_OUT = new EventEnum("UNIT_PAYLOAD_IFT_OUT", "atom.EventEnum.UNIT_PAYLOAD_IFT_OUT.description", "atom.EventEnum.UNIT_PAYLOAD_IFT_OUT.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_IFT_OUT = new EventEnum("UNIT_ACCESSORY_IFT_OUT", "atom.EventEnum.UNIT_ACCESSORY_IFT_OUT.description", "atom.EventEnum.UNIT_ACCESSORY_IFT_OUT.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_IN_GATE = new EventEnum("UNIT_CARRIAGE_IN_GATE", "atom.EventEnum.UNIT_CARRIAGE_IN_GATE.description", "atom.EventEnum.UNIT_CARRIAGE_IN_GATE.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_IN_GATE = new EventEnum("UNIT_PAYLOAD_IN_GATE", "atom.EventEnum.UNIT_PAYLOAD_IN_GATE.description", "atom.EventEnum.UNIT_PAYLOAD_IN_GATE.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_IN_GATE = new EventEnum("UNIT_ACCESSORY_IN_GATE", "atom.EventEnum.UNIT_ACCESSORY_IN_GATE.description", "atom.EventEnum.UNIT_ACCESSORY_IN_GATE.code", "", "", "");
  public static final EventEnum UNIT_IN_RAIL = new EventEnum("UNIT_IN_RAIL", "atom.EventEnum.UNIT_IN_RAIL.description", "atom.EventEnum.UNIT_IN_RAIL.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_IN_RAIL = new EventEnum("UNIT_PAYLOAD_IN_RAIL", "atom.EventEnum.UNIT_PAYLOAD_IN_RAIL.description", "atom.EventEnum.UNIT_PAYLOAD_IN_RAIL.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_IN_RAIL = new EventEnum("UNIT_ACCESSORY_IN_RAIL", "atom.EventEnum.UNIT_ACCESSORY_IN_RAIL.description", "atom.EventEnum.UNIT_ACCESSORY_IN_RAIL.code", "", "", "");
  public static final EventEnum UNIT_IN_VESSEL = new EventEnum("UNIT_IN_VESSEL", "atom.EventEnum.UNIT_IN_VESSEL.description", "atom.EventEnum.UNIT_IN_VESSEL.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_IN_VESSEL = new EventEnum("UNIT_PAYLOAD_IN_VESSEL", "atom.EventEnum.UNIT_PAYLOAD_IN_VESSEL.description", "atom.EventEnum.UNIT_PAYLOAD_IN_VESSEL.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_IN_VESSEL = new EventEnum("UNIT_ACCESSORY_IN_VESSEL", "atom.EventEnum.UNIT_ACCESSORY_IN_VESSEL.description", "atom.EventEnum.UNIT_ACCESSORY_IN_VESSEL.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_LOAD = new EventEnum("UNIT_PAYLOAD_LOAD", "atom.EventEnum.UNIT_PAYLOAD_LOAD.description", "atom.EventEnum.UNIT_PAYLOAD_LOAD.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_OUT_GATE = new EventEnum("UNIT_CARRIAGE_OUT_GATE", "atom.EventEnum.UNIT_CARRIAGE_OUT_GATE.description", "atom.EventEnum.UNIT_CARRIAGE_OUT_GATE.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_OUT_GATE = new EventEnum("UNIT_PAYLOAD_OUT_GATE", "atom.EventEnum.UNIT_PAYLOAD_OUT_GATE.description", "atom.EventEnum.UNIT_PAYLOAD_OUT_GATE.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_OUT_GATE = new EventEnum("UNIT_ACCESSORY_OUT_GATE", "atom.EventEnum.UNIT_ACCESSORY_OUT_GATE.description", "atom.EventEnum.UNIT_ACCESSORY_OUT_GATE.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_OUT_RAIL = new EventEnum("UNIT_PAYLOAD_OUT_RAIL", "atom.EventEnum.UNIT_PAYLOAD_OUT_RAIL.description", "atom.EventEnum.UNIT_PAYLOAD_OUT_RAIL.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_OUT_RAIL = new EventEnum("UNIT_ACCESSORY_OUT_RAIL", "atom.EventEnum.UNIT_ACCESSORY_OUT_RAIL.description", "atom.EventEnum.UNIT_ACCESSORY_OUT_RAIL.code", "", "", "");
  public static final EventEnum UNIT_OUT_VESSEL = new EventEnum("UNIT_OUT_VESSEL", "atom.EventEnum.UNIT_OUT_VESSEL.description", "atom.EventEnum.UNIT_OUT_VESSEL.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_OUT_VESSEL = new EventEnum("UNIT_PAYLOAD_OUT_VESSEL", "atom.EventEnum.UNIT_PAYLOAD_OUT_VESSEL.description", "atom.EventEnum.UNIT_PAYLOAD_OUT_VESSEL.code", "", "", "");
  public static final EventEnum UNIT_POSITION_CORRECTION = new EventEnum("UNIT_POSITION_CORRECTION", "atom.EventEnum.UNIT_POSITION_CORRECTION.description", "atom.EventEnum.UNIT_POSITION_CORRECTION.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_POSITION_CORRECTION = new EventEnum("UNIT_CARRIAGE_POSITION_CORRECTION", "atom.EventEnum.UNIT_CARRIAGE_POSITION_CORRECTION.description", "atom.EventEnum.UNIT_CARRIAGE_POSITION_CORRECTION.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_POSITION_CORRECTION = new EventEnum("UNIT_PAYLOAD_POSITION_CORRECTION", "atom.EventEnum.UNIT_PAYLOAD_POSITION_CORRECTION.description", "atom.EventEnum.UNIT_PAYLOAD_POSITION_CORRECTION.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_POSITION_CORRECTION = new EventEnum("UNIT_ACCESSORY_POSITION_CORRECTION", "atom.EventEnum.UNIT_ACCESSORY_POSITION_CORRECTION.description", "atom.EventEnum.UNIT_ACCESSORY_POSITION_CORRECTION.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_RAMP = new EventEnum("UNIT_PAYLOAD_RAMP", "atom.EventEnum.UNIT_PAYLOAD_RAMP.description", "atom.EventEnum.UNIT_PAYLOAD_RAMP.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_RAMP = new EventEnum("UNIT_ACCESSORY_RAMP", "atom.EventEnum.UNIT_ACCESSORY_RAMP.description", "atom.EventEnum.UNIT_ACCESSORY_RAMP.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_RECEIVE = new EventEnum("UNIT_CARRIAGE_RECEIVE", "atom.EventEnum.UNIT_CARRIAGE_RECEIVE.description", "atom.EventEnum.UNIT_CARRIAGE_RECEIVE.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_RECEIVE = new EventEnum("UNIT_PAYLOAD_RECEIVE", "atom.EventEnum.UNIT_PAYLOAD_RECEIVE.description", "atom.EventEnum.UNIT_PAYLOAD_RECEIVE.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_RECEIVE = new EventEnum("UNIT_ACCESSORY_RECEIVE", "atom.EventEnum.UNIT_ACCESSORY_RECEIVE.description", "atom.EventEnum.UNIT_ACCESSORY_RECEIVE.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_REROUTE = new EventEnum("UNIT_PAYLOAD_REROUTE", "atom.EventEnum.UNIT_PAYLOAD_REROUTE.description", "atom.EventEnum.UNIT_PAYLOAD_REROUTE.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_REROUTE = new EventEnum("UNIT_ACCESSORY_REROUTE", "atom.EventEnum.UNIT_ACCESSORY_REROUTE.description", "atom.EventEnum.UNIT_ACCESSORY_REROUTE.code", "", "", "");
  public static final EventEnum UNIT_RETURN_TO_INBOUND_CARRIER = new EventEnum("UNIT_RETURN_TO_INBOUND_CARRIER", "atom.EventEnum.UNIT_RETURN_TO_INBOUND_CARRIER.description", "atom.EventEnum.UNIT_RETURN_TO_INBOUND_CARRIER.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_RETURN_TO_INBOUND_CARRIER = new EventEnum("UNIT_PAYLOAD_RETURN_TO_INBOUND_CARRIER", "atom.EventEnum.UNIT_PAYLOAD_RETURN_TO_INBOUND_CARRIER.description", "atom.EventEnum.UNIT_PAYLOAD_RETURN_TO_INBOUND_CARRIER.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_RETURN_TO_INBOUND_CARRIER = new EventEnum("UNIT_ACCESSORY_RETURN_TO_INBOUND_CARRIER", "atom.EventEnum.UNIT_ACCESSORY_RETURN_TO_INBOUND_CARRIER.description", "atom.EventEnum.UNIT_ACCESSORY_RETURN_TO_INBOUND_CARRIER.code", "", "", "");
  public static final EventEnum UNIT_ROLL = new EventEnum("UNIT_ROLL", "atom.EventEnum.UNIT_ROLL.description", "atom.EventEnum.UNIT_ROLL.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_ROLL = new EventEnum("UNIT_PAYLOAD_ROLL", "atom.EventEnum.UNIT_PAYLOAD_ROLL.description", "atom.EventEnum.UNIT_PAYLOAD_ROLL.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_SHIFT_ON_CARRIER = new EventEnum("UNIT_PAYLOAD_SHIFT_ON_CARRIER", "atom.EventEnum.UNIT_PAYLOAD_SHIFT_ON_CARRIER.description", "atom.EventEnum.UNIT_PAYLOAD_SHIFT_ON_CARRIER.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_SHIFT_ON_CARRIER = new EventEnum("UNIT_ACCESSORY_SHIFT_ON_CARRIER", "atom.EventEnum.UNIT_ACCESSORY_SHIFT_ON_CARRIER.description", "atom.EventEnum.UNIT_ACCESSORY_SHIFT_ON_CARRIER.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_YARD_MOVE = new EventEnum("UNIT_CARRIAGE_YARD_MOVE", "atom.EventEnum.UNIT_CARRIAGE_YARD_MOVE.description", "atom.EventEnum.UNIT_CARRIAGE_YARD_MOVE.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_YARD_MOVE = new EventEnum("UNIT_PAYLOAD_YARD_MOVE", "atom.EventEnum.UNIT_PAYLOAD_YARD_MOVE.description", "atom.EventEnum.UNIT_PAYLOAD_YARD_MOVE.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_YARD_MOVE = new EventEnum("UNIT_ACCESSORY_YARD_MOVE", "atom.EventEnum.UNIT_ACCESSORY_YARD_MOVE.description", "atom.EventEnum.UNIT_ACCESSORY_YARD_MOVE.code", "", "", "");
  public static final EventEnum UNIT_CARRIAGE_YARD_SHIFT = new EventEnum("UNIT_CARRIAGE_YARD_SHIFT", "atom.EventEnum.UNIT_CARRIAGE_YARD_SHIFT.description", "atom.EventEnum.UNIT_CARRIAGE_YARD_SHIFT.code", "", "", "");
  public static final EventEnum UNIT_PAYLOAD_YARD_SHIFT = new EventEnum("UNIT_PAYLOAD_YARD_SHIFT", "atom.EventEnum.UNIT_PAYLOAD_YARD_SHIFT.description", "atom.EventEnum.UNIT_PAYLOAD_YARD_SHIFT.code", "", "", "");
  public static final EventEnum UNIT_ACCESSORY_YARD_SHIFT = new EventEnum("UNIT_ACCESSORY_YARD_SHIFT", "atom.EventEnum.UNIT_ACCESSORY_YARD_SHIFT.description", "atom.EventEnum.UNIT_ACCESSORY_YARD_SHIFT.code", "", "", "");
  public static final EventEnum UNIT_POWER_DISCONNECT = new EventEnum("UNIT_POWER_DISCONNECT", "atom.EventEnum.UNIT_POWER_DISCONNECT.description", "atom.EventEnum.UNIT_POWER_DISCONNECT.code", "", "", "");
  public static final EventEnum UNIT_ALARM = new EventEnum("UNIT_ALARM", "atom.EventEnum.UNIT_ALARM.description", "atom.EventEnum.UNIT_ALARM.code", "", "", "");
  public static final EventEnum UNIT_ENABLE_ROAD = new EventEnum("UNIT_ENABLE_ROAD", "atom.EventEnum.UNIT_ENABLE_ROAD.description", "atom.EventEnum.UNIT_ENABLE_ROAD.code", "", "", "");
  public static final EventEnum UNIT_ENABLE_RAIL = new EventEnum("UNIT_ENABLE_RAIL", "atom.EventEnum.UNIT_ENABLE_RAIL.description", "atom.EventEnum.UNIT_ENABLE_RAIL.code", "", "", "");
  public static final EventEnum UNIT_REEFER_FAULT = new EventEnum("UNIT_REEFER_FAULT", "atom.EventEnum.UNIT_REEFER_FAULT.description", "atom.EventEnum.UNIT_REEFER_FAULT.code", "", "", "");
  public static final EventEnum REEFER_SETTINGS_RECORDED = new EventEnum("REEFER_SETTINGS_RECORDED", "atom.EventEnum.REEFER_SETTINGS_RECORDED.description", "atom.EventEnum.REEFER_SETTINGS_RECORDED.code", "", "", "");
  public static final EventEnum UNIT_RENUMBER = new EventEnum("UNIT_RENUMBER", "atom.EventEnum.UNIT_RENUMBER.description", "atom.EventEnum.UNIT_RENUMBER.code", "", "", "");
  public static final EventEnum UNIT_MISIDENTIFIED = new EventEnum("UNIT_MISIDENTIFIED", "atom.EventEnum.UNIT_MISIDENTIFIED.description", "atom.EventEnum.UNIT_MISIDENTIFIED.code", "", "", "");
  public static final EventEnum UNIT_UNDO_LOAD = new EventEnum("UNIT_UNDO_LOAD", "atom.EventEnum.UNIT_UNDO_LOAD.description", "atom.EventEnum.UNIT_UNDO_LOAD.code", "", "", "");
  public static final EventEnum UNIT_DAMAGED = new EventEnum("UNIT_DAMAGED", "atom.EventEnum.UNIT_DAMAGED.description", "atom.EventEnum.UNIT_DAMAGED.code", "", "", "");
  public static final EventEnum UNIT_REPAIRED = new EventEnum("UNIT_REPAIRED", "atom.EventEnum.UNIT_REPAIRED.description", "atom.EventEnum.UNIT_REPAIRED.code", "", "", "");
  public static final EventEnum UNIT_DAMAGES_UPDATED = new EventEnum("UNIT_DAMAGES_UPDATED", "atom.EventEnum.UNIT_DAMAGES_UPDATED.description", "atom.EventEnum.UNIT_DAMAGES_UPDATED.code", "", "", "");
  public static final EventEnum UNIT_DAMAGES_DELETED = new EventEnum("UNIT_DAMAGES_DELETED", "atom.EventEnum.UNIT_DAMAGES_DELETED.description", "atom.EventEnum.UNIT_DAMAGES_DELETED.code", "", "", "");
  public static final EventEnum UNIT_TRUCKER_ASSIGNED = new EventEnum("UNIT_TRUCKER_ASSIGNED", "atom.EventEnum.UNIT_TRUCKER_ASSIGNED.description", "atom.EventEnum.UNIT_TRUCKER_ASSIGNED.code", "", "", "");
  public static final EventEnum UNIT_LOADLIST_EDI_CREATED = new EventEnum("UNIT_LOADLIST_EDI_CREATED", "atom.EventEnum.UNIT_LOADLIST_EDI_CREATED.description", "atom.EventEnum.UNIT_LOADLIST_EDI_CREATED.code", "", "", "");
  public static final EventEnum UNIT_LOADLIST_EDI_UPDATED = new EventEnum("UNIT_LOADLIST_EDI_UPDATED", "atom.EventEnum.UNIT_LOADLIST_EDI_UPDATED.description", "atom.EventEnum.UNIT_LOADLIST_EDI_UPDATED.code", "", "", "");
  public static final EventEnum UNIT_EQ_OWNER_OPERATOR_CHANGE = new EventEnum("UNIT_EQ_OWNER_OPERATOR_CHANGE", "atom.EventEnum.UNIT_EQ_OWNER_OPERATOR_CHANGE.description", "atom.EventEnum.UNIT_EQ_OWNER_OPERATOR_CHANGE.code", "", "", "");
  public static final EventEnum UNIT_OPERATOR_CHANGE = new EventEnum("UNIT_OPERATOR_CHANGE", "atom.EventEnum.UNIT_OPERATOR_CHANGE.description", "atom.EventEnum.UNIT_OPERATOR_CHANGE.code", "", "", "");
  public static final EventEnum PHASE_VV = new EventEnum("PHASE_VV", "atom.EventEnum.PHASE_VV.description", "atom.EventEnum.PHASE_VV.code", "", "", "");
  public static final EventEnum CHE_ORDER_ABORT = new EventEnum("CHE_ORDER_ABORT", "atom.EventEnum.CHE_ORDER_ABORT.description", "atom.EventEnum.CHE_ORDER_ABORT.code", "", "", "");
  public static final EventEnum CHE_ORDER_REJECTION = new EventEnum("CHE_ORDER_REJECTION", "atom.EventEnum.CHE_ORDER_REJECTION.description", "atom.EventEnum.CHE_ORDER_REJECTION.code", "", "", "");
  public static final EventEnum CHE_DISPATCH_ERROR = new EventEnum("CHE_DISPATCH_ERROR", "atom.EventEnum.CHE_DISPATCH_ERROR.description", "atom.EventEnum.CHE_DISPATCH_ERROR.code", "", "", "");
  public static final EventEnum CHE_SCHEDULE_ERROR = new EventEnum("CHE_SCHEDULE_ERROR", "atom.EventEnum.CHE_SCHEDULE_ERROR.description", "atom.EventEnum.CHE_SCHEDULE_ERROR.code", "", "", "");
  public static final EventEnum WI_CREATED_FOR_UNPLANNED_DISCH = new EventEnum("WI_CREATED_FOR_UNPLANNED_DISCH", "atom.EventEnum.WI_CREATED_FOR_UNPLANNED_DISCH.description", "atom.EventEnum.WI_CREATED_FOR_UNPLANNED_DISCH.code", "", "", "");
  public static final EventEnum AGV_SCHEDULER_MOVE_CREATION_FAILURE = new EventEnum("AGV_SCHEDULER_MOVE_CREATION_FAILURE", "atom.EventEnum.AGV_SCHEDULER_MOVE_CREATION_FAILURE.description", "atom.EventEnum.AGV_SCHEDULER_MOVE_CREATION_FAILURE.code", "", "", "");
  public static final EventEnum CHE_SCHEDULER_QUARANTINE = new EventEnum("CHE_SCHEDULER_QUARANTINE", "atom.EventEnum.CHE_SCHEDULER_QUARANTINE.description", "atom.EventEnum.CHE_SCHEDULER_QUARANTINE.code", "", "", "");
  public static final EventEnum CHE_ERROR_REPORTED_STOW_POSITION_INVALID = new EventEnum("CHE_ERROR_REPORTED_STOW_POSITION_INVALID", "atom.EventEnum.CHE_ERROR_REPORTED_STOW_POSITION_INVALID.description", "atom.EventEnum.CHE_ERROR_REPORTED_STOW_POSITION_INVALID.code", "", "", "");
  public static final EventEnum CHE_ERROR_REPORTED_STOW_POSITION_INCOMPLETE = new EventEnum("CHE_ERROR_REPORTED_STOW_POSITION_INCOMPLETE", "atom.EventEnum.CHE_ERROR_REPORTED_STOW_POSITION_INCOMPLETE.description", "atom.EventEnum.CHE_ERROR_REPORTED_STOW_POSITION_INCOMPLETE.code", "", "", "");
  public static final EventEnum CHE_ERROR_POS_MISMATCH_TO_PLAN_UNKNOWN_STOW_FACTOR = new EventEnum("CHE_ERROR_POS_MISMATCH_TO_PLAN_UNKNOWN_STOW_FACTOR", "atom.EventEnum.CHE_ERROR_POS_MISMATCH_TO_PLAN_UNKNOWN_STOW_FACTOR.description", "atom.EventEnum.CHE_ERROR_POS_MISMATCH_TO_PLAN_UNKNOWN_STOW_FACTOR.code", "", "", "");
  public static final EventEnum CHE_ERROR_POS_MISMATCH_TO_PLAN_SAME_STOW_FACTOR = new EventEnum("CHE_ERROR_POS_MISMATCH_TO_PLAN_SAME_STOW_FACTOR", "atom.EventEnum.CHE_ERROR_POS_MISMATCH_TO_PLAN_SAME_STOW_FACTOR.description", "atom.EventEnum.CHE_ERROR_POS_MISMATCH_TO_PLAN_SAME_STOW_FACTOR.code", "", "", "");
  public static final EventEnum CHE_ERROR_POS_MISMATCH_TO_PLAN_DIFF_STOW_FACTOR = new EventEnum("CHE_ERROR_POS_MISMATCH_TO_PLAN_DIFF_STOW_FACTOR", "atom.EventEnum.CHE_ERROR_POS_MISMATCH_TO_PLAN_DIFF_STOW_FACTOR.description", "atom.EventEnum.CHE_ERROR_POS_MISMATCH_TO_PLAN_DIFF_STOW_FACTOR.code", "", "", "");

  public static EventEnum getEnum(String inName) {
    return (EventEnum) getEnum(EventEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EventEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EventEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EventEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EventEnum.class);
  }

  protected EventEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getId() {
    return getKey();
  }

  public String getDescription() {
    return getKey();
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEventEnum";
  }
}
