package com.talbero.inventory.business.units;

import com.talbero.argo.test.BaseArgoTestCase;

public abstract class AbstractInventoryTestCase extends BaseArgoTestCase {
}
