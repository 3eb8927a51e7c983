/*
 * Checks that a unit update sub-message for one unit id, with a FAILED status and a text, renders
 * to exactly the expected XML element string.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.WSEntityUpdateStatusEnum;
import com.talbero.framework.test.BaseTestCase;

public class UnitUpdateSubMessageSaTestSuite extends BaseTestCase {
    public UnitUpdateSubMessageSaTestSuite(String inS) {
        super(inS);
    }


    public void testGenerateXml() {
        UnitUpdateSubMessage message = new UnitUpdateSubMessage("LEEU1234");
        message.setEntityUpdateMessage("I'm fine");
        message.setEntityUpdateStatus(WSEntityUpdateStatusEnum.FAILED);
        String xmlStructure = message.generateXmlStructure();
        // In Java the escaped quote is a plain apostrophe. The space before the start tag's
        // closing bracket must also match the output character for character.
        String expected = "<unit-update unit-id=\"LEEU1234\" status=\"FAILED\" >I\'m fine</unit-update>";
        assertNotNull("No message generated", xmlStructure);
        assertEquals("Wrong Message", expected, xmlStructure);

    }

}
