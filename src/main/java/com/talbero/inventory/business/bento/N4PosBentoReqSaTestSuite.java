/*
 * Unit tests for N4PosBentoReq that check the bento built for single and twin units, the request
 * envelope, the null and empty input paths, batching below and above the batch size, and the
 * parsing of a successful reply. Tests that send requests use RdsDeckingConnectionForTest, which
 * answers in memory instead of contacting a decking node, so batching can be checked by counting
 * the merged results.
 */
package com.talbero.inventory.business.bento;

import com.talbero.community.bento.BentoNode;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class N4PosBentoReqSaTestSuite {
  protected static final String TEST_ID = "testID";
  protected static final String TEST_TWIN_ID = "testTwinID";
  protected static final String TEST_POS = "testPos";

  @Before
  public void setUp() throws Exception {
    // Raising the logger to TRACE makes the trace branches in buildRequestBento and
    // unwrapResponseBento run during the tests.
    LogUtils.setLogLevel(N4PosBentoReq.class, Level.TRACE);
  }

  @Test
  public void testBuildUnitBento() {
    N4PosBentoReq bentoReq = new N4PosBentoReq();
    BentoNode unitBento = bentoReq.buildUnitBento(buildRdsUnit());
    Assert.assertEquals(TEST_ID, unitBento.getString("containerId"));
    // A unit built with only a container id is expected to come out with the twin flag false and
    // an empty twinId string.
    Assert.assertFalse(unitBento.getBoolean("ShouldDeckAsTwin"));
    Assert.assertEquals("", unitBento.getString("twinId"));

    BentoNode twinBento = bentoReq.buildUnitBento(buildRdsTwinUnit());
    Assert.assertEquals(TEST_ID, twinBento.getString("containerId"));
    // Every check goes through Assert, so it runs whether or not the JVM has -ea.
    Assert.assertTrue(twinBento.getBoolean("ShouldDeckAsTwin"));
    Assert.assertEquals(TEST_TWIN_ID, twinBento.getString("twinId"));
  }

  @Test
  public void testBuildRequestBento() {
    N4PosBentoReq bentoReq = new N4PosBentoReq();

    List<RdsUnit> units = new ArrayList<>();
    units.add(buildRdsUnit());
    units.add(buildRdsTwinUnit());
    String messageTimestamp = Long.toString(System.currentTimeMillis());

    BentoNode requestBento = bentoReq.buildRequestBento(units, messageTimestamp);
    Assert.assertEquals(Integer.toString(N4PosBentoReq.RDS_REQUEST), requestBento.getString("requestID"));

    BentoNode unitNodes = requestBento.findNode("rdsUnits");
    Assert.assertNotNull(unitNodes);
    String messageTimestampAttribute = requestBento.getString("requestTimeMs");
    Assert.assertNotNull(messageTimestampAttribute);
    Assert.assertEquals(messageTimestamp, messageTimestampAttribute);
    // One child node per unit confirms buildUnitBento ran for each entry of the list.
    Assert.assertEquals(units.size(), unitNodes.getNodesCount());
  }

  @Test
  public void testGetRdsDeckingPositionsEmptyList() throws BizViolation {
    N4PosBentoReq bentoReq = new N4PosBentoReq();

    // Null input must fail fast with IllegalArgumentException before anything is sent, while an
    // empty list returns an empty map.
    try {
      bentoReq.getRdsDeckingPositions(null);
      Assert.fail("getRdsDeckingPositions should have failed with null RdsUnits");
    } catch (Exception inE) {
      Assert.assertEquals("Unexpected Exception", IllegalArgumentException.class, inE.getClass());
      Assert.assertTrue("Unexpected Exception", inE.getMessage().contains("RdsUnits can not null or empty"));
    }
    Assert.assertTrue(bentoReq.getRdsDeckingPositions(new ArrayList<>()).isEmpty());

  }

  @Test
  public void testGetRdsDeckingPositionsWithUnitsLessThanAllowed() throws BizViolation {
    RdsDeckingConnection connection = new RdsDeckingConnectionForTest();
    N4PosBentoReq bentoReq = new N4PosBentoReq(connection);

    int maxXpsUnitsAllowed = 5;
    bentoReq.setMaxXpsUnitsAllowed(maxXpsUnitsAllowed);
    // Four units with a batch size of five fit in one batch, so one fake request answers all of
    // them.
    int unitsSize = 4;

    List<RdsUnit> units = new ArrayList<>();
    for (int i = 0; i < unitsSize; i++) {
      units.add(new RdsUnit("TSTZ" + i));
    }
    Map<String, String> positions = bentoReq.getRdsDeckingPositions(units);
    Assert.assertEquals("Expected RDS size does not match", unitsSize, positions.size());
  }

  @Test
  public void testGetRdsDeckingPositionsWithUnitsMoreThanAllowed() throws BizViolation {
    RdsDeckingConnection connection = new RdsDeckingConnectionForTest();
    N4PosBentoReq bentoReq = new N4PosBentoReq(connection);

    int maxXpsUnitsAllowed = 5;
    bentoReq.setMaxXpsUnitsAllowed(5);
    // 26 units in batches of five give six requests of 5, 5, 5, 5, 5 and 1 units; a result size of
    // 26 shows every batch's reply was merged.
    int unitsSize = 26;

    List<RdsUnit> units = new ArrayList<>();
    for (int i = 0; i < unitsSize; i++) {
      units.add(new RdsUnit("TSTZ" + i));
    }
    Map<String, String> positions = bentoReq.getRdsDeckingPositions(units);
    Assert.assertEquals("Expected RDS size does not match", unitsSize, positions.size());
  }

  @Test
  public void testUnwrapResponseBento() {
    // The default constructor suffices because unwrapResponseBento only reads the given bento and
    // never uses the connection.
    N4PosBentoReq bentoReq = new N4PosBentoReq();
    Map<String, String> posMap;
    try {
      posMap = bentoReq.unwrapResponseBento(buildResponseBentoSuccess());
    } catch (BizViolation bv) {
      Assert.fail("Exception unwrapping bento");
      return;
    }
    Assert.assertEquals(1, posMap.size());
    // The reply holds one unit, so the map should hold exactly TEST_ID mapped to TEST_POS.
    Assert.assertEquals(TEST_POS, posMap.get(TEST_ID));
  }

  protected RdsUnit buildRdsUnit() {
    return new RdsUnit(TEST_ID);
  }

  protected RdsUnit buildRdsTwinUnit() {
    return new RdsUnit(TEST_ID, TEST_TWIN_ID);
  }

  /**
   * Mirrors a successful decking reply: result 0 and an rdsUnits node whose children carry
   * containerId and SuggestedPosition.
   */
  protected BentoNode buildResponseBentoSuccess() {
    BentoNode responseNode = new BentoNode();
    responseNode.addInteger("result", 0);
    BentoNode unitsNode = responseNode.addNewChildNode("rdsUnits");
    BentoNode unit = new BentoNode();
    unit.addString("containerId", TEST_ID);
    unit.addString("SuggestedPosition", TEST_POS);
    unitsNode.addChildNode(unit);
    return responseNode;
  }
}
