/*
 * Exercises the yard inspection mobile screens against a stand-alone request context whose user
 * comes from a shared unit test helper. setUp builds that context and pulls the form populator and
 * yard units finder beans from it. The search, digit and population tests reuse those beans, while
 * the damage and workflow tests fetch their own. Program data is modelled throughout as a map from
 * variform id to the FieldChanges entered on that variform. Each test builds or receives such a
 * map and asserts on its entries.
 */
package com.talbero.inventory.web;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.web.DefaultMobileValueConvertor;
import com.talbero.argo.web.IMobileAction;
import com.talbero.argo.web.IMobleActionsWorkFlow;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.JSFManager;
import com.talbero.framework.web.context.StandAloneTestWebRequestContext;
import com.talbero.framework.web.context.WacSaTestSuite;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.UnitUfvSaTestSuite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * inventory tests for MobileYardInspection presentation
 */
public class InventoryMobileYardInspectionSaTestSuite extends WacSaTestSuite {

    /**
     * Request context for each test, rebuilt in setUp; the value convertor and getRequestContext
     * both read it, so it must be set before either is used.
     */
    private WebRequestContext _rc;

    /**
     * inS is the JUnit test method name, handed on to the base suite.
     */
    public InventoryMobileYardInspectionSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * JUnit 3 builds this suite by reflection from every public no-argument method whose name
     * starts with test, so donottestVerifyFormPopulation is left out.
     */
    public static Test suite() {
        return new TestSuite(InventoryMobileYardInspectionSaTestSuite.class);
    }

    // just force load everything.
    public void testAllBeanLoad() {
    }

    protected void setUp() throws Exception {
        super.setUp();
        // The anonymous subclass overrides getUserContext so every bean call made through this
        // context runs as the helper suite's yard user; _ufvTestSuite is a field initializer, so
        // it already exists when setUp runs.
        _rc = new StandAloneTestWebRequestContext("admin") {
            public UserContext getUserContext() {
                return _ufvTestSuite.getTestUserContextAtYrd1111();
            }
        };
        _mobileFormPopulator = (IInventoryMobileFormPopulator) _rc.getBean("inventoryMobileFormPopulator");
        // The Windows convertor reports isTekBrowser as false; TekBrowserValueConvertor is the
        // variant that reports true.
        _mobileFormPopulator.setValueConvertor(new WindowsBrowserValueConvertor());
        _yufa = (IYardUnitsFinderAction) _rc.getBean("yardUnitsFinderAction");
    }

    /**
     * test that new damage info gets properly populated in variform metadata
     */
    public void testMoreDamagesAction() {
        // The action under test is looked up by bean id from the request context rather than
        // constructed, so it comes with whatever wiring the context gives it.
        MoreDamagesAction mda = (MoreDamagesAction) _rc.getBean("moreDamagesAction");

        //establish initial data. Need an initial damageDetail variform + data.
        String damageDetailPage = "MYI003";
        List<String> variformList = new ArrayList<String>();
        variformList.add(damageDetailPage);

        FieldChanges damages = new FieldChanges();
        // Seeds the detail page with one severity so its copy onto the extra damages variform can
        // be checked.
        damages.setFieldChange(InventoryMobileGuiMetafield.MY_DAMAGE_S1, EqDamageSeverityEnum.MAJOR);

        Map<String, FieldChanges> damagesData = new HashMap<String, FieldChanges>();
        damagesData.put(damageDetailPage, damages);
        assertEquals(1, damagesData.size());

        // Passing the more-damages button id as the source button simulates pressing it; the
        // action must add one entry keyed by getMoreDamagesVariformId of MYI003, raising the map
        // size from 1 to 2, with the MAJOR severity carried over.
        mda.executeAction(_rc, damageDetailPage, variformList, damagesData, "myContainerDamageMore");

        assertEquals(2, damagesData.size());
        FieldChanges moreDamages = damagesData.get(MoreDamagesAction.getMoreDamagesVariformId(damageDetailPage));
        assertNotNull(moreDamages);
        assertEquals(EqDamageSeverityEnum.MAJOR,
                moreDamages.getFieldChange(InventoryMobileGuiMetafield.MY_DAMAGE_S1).getNewValue());

        //test that data persists now as I'd expect it if 'moreDamages' button pressed
        damages.removeFieldChange(InventoryMobileGuiMetafield.MY_DAMAGE_S1);
        damagesData.get(InventoryMobileUtil.getMoreDamagesVariformId(damageDetailPage));
        // After the field is removed from the original page's changes, the new entry must still
        // hold it, so the test checks that the extra variform's FieldChanges does not share that
        // field change with the original.
        assertTrue(moreDamages.hasFieldChange(InventoryMobileGuiMetafield.MY_DAMAGE_S1));
        assertEquals(EqDamageSeverityEnum.MAJOR,
                moreDamages.getFieldChange(InventoryMobileGuiMetafield.MY_DAMAGE_S1).getNewValue());
    }

    /**
     * test that new damage info gets properly populated in variform metadata
     */
    public void testNewMoreDamagesAction() {
        MoreDamagesAction mda = (MoreDamagesAction) _rc.getBean("moreDamagesAction");

        //establish initial data. Need an initial damageDetail variform + data.
        String damageDetailPage = "MYI016";
        List<String> variformList = new ArrayList<String>();
        variformList.add(damageDetailPage);

        FieldChanges damages = new FieldChanges();
        // A plain string code is seeded here, so the carried value is compared by equals on "01"
        // rather than as an enum.
        damages.setFieldChange(InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T1, "01");

        Map<String, FieldChanges> damagesData = new HashMap<String, FieldChanges>();
        damagesData.put(damageDetailPage, damages);
        assertEquals(1, damagesData.size());

        // Same flow as testMoreDamagesAction, but for page MYI016 and its own source button id.
        mda.executeAction(_rc, damageDetailPage, variformList, damagesData, "myNewContainerDamageMore");

        assertEquals(2, damagesData.size());
        FieldChanges moreDamages = damagesData.get(MoreDamagesAction.getMoreDamagesVariformId(damageDetailPage));
        assertNotNull(moreDamages);
        assertEquals("01", moreDamages.getFieldChange(InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T1).getNewValue());

        //test that data persists now as I'd expect it if 'moreDamages' button pressed
        damages.removeFieldChange(InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T1);
        damagesData.get(InventoryMobileUtil.getMoreDamagesVariformId(damageDetailPage));
        assertTrue(moreDamages.hasFieldChange(InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T1));
        assertEquals("01", moreDamages.getFieldChange(InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T1).getNewValue());

    }

    /**
     * test that the workflow resolves actions by source button, variform and page
     */
    public void testWorkFlow() {
        // The workflow bean comes from the application context, and its map is then replaced
        // wholesale, so getAction sees only the four mock entries below.
        IMobleActionsWorkFlow workFlow = (IMobleActionsWorkFlow) this.getApplicationContext().getBean("invYardInspectionWorkFlow");

        String testVariformId = "MYI001";
        String srcButtonId = "Source";
        // The keys cover each lookup tier: page id one, source button Source and variform MYI001;
        // the entry two is never matched.
        Map<String, IMobileAction> testFlow = new HashMap();
        testFlow.put("one", new MockMobileAction("one"));
        testFlow.put("two", new MockMobileAction("two"));
        testFlow.put(srcButtonId, new MockMobileAction(srcButtonId));
        testFlow.put(testVariformId, new MockMobileAction(testVariformId));

        workFlow.setWorkFlow(testFlow);

        List<String> variformList = new ArrayList<String>();
        variformList.add(testVariformId);
        // With a null button id, HashMap.get(null) finds nothing, so the lookup falls through to
        // variform MYI001 before it reaches page id one.
        MockMobileAction actionForVariform = (MockMobileAction) workFlow.getAction(getRequestContext(), "one", variformList, null, null);

        assertNotNull("failed to find action for variform key", actionForVariform);

        // getAction only chooses an action; each mock returns its own name, so executing it shows
        // which tier answered.
        BizResponse response = (BizResponse) actionForVariform.executeAction(getRequestContext(), "one", variformList, null, null);
        assertEquals(testVariformId, response.getReturnValue());


        // With Source as the button id, the button tier wins even though MYI001 is still in the
        // variform list.
        actionForVariform = (MockMobileAction) workFlow.getAction(getRequestContext(), "one", variformList, null, srcButtonId);

        assertNotNull("failed to find action for source button key", actionForVariform);


        response = (BizResponse) actionForVariform.executeAction(getRequestContext(), "one", variformList, null, srcButtonId);
        assertEquals(srcButtonId, response.getReturnValue());


        //now, check default-- page specific action
        actionForVariform = (MockMobileAction) workFlow.getAction(getRequestContext(), "one", new ArrayList(), null, null);
        // An empty variform list and a null button leave only the page id, so the action keyed one
        // is returned; the mock ignores the arguments passed to executeAction.
        assertNotNull("failed to find action for source button key", actionForVariform);
        response = (BizResponse) actionForVariform.executeAction(getRequestContext(), "one", variformList, null, srcButtonId);
        assertEquals("one", response.getReturnValue());
    }

    public void testFindUnitsInYard() {
        // Loads yard units whose ids share the CTDU prefix; the counts expected below depend on
        // that data.
        _ufvTestSuite.createTestDataYardUnitsForYIP();

        //can't return more than max result alloable.
        QueryResult result = _yufa.findUnitsInYard("CTDU", _rc);
        // A bare prefix matches enough units to reach the finder's row cap, and validation reports
        // this as too many found.
        MessageCollector msgCollector = _yufa.validateUnitSearchResult(result, "CTDU");
        assertTrue(msgCollector.containsMessage(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY));
        // resultReturnedMaxRows compares the row count with the finder's maximum, so it must be
        // true here and false for the three-row case below.
        assertTrue(_yufa.resultReturnedMaxRows(_yufa.getResultCount(result)));

        //can find multiples.
        result = _yufa.findUnitsInYard("CTDU2234", _rc);
        msgCollector = _yufa.validateUnitSearchResult(result, "CTDU2234");
        // Three matches under the cap are reported as a duplicate, not as too many.
        assertTrue(msgCollector.containsMessage(FrameworkPropertyKeys.VALIDATION__DUPLICATE));
        assertFalse(_yufa.resultReturnedMaxRows(_yufa.getResultCount(result)));
        assertEquals(3, _yufa.getResultCount(result));

        //find single
        result = _yufa.findUnitsInYard("CTDU2234601", _rc);
        msgCollector = _yufa.validateUnitSearchResult(result, "CTDU2234601");
        // Exactly one match leaves the collector empty.
        assertEquals(0, msgCollector.getMessageCount());
        assertEquals(1, _yufa.getResultCount(result));

        //can't find any.
        result = _yufa.findUnitsInYard("JUNKXXXXX", _rc);
        msgCollector = _yufa.validateUnitSearchResult(result, "JUNKXXXXX");
        // No match is reported as not in the yard, with a count of zero.
        assertTrue(msgCollector.containsMessage(InventoryPropertyKeys.UNIT_NOT_IN_YARD));
        assertEquals(0, _yufa.getResultCount(result));

    }

    public void testUnitDigits() {
        // A fully typed container number placed in MYI001's container id field must come back from
        // getUnitDigits unchanged.
        String ctrId = "IOYU1234001";
        assertEquals("wrong value for container nbr", ctrId,
                _yufa.getUnitDigits(enterContainerNbrInMYI001(ctrId)));
    }
    
    //does not test much and is a massive data setup.
    //look at individual variform tests forsimpler data population verifications.

    public void donottestVerifyFormPopulation() {
        // JUnit does not run this method because its name lacks the test prefix; it imports units
        // from an XML file as the helper's yard user and then finds one unit to inspect.
        _ufvTestSuite.importSnxFromFile("yipUnitTestData.xml", _ufvTestSuite.getTestUserContextAtYrd1111());
        QueryResult result = _yufa.findUnitsInYard("YIP1234001", _rc);
        // Row 0 of the search result gives the unit facility visit gkey, which is then mapped to
        // the unit gkey for the value object lookup.
        Serializable ufvGkey = (Serializable) result.getValue(0, UnitField.UFV_GKEY);
        Serializable unitGkey = InventoryMobileUtil.getUnitGkey(_rc, ufvGkey);
        //retrieve value object
        ValueHolder vao = QueryUtils.retrieveValueObjectForEntity(_rc, "Unit", unitGkey,
                UnitField.getMobileYardInspectionFields());

        Map<String, FieldChanges> programData = new HashMap<String, FieldChanges>();
        // processSingleUnit fills programData with one FieldChanges per variform id, and each one
        // is then compared field by field against the unit's value object.
        _yufa.processSingleUnit(ufvGkey, programData, _rc);
        assertTrue("Data population failed!", !programData.isEmpty());

        verifyVariformDataPopulation(vao, programData, "MYI002");
        verifyVariformDataPopulation(vao, programData, "MYI003");
        verifyVariformDataPopulation(vao, programData, "MYI010");
        verifyVariformDataPopulation(vao, programData, "MYI011");
        verifyVariformDataPopulation(vao, programData, "MYI008");
        verifyVariformDataPopulation(vao, programData, "MYI006");
        verifyVariformDataPopulation(vao, programData, "MYI012");
        // MYI009 is checked against the unit's slaves value object rather than the unit itself.
        ValueHolder bundleVao = InventoryMobileUtil.getUnitSlavesVao(unitGkey, _rc);
        verifyVariformDataPopulation(bundleVao, programData, "MYI009");
    }


    private void verifyVariformDataPopulation(ValueHolder inVao, Map<String, FieldChanges> inProgramData,
                                              String inVariformId) {
        // Presence of the variform's entry is asserted first, so an id not handled in the chain
        // below still gets this check and nothing more.
        assertTrue("Data population failed for variform <" + inVariformId + ">",
                inProgramData.containsKey(inVariformId));

        if ("MYI002".equals(inVariformId)) {
            verifyMYI002DataPopulation(inVao, inProgramData);

        } else if ("MYI003".equals(inVariformId)) {
            verifyMYI003DataPopulation(inVao, inProgramData);

        } else if ("MYI010".equals(inVariformId)) {
            verifyMYI010DataPopulation(inVao, inProgramData);

        } else if ("MYI011".equals(inVariformId)) {
            verifyMYI011DataPopulation(inVao, inProgramData);

        } else if ("MYI008".equals(inVariformId)) {
            verifyMYI008DataPopulation(inVao, inProgramData);

        } else if ("MYI006".equals(inVariformId)) {
            verifyMYI006DataPopulation(inVao, inProgramData);

        } else if ("MYI012".equals(inVariformId)) {
            verifyMYI012DataPopulation(inVao, inProgramData);

        } else if ("MYI009".equals(inVariformId)) {
            verifyMYI009DataPopulation(inVao, inProgramData);
        }
    }

    private void verifyMYI009DataPopulation(ValueHolder inVao, Map<String, FieldChanges> inProgramData) {
        FieldChanges changes = inProgramData.get("MYI009");

        verifyValue(InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_BUNDLE_I_D2, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_BUNDLE_I_D3, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_BUNDLE_I_D4, inVao, changes);

    }

    private void verifyMYI012DataPopulation(ValueHolder inVao, Map<String, FieldChanges> inProgramData) {
        FieldChanges changes = inProgramData.get("MYI012");
        verifyValue(InventoryMobileGuiMetafield.MY_CONTAINER_GRADE, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_CONTAINER_MATERIAL_MADE_FROM, inVao, changes);
    }

    private void verifyMYI006DataPopulation(ValueHolder inVao, Map<String, FieldChanges> inProgramData) {
        FieldChanges changes = inProgramData.get("MYI006");

        verifyValue(InventoryMobileGuiMetafield.MY_OVER_AFT, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_OVER_FWD, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_OVER_HEIGHT, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_OVER_LEFT, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_OVER_RIGHT, inVao, changes);
    }

    private void verifyMYI008DataPopulation(ValueHolder inVao, Map<String, FieldChanges> inProgramData) {
        FieldChanges changes = inProgramData.get("MYI008");

        verifyValue(InventoryMobileGuiMetafield.MY_SEAL1, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_SEAL2, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_SEAL3, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_SEAL4, inVao, changes);
    }

    private void verifyMYI011DataPopulation(ValueHolder inVao, Map<String, FieldChanges> inProgramData) {
        FieldChanges changes = inProgramData.get("MYI011");

        verifyValue(InventoryMobileGuiMetafield.MY_CSC_DATE, inVao, changes);

    }

    private void verifyMYI002DataPopulation(ValueHolder inVao, Map<String, FieldChanges> inProgramData) {
        FieldChanges changes = inProgramData.get("MYI002");
        verifyValue(InventoryMobileGuiMetafield.MY_SEAL1, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_I_S_O_CODE, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_LINE_OPERATOR, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_NOTES, inVao, changes);
    }

    private void verifyMYI003DataPopulation(ValueHolder inVao, Map<String, FieldChanges> inProgramData) {
        FieldChanges changes = inProgramData.get("MYI003");
        // The unit's damage items arrive as an array under UNIT_DAMAGE_VAO, and only the first
        // item is compared.
        ValueHolder[] dmgVao = (ValueHolder[]) inVao.getFieldValue(UnitField.UNIT_DAMAGE_VAO);


        assertTrue("no change for <" + InventoryMobileGuiMetafield.MY_DAMAGE_S1 + ">",
                changes.hasFieldChange(InventoryMobileGuiMetafield.MY_DAMAGE_S1));
        // Severity is an enum on the unit side and a MobileLov on the form side, so the enum key
        // is compared with the LOV gkey.
        assertEquals("wrong value of <" + InventoryMobileGuiMetafield.MY_DAMAGE_S1 + ">",
                ((EqDamageSeverityEnum) dmgVao[0].getFieldValue(UnitField.DMGITEM_SEVERITY)).getKey(),
                ((MobileLov) changes.getFieldChange(InventoryMobileGuiMetafield.MY_DAMAGE_S1).getNewValue()).getGkey());

        assertTrue("no change for damage type", changes.hasFieldChange(InventoryMobileGuiMetafield.MY_DAMAGE_T1));
        // Damage type and location are compared as the string form of the referenced gkeys against
        // the LOV gkeys.
        assertEquals("wrong value of damage type", dmgVao[0].getFieldValue(ArgoRefField.EQDMGTYP_GKEY).toString(),
                ((MobileLov) changes.getFieldChange(InventoryMobileGuiMetafield.MY_DAMAGE_T1).getNewValue()).getGkey());

        assertTrue("no change for damage location", changes.hasFieldChange(InventoryMobileGuiMetafield.MY_DAMAGE_L1));
        assertEquals("wrong value of location", dmgVao[0].getFieldValue(ArgoRefField.EQCMP_GKEY).toString(),
                ((MobileLov) changes.getFieldChange(InventoryMobileGuiMetafield.MY_DAMAGE_L1).getNewValue()).getGkey());

    }

    private void verifyMYI010DataPopulation(ValueHolder inVao, Map<String, FieldChanges> inProgramData) {
        FieldChanges changes = inProgramData.get("MYI010");
        verifyValue(InventoryMobileGuiMetafield.MY_TARE_WEIGHT, inVao, changes);
        verifyValue(InventoryMobileGuiMetafield.MY_SAFE_WEIGHT, inVao, changes);
    }

    /**
     * Shared check for most variforms: the mobile field must have a change, and its new value must
     * match the unit field that the populator maps it to.
     */
    private void verifyValue(MetafieldId inMobileFieldId, ValueHolder inUnitVao, FieldChanges inChanges) {
        assertTrue("no change for <" + inMobileFieldId + ">", inChanges.hasFieldChange(inMobileFieldId));
        // The unit-side field is resolved through the populator's own mapping rather than being
        // fixed in the test.
        MetafieldId unitFieldId = _mobileFormPopulator.getUnitMetafieldId(inMobileFieldId);

        // A LOV value carries a gkey string, so the unit value is first reduced to a key: an
        // AtomizedEnum gives its key, and anything else gives its toString.
        if (inChanges.getFieldChange(inMobileFieldId).getNewValue() instanceof MobileLov) {
            Object o = inUnitVao.getFieldValue(unitFieldId);
            if (o instanceof AtomizedEnum) {
                o = ((AtomizedEnum) o).getKey();
            } else {
                o = o.toString();
            }
            assertEquals("wrong value of <" + inMobileFieldId + ">", o.toString(),
                    ((MobileLov) inChanges.getFieldChange(inMobileFieldId).getNewValue()).getGkey());
        } else {
            // Non-LOV values are compared as the unit value's string against the raw new value, so
            // plain fields are expected to be stored as strings.
            assertEquals("wrong value of <" + inMobileFieldId + ">", inUnitVao.getFieldValue(unitFieldId).toString(),
                    inChanges.getFieldChange(inMobileFieldId).getNewValue());
        }
    }

    /**
     * Builds program data as if the user had typed the number on the first page: a single MYI001
     * entry holding only the container id change.
     */
    private Map<String, FieldChanges> enterContainerNbrInMYI001(String inCtrId) {
        Map<String, FieldChanges> programData = new HashMap<String, FieldChanges>();
        FieldChanges formMYI001Chngs = new FieldChanges();
        formMYI001Chngs.setFieldChange(InventoryMobileGuiMetafield.MY_CONTAINER_I_D, inCtrId);

        programData.put("MYI001", formMYI001Chngs);
        return programData;
    }


    /**
     * Returns the same context that setUp stored; testWorkFlow passes it to both getAction and
     * executeAction.
     */
    private WebRequestContext getRequestContext() {
        return _rc;
    }


    /**
     * Stub action that ignores all its arguments and answers with a BizResponse whose return value
     * is its own name, so a test can tell which workflow entry was picked.
     */
    private static class MockMobileAction implements IMobileAction {
        private String _actionName;

        MockMobileAction(String inActionName) {
            _actionName = inActionName;
        }

        /**
         * The declared return type is MessageCollector, so callers cast the result back to
         * BizResponse to read the name.
         */
        public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
            BizResponse response = new BizResponse();
            response.setReturnValue(_actionName);
            return response;
        }
    }

    /**
     * Convertor variant that reports a Tek browser; setUp installs the Windows variant instead.
     */
    private class TekBrowserValueConvertor extends TestValueConvertor {

        TekBrowserValueConvertor() {
            super(true);
        }
    }

    private class WindowsBrowserValueConvertor extends TestValueConvertor {
        WindowsBrowserValueConvertor() {
            super(false);
        }
    }

    /**
     * Non-static so it can reach the outer _rc; isTekBrowser simply returns the flag fixed at
     * construction.
     */
    private class TestValueConvertor extends DefaultMobileValueConvertor {
        private boolean _isTekBrowser;

        TestValueConvertor(boolean inIsTekBrowser) {
            _isTekBrowser = inIsTekBrowser;
        }

        public Collection<LovValue> getLovValues(LovKey inLovKey, String inMetafieldId) {
            // LOV values are fetched fresh from the JSFManager bean on each call, using the LOV
            // key's string form and the field id.
            JSFManager jsfManager = (JSFManager) _rc.getBean("JSFManager");
            return (jsfManager.getLovValues(_rc, inLovKey.getKey(), inMetafieldId));
        }

        public boolean isTekBrowser() {
            return _isTekBrowser;
        }
    }

    /**
     * Set in setUp; verifyValue uses it to map mobile fields to unit fields.
     */
    private IInventoryMobileFormPopulator _mobileFormPopulator;
    private IYardUnitsFinderAction _yufa;
    /**
     * Supplies test data and the yard user; it is created with the instance, before setUp, so
     * setUp and the anonymous context can rely on it.
     */
    private UnitUfvSaTestSuite _ufvTestSuite = new UnitUfvSaTestSuite("YIP");
}
