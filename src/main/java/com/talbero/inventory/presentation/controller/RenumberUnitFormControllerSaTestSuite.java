/*
 * Checks getSelectedUnitValue against a presentation helper stub that answers every field lookup
 * with the same string. Because both entity names are "testEntity", neither the Unit branch nor
 * the visit branch matches, and the fallback lookup supplies the result.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.PresentationHelper;
import com.talbero.framework.presentation.TestRequestContext;

import java.io.Serializable;

import junit.framework.Assert;

import org.jetbrains.annotations.Nullable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;

public class RenumberUnitFormControllerSaTestSuite {

    @Test
    public void testGetSelectedUnitValue() {
        final String entityId = "testEntity";
        final String selectedTestEntity = entityId;
        final int entityGkey = 1;

        RenumberUnitFormController controller = new RenumberUnitFormController(new TestRequestContext(), new PresentationHelper() {
            @Nullable
            @Override
            public Object getEntityFieldValue(String inEntityClass, Serializable inPrimaryKey, MetafieldId inFieldId) {
                return entityId;
            }
        });
        // Every branch would return the stub's value, so the assertion checks that the looked-up
        // value is passed back unchanged.
        String selectedUnitValue = controller.getSelectedUnitValue(selectedTestEntity, entityId, entityGkey);

        Assert.assertEquals(entityId, selectedUnitValue);
    }

    /**
     * Setup and teardown are empty and carry both JUnit and TestNG annotations.
     */
    @Before
    @BeforeMethod
    public void setup() {
    }

    @After
    @AfterMethod
    public void tearDown() {
    }
}
