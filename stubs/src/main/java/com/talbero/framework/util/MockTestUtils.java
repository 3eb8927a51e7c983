package com.talbero.framework.util;

import com.talbero.framework.persistence.HibernateApi;
import org.powermock.api.easymock.PowerMock;

import java.util.function.Consumer;

/** Stand-in for the host framework: test helpers with mocks. */
public class MockTestUtils {

  /**
   * Makes HibernateApi.getInstance() on this thread a PowerMock/EasyMock mock: the consumer records
   * its expectations, then the mock is replayed (PowerMock.verifyAll checks it).
   */
  public static void useLightWeightPersistenceTemplate(Consumer<HibernateApi> inExpectations) {
    HibernateApi mock = PowerMock.createMock(HibernateApi.class);
    inExpectations.accept(mock);
    PowerMock.replay(mock);
    HibernateApi.setThreadInstance(mock);
  }
}
