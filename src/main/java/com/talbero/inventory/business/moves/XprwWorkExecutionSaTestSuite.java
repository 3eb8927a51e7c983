/*
 * Uses EasyMock to test how XprwWorkExecution setters write to a mocked WorkInstruction. Each test
 * records the exact setter calls it expects, replays the mock, drives the wrapper, then verifies
 * those calls.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.testharness.BaseN4Test;

import org.easymock.EasyMock;
import org.junit.Test;

public class XprwWorkExecutionSaTestSuite extends BaseN4Test {
  @Test
  public void testSetWorkexecutionYardCraneSequenceZeroToNull() {
      // A default EasyMock mock fails on any call that was not recorded, so the wrapper's
      // constructor and setter may touch only the expected method.
      WorkInstruction wi = EasyMock.createMock(WorkInstruction.class);

      // Expecting:
      wi.setWiYardCraneSequence(null);
      // A yard crane sequence of zero must reach the entity as null, exactly once.
      EasyMock.expectLastCall().once();

      EasyMock.replay(wi);

      XprwWorkExecution xwe = new XprwWorkExecution(wi);
      xwe.setWorkexecutionYardCraneSequence(0L);

      EasyMock.verify(wi);
  }

  @Test
  public void testSetWorkexecutionYardCraneSequenceNonZero() {
      WorkInstruction wi = EasyMock.createMock(WorkInstruction.class);

      // Expecting:
      wi.setWiYardCraneSequence(3L);
      // A non-zero value such as 3 must pass through unchanged.
      EasyMock.expectLastCall().once();

      EasyMock.replay(wi);

      XprwWorkExecution xwe = new XprwWorkExecution(wi);
      xwe.setWorkexecutionYardCraneSequence(3L);

      EasyMock.verify(wi);
  }

  @Test
  public void testSetWorkexecutionTwinFlags() {
      // Each of the two mocks expects all three twin flags set to true once; each is verified
      // right after its own wrapper finishes.
      WorkInstruction wi1 = EasyMock.createMock(WorkInstruction.class);
      wi1.setMvhsTwinFetch(true);
      EasyMock.expectLastCall().once();

      wi1.setMvhsTwinCarry(true);
      EasyMock.expectLastCall().once();

      wi1.setMvhsTwinPut(true);
      EasyMock.expectLastCall().once();

      WorkInstruction wi2 = EasyMock.createMock(WorkInstruction.class);
      wi2.setMvhsTwinFetch(true);
      EasyMock.expectLastCall().once();

      wi2.setMvhsTwinCarry(true);
      EasyMock.expectLastCall().once();

      wi2.setMvhsTwinPut(true);
      EasyMock.expectLastCall().once();

      EasyMock.replay(wi1);
      EasyMock.replay(wi2);


      XprwWorkExecution xwe1 = new XprwWorkExecution(wi1);
      xwe1.setWorkexecutionTwinExecutedFetch(true);
      xwe1.setWorkexecutionTwinExecutedCarry(true);
      xwe1.setWorkexecutionTwinExecutedPut(true);

      EasyMock.verify(wi1);

      XprwWorkExecution xwe2 = new XprwWorkExecution(wi2);
      xwe2.setWorkexecutionTwinExecutedFetch(true);
      xwe2.setWorkexecutionTwinExecutedCarry(true);
      xwe2.setWorkexecutionTwinExecutedPut(true);

      EasyMock.verify(wi2);
  }

}
