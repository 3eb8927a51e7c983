/*
 * Exercises EntityUpdateWebserviceMessage's XML output by building messages step by step and
 * comparing each generateXmlStructure result with a hand-built expected string, after stripping
 * all whitespace from both. It first checks that generation throws BizFailure until a document
 * status is set. It then checks that the three count attributes show numbers by default and n/a
 * once inactivated. Finally it checks that adding sub-messages with not-found, failed and
 * successful statuses raises the matching count by one and appends each sub-message's own XML in
 * the order added.
 */
package com.talbero.inventory.webservice.utils;

import com.talbero.argo.business.atoms.WSDocumentStatusEnum;
import com.talbero.argo.business.atoms.WSEntityUpdateStatusEnum;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.test.BaseTestCase;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.business.units.UnitUpdateSubMessage;

/* This unit test suite test the generation of status partial
 * of update xml messages.
 */

public class EntityUpdateWebserviceMessageTestSuite extends BaseTestCase {

    public EntityUpdateWebserviceMessageTestSuite(String inS) {
        super(inS);
    }

    public void testGenerateXml() {
        // With this three-argument constructor an empty message still renders all three counts as
        // 0 once a status is set, as the first expected string shows.
        EntityUpdateWebserviceMessage message = new EntityUpdateWebserviceMessage(false, false, false);
        String output = null;
        try {
            output = message.generateXmlStructure();
            // Reaching this line means XML was produced without a document status, which counts as
            // a failure; the BizFailure catch below is the passing path.
            fail("BizFailure expected for missing document status! but message is " + output);
        } catch (BizFailure exc) {
            // It is expected.
        }
        String expected = "<update-status>" +
                "<document-update status=\"ACCEPTED\" ></document-update >" +
                "<entity-updates amount-successful=\"0\" amount-failed=\"0\" amount-not-found=\"0\">\n" +
                "</entity-updates>" +
                "</update-status>";
        // Setting the status is what lets the same generateXmlStructure call that just threw now
        // return XML.
        message.setDocumentStatus(WSDocumentStatusEnum.ACCEPTED);
        output = message.generateXmlStructure();
        assertNotNull("message not null exptected", output);
        assertEquals("Message is not as expected", removeWhiteSpaces(expected), removeWhiteSpaces(output));
        message.setDocumentMessage("Everything is allright");
        // Once all three counts are inactivated, each count attribute renders as n/a instead of a
        // number.
        message.inactivateFailedCount();
        message.inactivateSuccessfullCount();
        message.inactivateNotFoundCount();
        expected = "<update-status>" +
                "<document-update status=\"ACCEPTED\" >Everything is allright</document-update >" +
                "<entity-updates amount-successful=\"n/a\" amount-failed=\"n/a\" amount-not-found=\"n/a\">\n" +
                "</entity-updates>" +
                "</update-status>";
        output = message.generateXmlStructure();
        assertNotNull("message not null exptected", output);
        assertEquals("Message is not as expected", removeWhiteSpaces(expected), removeWhiteSpaces(output));
        // test add message
        UnitUpdateSubMessage subMessage = new UnitUpdateSubMessage("LEEU1234"); // we will use this sub message in multiple test cases
        subMessage.setEntityUpdateStatus(WSEntityUpdateStatusEnum.ENTITY_NOT_FOUND);
        // The counts stay n/a after adding a not-found sub-message because they were inactivated,
        // yet the sub-message XML is still placed inside entity-updates.
        message.addEntityUpdate(subMessage);
        expected = "<update-status>" +
                "<document-update status=\"ACCEPTED\" >Everything is allright</document-update >" +
                "<entity-updates amount-successful=\"n/a\" amount-failed=\"n/a\" amount-not-found=\"n/a\">\n" +
                subMessage.generateXmlStructure() +
                "\n</entity-updates>" +
                "</update-status>";
        output = message.generateXmlStructure();
        assertNotNull("message not null exptected", output);
        assertEquals("Message is not as expected", removeWhiteSpaces(expected), removeWhiteSpaces(output));
        // So now we astablished entity-updates got inactivated, as well as entity-update
        // Let' test activation incrementation
        message = new EntityUpdateWebserviceMessage();
        // A default-constructed message has counting active, so adding the one ENTITY_NOT_FOUND
        // sub-message below gives amount-not-found 1 and 0 for the other two.
        message.setDocumentStatus(WSDocumentStatusEnum.ACCEPTED);
        message.addEntityUpdate(subMessage);
        expected = "<update-status>" +
                "<document-update status=\"ACCEPTED\" ></document-update >" +
                "<entity-updates amount-successful=\"0\" amount-failed=\"0\" amount-not-found=\"1\">\n" +
                subMessage.generateXmlStructure() +
                "\n</entity-updates>" +
                "</update-status>";
        output = message.generateXmlStructure();
        assertNotNull("message not null exptected", output);
        assertEquals("Message is not as expected", removeWhiteSpaces(expected), removeWhiteSpaces(output));
        // Now add another message with status failed
        UnitUpdateSubMessage subMessage2 = new UnitUpdateSubMessage("LEEU1235");
        subMessage2.setEntityUpdateStatus(WSEntityUpdateStatusEnum.FAILED);
        // A FAILED sub-message raises amount-failed to 1 while amount-not-found stays 1;
        // sub-message XML appears in insertion order, separated by newlines.
        message.addEntityUpdate(subMessage2);
        expected = "<update-status>" +
                "<document-update status=\"ACCEPTED\" ></document-update >" +
                "<entity-updates amount-successful=\"0\" amount-failed=\"1\" amount-not-found=\"1\">\n" +
                subMessage.generateXmlStructure() +
                "\n" +
                subMessage2.generateXmlStructure() +
                "\n</entity-updates>" +
                "</update-status>";
        output = message.generateXmlStructure();
        assertNotNull("message not null exptected", output);
        assertEquals("Message is not as expected", removeWhiteSpaces(expected), removeWhiteSpaces(output));
        // And now add another message that is successful
        UnitUpdateSubMessage subMessage3 = new UnitUpdateSubMessage("LEEU1235");
        subMessage3.setEntityUpdateStatus(WSEntityUpdateStatusEnum.SUCCESSFUL);
        // A SUCCESSFUL sub-message completes the set, giving 1/1/1. subMessage3 uses the same id
        // as subMessage2, yet it is still counted and rendered as a separate entry.
        message.addEntityUpdate(subMessage3);
        expected = "<update-status>" +
                "<document-update status=\"ACCEPTED\" ></document-update >" +
                "<entity-updates amount-successful=\"1\" amount-failed=\"1\" amount-not-found=\"1\">\n" +
                subMessage.generateXmlStructure() +
                "\n" +
                subMessage2.generateXmlStructure() +
                "\n" +
                subMessage3.generateXmlStructure() +
                "\n</entity-updates>" +
                "</update-status>";
        output = message.generateXmlStructure();
        assertNotNull("message not null exptected", output);
        assertEquals("Message is not as expected", removeWhiteSpaces(expected), removeWhiteSpaces(output));

    }

    /**
     * A null input returns null, so assertEquals compares null with null instead of throwing.
     */
    private String removeWhiteSpaces(String inStr) {
        if (inStr == null) {
            return null;
        }
        // \s matches spaces, tabs, newlines and the other ASCII whitespace characters, so "<a
        // >\n</a >" becomes "<a></a>".
        return inStr.replaceAll("\\s", "");
    }
}
