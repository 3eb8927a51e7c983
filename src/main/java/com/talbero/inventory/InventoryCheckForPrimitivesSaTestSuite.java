/*
 * Runs the inherited CheckForPrimitivesTestCase checks as a JUnit 3 suite built from this class,
 * with getModuleName returning ".inventory." as the module they cover.
 */
package com.talbero.inventory;

import com.talbero.argo.CheckForPrimitivesTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class InventoryCheckForPrimitivesSaTestSuite extends CheckForPrimitivesTestCase {

    public InventoryCheckForPrimitivesSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(InventoryCheckForPrimitivesSaTestSuite.class);
    }

    public String getModuleName() {
        return ".inventory.";
    }
}
