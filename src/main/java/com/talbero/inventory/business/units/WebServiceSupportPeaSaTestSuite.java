/*
 * Keeps a runnable suite for web service support with one trivial test, so the suite always has a
 * test to run. setUp only delegates to the base class.
 */
package com.talbero.inventory.business.units;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class WebServiceSupportPeaSaTestSuite extends AbstractInventoryTestCase
{
    public WebServiceSupportPeaSaTestSuite(String inS)
    {
        super(inS);
    }

    public static Test suite()
    {
        return new TestSuite(WebServiceSupportPeaSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
    }

     public void testDummy()
    {
         assertTrue(true);
    }

    private static final Logger LOGGER = Logger.getLogger(WebServiceSupportPeaSaTestSuite.class);

}
