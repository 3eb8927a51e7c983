/*
 * JUnit 3 test that checks AbstractLogicalEntityEnum for non-static, non-transient java.lang.Class
 * fields, which its assertion message links to objects that go to a replicated cache. It sets up a
 * unit hold flag and a service rule in a Hibernate session at yard 1111, runs a reflection scan
 * over the enum class, and then deletes the records it made.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.AbstractLogicalEntityEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class BasicRollingUpgradeSaTestSuite extends AbstractInventoryTestCase {

    //----------------------------------------------------------------------------
    //
    //  Public Contructor
    //
    //----------------------------------------------------------------------------
    public BasicRollingUpgradeSaTestSuite(String inS) {
        super(inS);
    }


    public static Test suite() {
        return new TestSuite(BasicRollingUpgradeSaTestSuite.class);
    }

    public void testEnsureTransientModifierForClassVariables() {

        String flagType = "RMKFLAG2";
        startHibernateAtYard1111();

        // Find-or-create lets the test run again when RMKFLAG2 already exists as a hold on units.
        FlagType newFlag = FlagType.findOrCreateFlagType(flagType, flagType, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
        assertNotNull("Hold/permission not found", newFlag);

        // The rule ties the flag to the UNIT_DISCH event as a simple hold.
        ServiceRule serviceRule = ServiceRule.findOrCreateServiceRule(flagType, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null,
            EventType.findEventType("UNIT_DISCH"), FlagType.findFlagType(flagType), null);


        final int violationCount = checkForNonTransientClassVariables(AbstractLogicalEntityEnum.class);

        //assert that our sampled enum has no non-static, non-transient java.lang.Class variables.
        assertTrue("There should not be non-transient java.lang.Class variables in objects that go to replicated cache", violationCount == 0);

        // The rule refers to the flag, so it is deleted and flushed before the flag.
        HibernateApi.getInstance().delete(serviceRule);
        HibernateApi.getInstance().flush();

        HibernateApi.getInstance().delete(newFlag);
        HibernateApi.getInstance().flush();
        endHibernate();
    }

    /**
     * Counts and logs the fields declared directly on inClass whose type is exactly Class;
     * inherited fields and Class arrays are not examined. A field counts only when both its STATIC
     * and TRANSIENT bits are clear. For example, a private Class field adds one, while a static or
     * a transient one adds none.
     */
    private int checkForNonTransientClassVariables(Class inClass) {
        int inViolationCount = 0;

        Field fields[] = inClass.getDeclaredFields();
        int foundMods;
        for (Field fld : fields) {
            if (fld.getType().equals(Class.class)) {
                foundMods = fld.getModifiers();
                if ((foundMods & Modifier.STATIC) != Modifier.STATIC &&
                        (foundMods & Modifier.TRANSIENT) != Modifier.TRANSIENT) {
                    inViolationCount++;
                    LOGGER.error("Field will likely break rolling upgrade: " + fld.toGenericString());
                }
            }
        }
        return inViolationCount;
    }

    private static final Logger LOGGER = Logger.getLogger(BasicRollingUpgradeSaTestSuite.class);
}
