/*
 * Runs the inherited CheckOverrideOfGetterSetterTestCase checks over the inventory module as a
 * JUnit 3 suite. getModuleName returns ".inventory." and getExcludedGetters names the getters to
 * leave out.
 */
package com.talbero.inventory;

import com.talbero.argo.CheckOverrideOfGetterSetterTestCase;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class InventoryEntityGetterSetterSaTestSuite extends CheckOverrideOfGetterSetterTestCase {

    public InventoryEntityGetterSetterSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(InventoryEntityGetterSetterSaTestSuite.class);
    }

    public String getModuleName() {
        return ".inventory.";
    }

    /**
     * Builds a new list on every call, so a caller may change it without affecting later calls. It
     * holds twenty names: a TextFields and a WtArray getter for each of ten filter families. Nine
     * of those families are InvEntity filter names lower-cased after the first letter, e.g.
     * StowFactorFilter gives getStowfactorfilterTextFields and getStowfactorfilterWtArray, and the
     * tenth family is Af.
     */
    public List<String> getExcludedGetters(){
        List<String> excludedGetters = new ArrayList<String>();
        excludedGetters.add("getAfTextFields");
        excludedGetters.add("getAfWtArray");
        excludedGetters.add("getAutostowfactorfilterTextFields");
        excludedGetters.add("getAutostowfactorfilterWtArray");
        excludedGetters.add("getChefilterTextFields");
        excludedGetters.add("getChefilterWtArray");
        excludedGetters.add("getEmptyselectionfilterTextFields");
        excludedGetters.add("getEmptyselectionfilterWtArray");
        excludedGetters.add("getQuotafilterTextFields");
        excludedGetters.add("getQuotafilterWtArray");
        excludedGetters.add("getSectionfactorfilterTextFields");
        excludedGetters.add("getSectionfactorfilterWtArray");
        excludedGetters.add("getStowfactorfilterTextFields");
        excludedGetters.add("getStowfactorfilterWtArray");
        excludedGetters.add("getUserfilterTextFields");
        excludedGetters.add("getUserfilterWtArray");
        excludedGetters.add("getWheeledmtfilterTextFields");
        excludedGetters.add("getWheeledmtfilterWtArray");
        excludedGetters.add("getYardmovefilterTextFields");
        excludedGetters.add("getYardmovefilterWtArray");
        return excludedGetters;
    }

}
