package com.talbero.inventory.business.units;

import com.talbero.argo.test.BaseArgoTestCase;

/**
 * Base of the inventory suites: the argo test base with the inventory module's test helpers.
 */
public abstract class AbstractInventoryTestCase extends BaseArgoTestCase {

  protected AbstractInventoryTestCase(String inName) {
    super(inName);
  }
}
