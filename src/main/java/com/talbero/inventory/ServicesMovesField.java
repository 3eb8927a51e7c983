/*
 * Holds field ids for move events, each made once, at class load, by MetafieldIdFactory.valueOf
 * from its path string. Every path starts with mve except the four POS ids at the end, which start
 * with pos. Constants are declared in alphabetical order of name, which is why related ids such as
 * the times sit apart from the CHE ids.
 */
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of move events, as property paths.
 */
public class ServicesMovesField {

  public static final MetafieldId MVE_CARRIER = MetafieldIdFactory.valueOf("mveCarrier");
  /**
   * Fetch, carry and put each get a CHE id and a matching login name id, six ids in all;
   * MVE_CHE_QUAY_CRANE stands alone, without a login name.
   */
  public static final MetafieldId MVE_CHE_CARRY = MetafieldIdFactory.valueOf("mveCheCarry");
  public static final MetafieldId MVE_CHE_CARRY_LOGIN_NAME = MetafieldIdFactory.valueOf("mveCheCarryLoginName");
  public static final MetafieldId MVE_CHE_FETCH = MetafieldIdFactory.valueOf("mveCheFetch");
  public static final MetafieldId MVE_CHE_FETCH_LOGIN_NAME = MetafieldIdFactory.valueOf("mveCheFetchLoginName");
  public static final MetafieldId MVE_CHE_PUT = MetafieldIdFactory.valueOf("mveChePut");
  public static final MetafieldId MVE_CHE_PUT_LOGIN_NAME = MetafieldIdFactory.valueOf("mveChePutLoginName");
  public static final MetafieldId MVE_CHE_QUAY_CRANE = MetafieldIdFactory.valueOf("mveCheQuayCrane");
  /**
   * Two distance ids, one for the carry and one to the start; each is a separate property.
   */
  public static final MetafieldId MVE_DIST_OF_CARRY = MetafieldIdFactory.valueOf("mveDistOfCarry");
  public static final MetafieldId MVE_DIST_TO_START = MetafieldIdFactory.valueOf("mveDistToStart");
  public static final MetafieldId MVE_FROM_POSITION = MetafieldIdFactory.valueOf("mveFromPosition");
  public static final MetafieldId MVE_MOVE_KIND = MetafieldIdFactory.valueOf("mveMoveKind");
  public static final MetafieldId MVE_REHANDLE_COUNT = MetafieldIdFactory.valueOf("mveRehandleCount");
  public static final MetafieldId MVE_RESTOW_ACCOUNT = MetafieldIdFactory.valueOf("mveRestowAccount");
  public static final MetafieldId MVE_RESTOW_REASON = MetafieldIdFactory.valueOf("mveRestowReason");
  public static final MetafieldId MVE_SERVICE_ORDER = MetafieldIdFactory.valueOf("mveServiceOrder");
  /**
   * Eight time ids: four whose path begins mveTimeCarry (CHE dispatch, fetch ready, put ready,
   * complete) and four for discharge, dispatch, fetch and put. The two dispatch ids are distinct.
   */
  public static final MetafieldId MVE_TIME_CARRY_CHE_DISPATCH = MetafieldIdFactory.valueOf("mveTimeCarryCheDispatch");
  public static final MetafieldId MVE_TIME_CARRY_CHE_FETCH_READY = MetafieldIdFactory.valueOf("mveTimeCarryCheFetchReady");
  public static final MetafieldId MVE_TIME_CARRY_CHE_PUT_READY = MetafieldIdFactory.valueOf("mveTimeCarryChePutReady");
  public static final MetafieldId MVE_TIME_CARRY_COMPLETE = MetafieldIdFactory.valueOf("mveTimeCarryComplete");
  public static final MetafieldId MVE_TIME_DISCHARGE = MetafieldIdFactory.valueOf("mveTimeDischarge");
  public static final MetafieldId MVE_TIME_DISPATCH = MetafieldIdFactory.valueOf("mveTimeDispatch");
  public static final MetafieldId MVE_TIME_FETCH = MetafieldIdFactory.valueOf("mveTimeFetch");
  public static final MetafieldId MVE_TIME_PUT = MetafieldIdFactory.valueOf("mveTimePut");
  public static final MetafieldId MVE_TO_POSITION = MetafieldIdFactory.valueOf("mveToPosition");
  /**
   * The twin ids for carry, fetch and put mirror the three CHE stages above, one id per stage.
   */
  public static final MetafieldId MVE_TWIN_CARRY = MetafieldIdFactory.valueOf("mveTwinCarry");
  public static final MetafieldId MVE_TWIN_FETCH = MetafieldIdFactory.valueOf("mveTwinFetch");
  public static final MetafieldId MVE_TWIN_PUT = MetafieldIdFactory.valueOf("mveTwinPut");
  /**
   * ServicesMovesArchiveField mirrors this id as AR_MVE_UFV, with the path arMveUfv.
   */
  public static final MetafieldId MVE_UFV = MetafieldIdFactory.valueOf("mveUfv");
  public static final MetafieldId POS_LOC_ID = MetafieldIdFactory.valueOf("posLocId");
  public static final MetafieldId POS_LOC_TYPE = MetafieldIdFactory.valueOf("posLocType");
  public static final MetafieldId POS_ORIENTATION = MetafieldIdFactory.valueOf("posOrientation");
  public static final MetafieldId POS_SLOT = MetafieldIdFactory.valueOf("posSlot");
}
