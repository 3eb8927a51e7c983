/*
 * JUnit tests for SNX export and import of hazardous goods, subsidiary risks and placards. setUp
 * builds fixture data in separate Hibernate sessions: an entity set, two placards and two
 * hazardous goods that use them. It then re-hydrates the goods and placards in a fresh session and
 * adds one subsidiary risk per goods. The export test only logs the generated XML. The import
 * tests read snxHazardousGoods01.xml and check either the resulting entities or an expected
 * failure.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.reference.EntitySet;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 *
 * SNX test suite for export and import of hazardous goods
 *
 */
public class SnxHazardousGoodsSaTestSuite extends AbstractInventoryTestCase {

    private EntitySet _entitySet;

    /**
     * Placards 1 and 2 are setUp fixtures; placards 3 and 4 are filled by testHazardousGoodImport
     * from imported goods.
     */
    private Placard _placard1;
    private Placard _placard2;
    private Placard _placard3;
    private Placard _placard4;

    /**
     * Goods 1 and 2 are created in setUp; goods 3 and 4 are found after the import test runs.
     */
    private HazardousGoods _hzGoods1;
    private HazardousGoods _hzGoods2;
    private HazardousGoods _hzGoods3;
    private HazardousGoods _hzGoods4;

    /**
     * Risks 1 and 2 come from setUp; risks 3 and 4 are looked up after the import.
     */
    private SubsidiaryRisk _subRisks1;
    private SubsidiaryRisk _subRisks2;
    private SubsidiaryRisk _subRisks3;
    private SubsidiaryRisk _subRisks4;


    /**
     * UN1 and UN2 must exist after importing snxHazardousGoods01.xml, and each must carry a
     * subsidiary risk of class CMPL.
     */
    private static final String UN1  = "1158";
    private static final String UN2  = "1003";
    private static final String SUB_RISK = "CMPL";

    public SnxHazardousGoodsSaTestSuite(String inS)
    {
        super(inS);
    }

    public static Test suite()
    {
        return new TestSuite(SnxHazardousGoodsSaTestSuite.class);
    }

    /**
     * Each step runs in its own session at yard 1111, and later steps re-find or hydrate the
     * entities that earlier steps created.
     */
    protected void setUp() throws Exception {
        super.setUp();
        LogUtils.setLogLevel(this.getClass(), Level.DEBUG);
        startHibernateAtYard1111();
        _entitySet = EntitySet.findOrCreateEntitySet("TEST", getOpr1());
        endHibernate();

        startHibernateAtYard1111();
        // Finding a placard before creating it keeps setUp repeatable when an earlier run already
        // stored it.
        _placard1 = Placard.findPlacard("EXPLOSIVES1");
        if (_placard1 == null) {
            _placard1 = Placard.createPlacard("EXPLOSIVES1", "EXPLOSIVES1", new Double("100.0"));
        }
        _placard2 = Placard.findPlacard("MARINE POLLUTANT1");
        if (_placard2 == null) {
            _placard2 = Placard.createPlacard("MARINE POLLUTANT1", "MARINE POLLUTANT1", new Double("100.0"));
        }
        endHibernate();
        
        startHibernateAtYard1111();
        // These calls use the five-argument createOrUpdateHazardousGoods; the importer calls a
        // six-argument form that also passes the number type.
        _hzGoods1 = HazardousGoods.createOrUpdateHazardousGoods(
                "AIR, REFRIGATED LIQUID", "1004", ImdgClass.IMDG_22, _placard1, Boolean.FALSE);

        _hzGoods2 = HazardousGoods.createOrUpdateHazardousGoods(
                "DIISOPROPYLAMINE", "1159", ImdgClass.IMDG_3, _placard2, Boolean.FALSE);
        endHibernate();

        // subsiduary risks

        startHibernateAtYard1111();

        // The goods and placards from the previous session are re-loaded by gkey in the current
        // session before being linked to new risks.
        _hzGoods1 = HazardousGoods.hydrate(_hzGoods1.getHzgoodsGkey());
        _hzGoods2 = HazardousGoods.hydrate(_hzGoods2.getHzgoodsGkey());

        _placard1 = Placard.hydrate(_placard1.getPlacardGkey());
        _placard2 = Placard.hydrate(_placard2.getPlacardGkey());

        _subRisks1 = SubsidiaryRisk.createSubsidiaryRisks(ImdgClass.RISK_MPL, _hzGoods1, _placard1, Boolean.FALSE);
        _subRisks2 = SubsidiaryRisk.createSubsidiaryRisks(ImdgClass.RISK_CMPL, _hzGoods2, _placard2, Boolean.FALSE);

        endHibernate();
    }

    /**
     * Exports the two fixture goods by primary key and logs each element. It asserts nothing, so
     * it fails only if an exception is thrown.
     */
    public void testHazardousGoodsExport() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Executing SNX export of hazardous goods");
        }
        startHibernateAtYard1111();
        //Export Hazardous Goods via SNX.
        IEntityXmlExporter hzGoodsExporter = SnxUtil.getSnxExporterForEntity("HazardousGoods");
        hzGoodsExporter.setPrimaryKeys(new Serializable[]{_hzGoods1.getHzgoodsGkey(), _hzGoods2.getHzgoodsGkey()});

        for (Iterator itr = hzGoodsExporter.getElementIterator(); itr.hasNext(); )
        {
            Element e = (Element)itr.next();
            LOGGER.debug("\n\nHazards Element = \n" + XmlUtil.toString(e, true));
        }

        endHibernate();
    }

    /**
     * Checks that both goods in the file exist by UN number, that each has a CMPL subsidiary risk,
     * and that each has a placard.
     */
    public void testHazardousGoodImport() {
        //Importing a SNX file that has Hazardous Goods, subsidaryRisks and its placards.
        importSnxFromFile("snxHazardousGoods01.xml", getTestUserContextAtYrd1111());

        startHibernateAtYard1111();

        //Testing if we have imported Hazardous Goods entity correctly.
        _hzGoods3 = HazardousGoods.findHazardousGoods(UN1);
        assertNotNull("Cannot find Hazardous Goods Entity with UN Number: " + UN1, _hzGoods3);

        _hzGoods4 = HazardousGoods.findHazardousGoods(UN2);
        assertNotNull("Cannot find Hazardous Goods Entity with UN Number: " + UN2, _hzGoods4);

        // These gkeys tie the risk lookups below to the imported goods.
        Serializable hzGkey1 = _hzGoods3.getHzgoodsGkey();
        Serializable hzGkey2 = _hzGoods4.getHzgoodsGkey();

        //Testing if we have imported Subsidiary Risks entity correctly.
        _subRisks3 = SubsidiaryRisk.findSubsidiaryRisk(ImdgClass.getEnum(SUB_RISK), hzGkey1);
        assertNotNull("Cannot find Subsidiary Risk tied to Hazardous Goods : " + _hzGoods3.getHzgoodsProperShippingName(), _subRisks3);

        _subRisks4 = SubsidiaryRisk.findSubsidiaryRisk(ImdgClass.getEnum(SUB_RISK), hzGkey2);
        assertNotNull("Cannot find Subsidiary Risk tied to Hazardous Goods : " + _hzGoods4.getHzgoodsProperShippingName(), _subRisks4);

        //Testing if we have imported Placard entity correctly.
        _placard3 = _hzGoods3.getHzgoodsPlacard();
        assertNotNull("Cannot find Placard tied to Hazardous Goods: " + _hzGoods3.getHzgoodsProperShippingName(), _placard3);

        _placard4 = _hzGoods4.getHzgoodsPlacard();
        assertNotNull("Cannot find Placard tied to Hazardous Goods: " + _hzGoods4.getHzgoodsProperShippingName(), _placard4);
        endHibernate();

    }

    /**
     * Pushes the first hazard's un to five characters and expects the import to fail on the
     * importer's four-character limit.
     */
    public void testValidateUnNumberLength() {

        Document snxDocument = loadDocumentFromClasspath("snxHazardousGoods01.xml");

        Element hzgoodsElement = snxDocument.getRootElement().getChild("hazardous-goods");

        List hazards = hzgoodsElement.getChildren("hazard");
        if(hazards.size()>0){

            Element hazardElement = (Element) hazards.get(0);

            String UN = hazardElement.getAttributeValue("un", hzgoodsElement.getNamespace());
            // For example "1158" has length 4 and becomes "12345", which breaks the limit. A value
            // that is already five or more characters long is left as it is.
            if(UN != null && UN.length() < 5){
                hazardElement.setAttribute("un", "12345");
            }

        }

        // Imports the edited document held in memory, not the file on disk.
        MessageCollector mc = importSnxElement(snxDocument, getTestUserContextAtYrd1111());
        assertResponseFailed(mc, ArgoPropertyKeys.INFO);

    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }


    private static final Logger LOGGER = Logger.getLogger(SnxHazardousGoodsSaTestSuite.class);


}
