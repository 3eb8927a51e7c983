/*
 * Runs end-to-end tests that send an equipment-damages request through the Argo generic web
 * service and check that the damage lands on the right unit-equipment. Each test follows the same
 * order in separate transactions at yard 1111. It purges leftover units, creates the container
 * unit and other equipment, attaches equipment and creates the damage type and component. It then
 * invokes the service and re-reads the unit to assert damage. The unit gkey is carried between
 * transactions through a one-element array, because anonymous callbacks can only capture final
 * locals.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.argo.webservice.types.v1_0.MessageType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tests importing equipment damages through the Argo web service.
 */
public class SnxEquipmentDamagesImporterSaTestSuite extends AbstractInventoryTestCase implements SnxUnitBase {
    /**
     * Sample request: a chassis in the CARRIAGE role with one MAJOR hole on its frame. The tests
     * build their own requests with getEquipDamagesInputString.
     */
    protected final static String EQUIP_DAMAGES_XML_AS_STRING =
            "<equipment-damages> \n" +
                    "    <equipment-identity eqid=\"CHSU2668622\" class=\"CHS\" role=\"CARRIAGE\" /> \n" +
                    "    <damages> \n" +
                    "        <damage type=\"HOLE\" component=\"FRAME\" severity=\"MAJOR\"/> \n" +
                    "       </damages> \n" +
                    "</equipment-damages>";


    /**
     * Constructor.
     *
     * @param name test class name
     */
    public SnxEquipmentDamagesImporterSaTestSuite(String name) {
        super(name);
    }

    /**
     * The JUnit 3 TestSuite collects every public test method of this class by reflection.
     */
    public static Test suite() {
        return new TestSuite(SnxEquipmentDamagesImporterSaTestSuite.class);
    }

    /**
     * Test adding a simple set of damages to an existing container.
     */
    public void testAddDamagesToPrimaryUeCtr() {
        // These ids must match the codes later passed to createDamageTypeAndComponent, so the
        // request names a type and component that exist for the class.
        final String CTR_ID = "DMCU2668611";
        final String DMG_CMPT_ID = "CTRFRAME";
        final String DMG_TYPE_ID = "CTRHOLE";

        // Only a string is built here, so it can precede setup; the class and role come from the
        // enum keys the importer's XML expects.
        final String INPUT_XML_AS_STRING = getEquipDamagesInputString(CTR_ID,
                EquipClassEnum.CONTAINER.getCodePropertyKey().getKey(),
                EqUnitRoleEnum.PRIMARY.getKey(),
                DMG_TYPE_ID,
                DMG_CMPT_ID,
                EqDamageSeverityEnum.MAJOR.getName());

        // Clean up.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Removing units from earlier runs lets makeUfv create a fresh yard unit, so the
                // not-damaged precondition below holds.
                purgeUnitsByEqId(CTR_ID);
            }
        });

        // Filled inside the callback and read by later callbacks, which rehydrate the unit by this
        // gkey.
        final Serializable[] unitGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    Container ctr = Container.findContainer(CTR_ID);
                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
                    Unit ctrUnit = ufv.getUfvUnit();
                    unitGkey[0] = ctrUnit.getUnitGkey();
                    // Precondition: the container must start undamaged, or the later assertTrue
                    // would prove nothing.
                    assertFalse(ctrUnit.isDamaged(ctr));
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        createDamageTypeAndComponent(DMG_CMPT_ID, DMG_TYPE_ID, EquipClassEnum.CONTAINER);
        // Passing true makes invokeArgoWS assert a SUCCESS status before returning.
        ResponseType resp = invokeArgoWS(INPUT_XML_AS_STRING, true);
        assertNotNull(resp);

        // Verify Unit Equipment has now new damage.
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Container ctr = Container.findContainer(CTR_ID);
                // Hydrating by gkey in a new transaction reads the state the web-service call
                // committed, not a stale object from setup.
                Unit ctrUnit = Unit.hydrate(unitGkey[0]);
                assertTrue(ctrUnit.isDamaged(ctr));
                UnitEquipment ue = ctrUnit.getCurrentlyAttachedUe(ctr);
                assertNotNull("UnitEquipment is null", ue);
                // Checks the importer's damage-code refresh reached the unit, not only the damage
                // record.
                assertNotNull("SparcsDamageCode is not updated", ctrUnit.getUnitSparcsDamageCode());
            }
        });
        // Fails if the verification transaction itself reported any error message.
        TestUtils.assertTrueResponseSuccess(mc);
    }

    /**
     * Test adding a simple set of damages to an existing chassis on container.
     */
    public void testAddDamagesToCarriageChs() {
        final String CTR_ID = "DMCU2668611";
        final String CHS_ID = "CHSU2668622";
        final String DMG_CMPT_ID = "CHSFRAME";
        final String DMG_TYPE_ID = "CHSHOLE";

        final String INPUT_XML_AS_STRING = getEquipDamagesInputString(CHS_ID,
                EquipClassEnum.CHASSIS.getCodePropertyKey().getKey(),
                EqUnitRoleEnum.CARRIAGE.getKey(),
                DMG_TYPE_ID,
                DMG_CMPT_ID,
                EqDamageSeverityEnum.MAJOR.getName());

        // Clean up.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(CTR_ID);
                // Both ids are purged because the chassis gets its own yard-born unit below and is
                // then attached to the container's unit.
                purgeUnitsByEqId(CHS_ID);
            }
        });

        final Serializable[] unitGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
                    Unit ctrUnit = ufv.getUfvUnit();
                    unitGkey[0] = ctrUnit.getUnitGkey();
                    Equipment chs = findOrCreateTestChs(CHS_ID);
                    // The chassis needs its own unit before it can be attached as carriage.
                    UnitFacilityVisit chsUfv = getMngr().createYardBornUnit(ContextHelper.getThreadFacility(), chs, "DB", "14138");
                    Unit chsUnit = chsUfv.getUfvUnit();
                    assertFalse(chsUnit.isDamaged(chs));
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Attach the chassis to the container.
        BizResponse response = invokeAttachEquipment(CHS_ID, unitGkey[0], EqUnitRoleEnum.CARRIAGE);
        assertTrueResponseSuccess("Attach CHASSIS to CONTAINER failed", response);

        createDamageTypeAndComponent(DMG_CMPT_ID, DMG_TYPE_ID, EquipClassEnum.CHASSIS);
        ResponseType resp = invokeArgoWS(INPUT_XML_AS_STRING, true);
        assertNotNull(resp);

        // Verify Carriage Equipment has now new damage.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit ctrUnit = Unit.hydrate(unitGkey[0]);
                // The damage is read from the carriage unit-equipment of the container unit, where
                // the import applied it.
                UnitEquipment carriageUe = ctrUnit.getUnitCarriageUe();
                assertTrue(carriageUe.isDamaged(EqDamageSeverityEnum.MAJOR));
            }
        });
    }

    /**
     * Test adding a simple set of damages to an existing Accessory on container.
     */
    public void testAddDamagesToAccessoryOnCtr() {
        final String CTR_ID = "ARCU2668633";
        final String DMG_CMPT_ID = "FRAME";
        final String DMG_TYPE_ID = "HOLE";
        final String CTR_ACC_ID = "ACRY2668644";
        // Accessories are created against this equipment type, which is created first in the setup
        // transaction.
        final String EQ_TYPE_ID = "SI";

        final String INPUT_XML_AS_STRING = getEquipDamagesInputString(CTR_ACC_ID,
                EquipClassEnum.ACCESSORY.getCodePropertyKey().getKey(),
                EqUnitRoleEnum.ACCESSORY.getKey(),
                "HOLE",
                "FRAME",
                EqDamageSeverityEnum.MAJOR.getName());

        // Clean up.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(CTR_ID);
                purgeUnitsByEqId(CTR_ACC_ID);
            }
        });

        final Serializable[] unitGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
                    Unit ctrUnit = ufv.getUfvUnit();
                    unitGkey[0] = ctrUnit.getUnitGkey();
                    // The equipment type must exist before findOrCreateAccessory refers to it.
                    EquipType.findOrCreateEquipType(EQ_TYPE_ID);
                    Accessory.findOrCreateAccessory(CTR_ACC_ID, EQ_TYPE_ID, DataSourceEnum.TESTING);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Attach the accessory to the container.
        BizResponse response = invokeAttachEquipment(CTR_ACC_ID, unitGkey[0], EqUnitRoleEnum.ACCESSORY);
        assertTrueResponseSuccess("Attach Accessory/Ctr  to Container Unit failed", response);

        createDamageTypeAndComponent(DMG_CMPT_ID, DMG_TYPE_ID, EquipClassEnum.ACCESSORY);
        ResponseType resp = invokeArgoWS(INPUT_XML_AS_STRING, true);
        assertNotNull(resp);

        // Verify Accessory Equipment has now new damage.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit ctrUnit = Unit.hydrate(unitGkey[0]);
                Accessory ctrAcc = Accessory.findAccessory(CTR_ACC_ID);
                // Follows the container unit to the accessory's unit-equipment and then to its
                // unit, where the damage is checked.
                Unit ctrAccUnit = ctrUnit.getAccessoryOnCtr().getUeUnit();
                assertTrue(ctrAccUnit.isDamaged(ctrAcc));
            }
        });
    }

    /**
     * Test adding a simple set of damages to an existing Accessory on chassis.
     */
    public void testAddDamagesToAccessoryOnChs() {
        final String CTR_ID = "ACCU2668655";
        final String CHS_ID = "ACHU2668666";
        final String CTR_ACC_ID = "ACRY26686";
        final String CHS_ACC_ID = "CCRY26686";
        final String EQ_TYPE_ID = "SI";
        final String DMG_CMPT_ID = "FRAME";
        final String DMG_TYPE_ID = "HOLE";

        // Clean up.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // All four equipment ids are purged so attachments from earlier runs cannot
                // interfere.
                String[] deleteUnits = { CTR_ID, CHS_ID, CTR_ACC_ID, CHS_ACC_ID };
                for (String eqId : deleteUnits) {
                    purgeUnitsByEqId(eqId);
                }
            }
        });

        final Serializable[] unitGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
                    Unit ctrUnit = ufv.getUfvUnit();
                    unitGkey[0] = ctrUnit.getUnitGkey();
                    Equipment chs = findOrCreateTestChs(CHS_ID);
                    getMngr().createYardBornUnit(ContextHelper.getThreadFacility(), chs, "DB", "14138");
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Attach the chassis for the container.
        BizResponse response = invokeAttachEquipment(CHS_ID, unitGkey[0], EqUnitRoleEnum.CARRIAGE);
        assertTrueResponseSuccess("Attach CHASSIS to CONTAINER failed", response);

        // Accessories are created only after the chassis is attached, in their own transaction.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    EquipType.findOrCreateEquipType(EQ_TYPE_ID);
                    Accessory.findOrCreateAccessory(CHS_ACC_ID, EQ_TYPE_ID, DataSourceEnum.TESTING);
                    Accessory.findOrCreateAccessory(CTR_ACC_ID, EQ_TYPE_ID, DataSourceEnum.TESTING);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Attach the accessory to container and chassis.
        response = invokeAttachEquipment(CTR_ACC_ID, unitGkey[0], EqUnitRoleEnum.ACCESSORY);
        assertTrueResponseSuccess("Attach Accessory/Ctr  to Container Unit failed", response);
        // Uses the ACCESSORY_ON_CHS role, so this accessory hangs off the chassis rather than the
        // container.
        response = invokeAttachEquipment(CHS_ACC_ID, unitGkey[0], EqUnitRoleEnum.ACCESSORY_ON_CHS);
        assertTrueResponseSuccess("Attach Accessory/Chs  to Container Unit failed", response);

        // The request targets the chassis accessory only, so only the accessory-on-chassis should
        // gain damage.
        final String INPUT_XML_AS_STRING = getEquipDamagesInputString(CHS_ACC_ID,
                EquipClassEnum.ACCESSORY.getCodePropertyKey().getKey(),
                EqUnitRoleEnum.ACCESSORY_ON_CHS.getKey(),
                "HOLE",
                "FRAME",
                EqDamageSeverityEnum.MAJOR.getName());

        createDamageTypeAndComponent(DMG_CMPT_ID, DMG_TYPE_ID, EquipClassEnum.ACCESSORY);
        ResponseType resp = invokeArgoWS(INPUT_XML_AS_STRING, true);
        assertNotNull(resp);

        // Verify Accessory on chassis has now new damage.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = Unit.hydrate(unitGkey[0]);
                // Despite its name, ctrAcc holds the chassis accessory looked up by CHS_ACC_ID.
                Accessory ctrAcc = Accessory.findAccessory(CHS_ACC_ID);
                Unit chsAccUnit = unit.getAccessoryOnChs().getUeUnit();
                assertTrue(chsAccUnit.isDamaged(ctrAcc));
            }
        });
    }

    // -----------------------------------------------------------
    // Private methods.
    // -----------------------------------------------------------
    private void createDamageTypeAndComponent(String inComponent, String inDmgType, EquipClassEnum inEquipClassEnum) {
        // findOrCreate lets repeated runs reuse existing rows instead of failing on duplicates.
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The same string is passed for both of the first two arguments.
                EquipDamageType.findOrCreateEquipDamageType(inDmgType, inDmgType, inEquipClassEnum);
                EqComponent.findOrCreateEqComponent(inComponent, inComponent, inEquipClassEnum);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    @Nullable
    protected ResponseType invokeArgoWS(String inRequestXml, boolean inExpectSuccess) {
        // The call runs as the admin user at yard 1111, the same scope getScopeCoordinates
        // returns.
        IArgoWebService ws = new ArgoWebServicesFacade(getAdminUserContextAtYrd1111());
        ResponseType commonResponse = ws.genericInvoke(getScopeCoordinates(), inRequestXml).getCommonResponse();

        // Convert the response status to the word value.
        commonResponse.getMessageCollector();
        String commonResponseText;
        // Maps status codes to words: "0" and "1" become SUCCESS and "3" becomes FAILURE. Any
        // other status stays raw, so for example "2" fails both assertions below.
        if ("0".equals(commonResponse.getStatus()) || "1".equals(commonResponse.getStatus())) {
            commonResponseText = "SUCCESS";
        } else if ("3".equals(commonResponse.getStatus())) {
            commonResponseText = "FAILURE";
        } else {
            commonResponseText = commonResponse.getStatus();
        }
        if (inExpectSuccess) {
            // The first response message becomes the assertion text, so a failure shows the
            // service's own error.
            assertEquals(get1stMessage(commonResponse), "SUCCESS", commonResponseText);
        } else {
            assertEquals("Response status", "FAILURE", commonResponseText);
        }
        return (commonResponse);
    }

    /**
     * Scope path from operator down to yard, matching the yard the tests' sessions use.
     */
    public ScopeCoordinateIdsWsType getScopeCoordinates() {
        ScopeCoordinateIdsWsType scopeCoordinates = new ScopeCoordinateIdsWsType();
        scopeCoordinates.setOperatorId("OPR1");
        scopeCoordinates.setComplexId("CPX11");
        scopeCoordinates.setFacilityId("FCY111");
        scopeCoordinates.setYardId("YRD1111");
        return scopeCoordinates;
    }

    @Nullable
    public String get1stMessage(ResponseType inResponse) {
        MessageType[] msgs = inResponse.getMessageCollector().getMessages();
        // Returns null when the collector has no messages or an empty array.
        return (msgs != null && msgs.length > 0) ? msgs[0].getMessage() : null;
    }

    /**
     * Builds a request with one identity and exactly one damage, mirroring the shape the importer
     * reads; elements carry no namespace.
     */
    protected String getEquipDamagesInputString(@NotNull String inEquipIdFull,
                                                @NotNull String inEqClass,
                                                @NotNull String inEqRole,
                                                @NotNull String inDmgType,
                                                @NotNull String inDmgComponent,
                                                String inDmgSeverity) {
        // <equipment-damages>
        Element rootElement = new Element("equipment-damages");

        //   <equipment-identity eqid="BMOU2104034" class="CONT" role="PRIMARY"/>
        Element eqIdentityElement = new Element("equipment-identity");
        XmlUtil.setAttribute(eqIdentityElement, "eqid", inEquipIdFull, null);
        XmlUtil.setAttribute(eqIdentityElement, "class", inEqClass, null);
        XmlUtil.setAttribute(eqIdentityElement, "role", inEqRole, null);
        rootElement.addContent(eqIdentityElement);

        Element damagesElement = new Element("damages");
        //     <damage type="HOLE" component="FRAME" severity="MAJOR"></damage>
        Element singleDamageElement = new Element("damage");
        XmlUtil.setAttribute(singleDamageElement, "type", inDmgType, null);
        XmlUtil.setAttribute(singleDamageElement, "component", inDmgComponent, null);
        XmlUtil.setAttribute(singleDamageElement, "severity", inDmgSeverity, null);
        damagesElement.addContent(singleDamageElement);
        rootElement.addContent(damagesElement);

        // The root element is serialised to the string sent as the request body.
        return XmlUtil.toString(rootElement, true);
    }
}
