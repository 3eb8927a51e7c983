/*
 * Checks the form and table definitions in forms/InventoryVariforms.xml against the metafield
 * dictionary, the Hibernate mapping and the domain query layer. setUp parses that XML and builds a
 * list of GUI-only metafield ids from the files named in _guiMetafieldXmlFiles, keeping both in
 * instance fields that the tests read. Each test picks form or table elements by id and looks up
 * the live definition through ViewHelper. It then checks that definition's fields, runs a query
 * with them, or compares its default search field. Dotted field ids are validated part by part,
 * with each pair of neighbouring parts checked for entity class compatibility.
 */
package com.talbero.inventory;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.variforms.api.Variform;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcContextSaTestBase;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.testng.annotations.BeforeMethod;

/**
 * Extends the ULC context test base; database access for the query test goes through a separate
 * inventory test case held in _inventoryTestCase rather than through this class.
 */
public class InventoryVariformSaTestSuite extends UlcContextSaTestBase {

    public InventoryVariformSaTestSuite(String inName) {
        super(inName);
    }

    /**
     * Each lookup runs only while its field is still null, so repeated setUp calls on the same
     * instance parse the XML files once; every test relies on _variformElement being set here.
     */
    @Override
    @BeforeMethod
    protected void setUp() throws Exception {
        super.setUp();
        if (_variformElement == null) {
            Document doc = loadDocumentFromClasspath("InventoryVariforms.xml");
            _variformElement = doc.getRootElement();
        }
        if (_guiFieldList == null) {
            _guiFieldList = getGuiFields();
        }
    }

    /**
     * Every form child of the root, taken in the root's namespace, is resolved by its id and
     * passed to verifyFormFields; an XML with no form elements fails the first assertion.
     */
    public void testFieldsValid() {

        List<Element> formElements = _variformElement.getChildren("form", _variformElement.getNamespace());
        assertTrue(!formElements.isEmpty());
        for(Element formEl : formElements )
        {
            String formId =  formEl.getAttributeValue( "id" );
            Form form = ViewHelper.findForm(formId);
            verifyFormFields( form );
        }
    }

    /**
     * Only the table with id INV051 supplies fields: its QUERY-action metafield ids are added to a
     * MoveEvent domain query, and the test passes when running that query throws nothing. Without
     * an INV051 table, fields stays an empty list and the query runs with no added fields.
     */
    public void testNumberOfFieldsAllowed(){
        List<Element> formElements = _variformElement.getChildren(TABLE, _variformElement.getNamespace());
        assertTrue(!formElements.isEmpty());
        MetafieldIdList fields = new MetafieldIdList();
        assertTrue(!formElements.isEmpty());
        for(Element formEl : formElements )
        {
            String formId =  formEl.getAttributeValue( "id" );
            if("INV051".equals(formId)) {
                Variform form = ViewHelper.findTable(formId);
                fields = form.getMetafieldIdList(FormAction.QUERY);
            }
        }
        // The Hibernate session for yard 1111 is opened before the query and ended in finally, so
        // a failing query still ends it.
        _inventoryTestCase.startHibernateAtYard1111();
        try {
            DomainQuery dq = QueryUtils.createDomainQuery("MoveEvent");
            dq.addMetafieldIds(fields);
            HibernateApi.getInstance().findValuesByDomainQuery(dq);
        }
        finally {
            _inventoryTestCase.endHibernate();
        }
    }

    /**
     * Each of the three tables must be declared among the table elements and must use the unit id
     * field of its own entity as its default search field; the Java assert lines only take effect
     * when assertions are enabled.
     */
    public void testDefaultSearchColumn() {
        TableVariform form = getTableVariform("INV007");
        assert form != null : "Unable to find UnitFacilityVisit variform INV007";
        assertTrue(UnitField.UFV_UNIT_ID.equals(form.getDefaultSearchMetafieldId()));

        form = getTableVariform("INV029");
        assert form != null : "Unable to find WorkInstruction variform INV029";
        assertTrue(UnitField.WI_UNIT_ID.equals(form.getDefaultSearchMetafieldId()));

        form = getTableVariform("INV051");
        assert form != null : "Unable to find MoveEvent variform INV051";
        assertTrue(UnitField.MVE_UNIT_ID.equals(form.getDefaultSearchMetafieldId()));
    }

    /**
     * Returns a table only when the XML declares a table element with inFormId, so a table that
     * ViewHelper could resolve but the file does not list gives null; the first matching element
     * wins.
     */
    @Nullable
    private TableVariform getTableVariform(String inFormId) {
        List<Element> formElements = _variformElement.getChildren(TABLE, _variformElement.getNamespace());
        for(Element formEl : formElements ) {
            String formId =  formEl.getAttributeValue( "id" );
            if (inFormId.equals(formId)) {
                return ViewHelper.findTable(formId);
            }
        }
        return null;
    }

    private void verifyFormFields(Form inForm) {
        EntityId entityId = inForm.getEntityId();
        if (entityId == null) {
            // forms without an entity are not checked
            return;
        }
        // Only the fields of the CREATE action are checked; any exception from the dictionary
        // lookup or validation becomes a test failure carrying its text, which stops the test at
        // the first bad field.
        MetafieldIdList fields = inForm.getMetafieldIdList(FormAction.CREATE);
        for (MetafieldId fieldId : fields) {
            try {
                Metafield mf = Roastery.getMetafieldDictionary().findMetafield(fieldId);
                // GUI-only, unknown, synthetic and image fields are not validated
                if (_guiFieldList.contains(fieldId) || mf == null || mf.isSyntheticField()
                    || fieldId.getQualifiedId().contains("Image") || getGuiFields().contains(fieldId)) {
                    continue;
                }
                validateMetafieldId(fieldId.getQualifiedId());
            }
            catch (Exception e) {
                fail(e.toString());
            }
        }
    }

    /**
     * Reads forms/<name> through Spring's DefaultResourceLoader, which resolves a path without
     * prefix from the classpath. Open and parse errors are rethrown as BizFailure carrying the
     * cause's text; the stream is closed in finally and a close error is ignored.
     */
    protected Document loadDocumentFromClasspath(String inXmlFileName) {
        DefaultResourceLoader loader = new DefaultResourceLoader();
        Resource resource = loader.getResource("forms/" + inXmlFileName);

        InputStream inputStream;
        try {
            inputStream = resource.getInputStream();
        }
        catch (IOException e) {
            throw BizFailure.create("could not open file: " + e);
        }

        try {
            SAXBuilder builder = new SAXBuilder();
            // These three features turn off loading the external DTD and resolving external
            // general and parameter entities, so the parser reads only the file's own content.
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return builder.build(inputStream);
        }
        catch (Exception e) {
            throw BizFailure.create("could not build JDOM Tree from file content: " + e);
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * Splits the id on dots and looks each part up as its own metafield; an unknown part, a part
     * whose owning entity class HiberCache does not give, or a neighbouring pair with unrelated
     * classes raises an Exception. For A.B.C the pairs (A,B) and (B,C) are checked.
     * StringTokenizer drops empty tokens, so A..B is treated like A.B and an empty string passes
     * with no checks.
     */
    private void validateMetafieldId(String inMfIdString) throws Exception {
        if (inMfIdString == null) {
            throw new Exception("Entered MetafieldIdString is null!");
        }

        StringTokenizer tokenizer = new StringTokenizer(inMfIdString, ".");
        Metafield leftNodeMf = null;

        while (tokenizer.hasMoreTokens()) {
            String singleMfIdString = tokenizer.nextToken();

            Metafield singleMf = Roastery.getMetafieldDictionary().findMetafield(MetafieldIdFactory.valueOf(singleMfIdString));

            if (singleMf == null)
                throw new Exception("MetafieldId part for field " + inMfIdString + " is not valid! Invalid field component is " + singleMfIdString);
            else {
                if (leftNodeMf != null) {
                    // The left part's field class is the type it references; the right part must
                    // belong to an entity of that type, a subclass or a superclass, which is what
                    // the two isAssignableFrom checks accept.
                    Class<?> expectedClassType = HiberCache.getFieldClass(leftNodeMf.getFieldId());

                    Class<?> fieldClass = HiberCache.getEntityClassForField(singleMf.getFieldId());

                    if (fieldClass == null)
                        throw new Exception("No class found for field " + inMfIdString + ", subMetafieldId " + singleMfIdString);


                    if (!expectedClassType.isAssignableFrom(fieldClass) &&
                            !fieldClass.isAssignableFrom(expectedClassType)) {
                        throw new Exception("MetafieldId for field " + inMfIdString + " is not valid! Right field node ('" + singleMfIdString + "') is part of entity of type " + fieldClass + ", but left field node references entity type " + expectedClassType);
                    }
                }
            }
            // Kept as the left node so the next part is compared with this one; the first part has
            // no left neighbour and is only looked up.
            leftNodeMf = singleMf;
        }
    }

    /**
     * Same as the single-argument loader except that the caller gives the folder;
     * getGuiFieldElements uses it with the metafields folder.
     */
    protected Document loadDocumentFromClasspath(String inParentFolder, String inXmlFileName) {
        DefaultResourceLoader loader = new DefaultResourceLoader();
        Resource resource = loader.getResource(inParentFolder + "/" + inXmlFileName);

        InputStream inputStream;
        try {
            inputStream = resource.getInputStream();
        }
        catch (IOException e) {
            throw BizFailure.create("could not open file: " + e);
        }

        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return builder.build(inputStream);
        }
        catch (Exception e) {
            throw BizFailure.create("could not build JDOM Tree from file content: " + e);
        }
        finally {
            try {
                inputStream.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Files read from the metafields folder; every metafield element in them counts as a GUI-only
     * field that verifyFormFields skips. Each file must exist and parse, or the BizFailure from
     * the loader ends setUp.
     */
    protected static final String[] _guiMetafieldXmlFiles = {
                                                             "ApexGuiMetafields.xml",
                                                             "ArgoGuiMetafields.xml",
                                                             "ArgoMobileGuiMetafields.xml",
                                                             "VesselGuiMetafields.xml",
                                                             "VesselMobileGuiMetafields.xml",
                                                             "InventoryGuiMetafields.xml",
                                                             "InventoryMobileGuiMetafields.xml",
                                                             "RoadGuiMetafields.xml",
                                                             "RoadMobileGuiMetafields.xml",
                                                             "CargoGuiMetafields.xml",
                                                             "CargoMobileGuiMetafields.xml",
                                                             "OrdersGuiMetafields.xml",
                                                             "RailGuiMetafields.xml",
                                                             "RailMobileGuiMetafields.xml",
                                                             "RoadApptsGuiMetafields.xml",
                                                             "ServicesGuiMetafields.xml",
                                                             "YardGuiMetafields.xml",
                                                             "SpatialGuiMetafields.xml",
                                                             "ControlGuiMetafields.xml",
                                                             };

    /**
     * Collects the metafield children of each file's root in the order the array lists the files;
     * ids that appear in several files are kept each time.
     */
    public List<Element> getGuiFieldElements() {
        List<Element> guiFieldElements = new ArrayList<Element>();

        for (String xml : _guiMetafieldXmlFiles) {
            Document doc = loadDocumentFromClasspath("metafields", xml);
            Element metafieldsElement = doc.getRootElement();
            guiFieldElements.addAll(metafieldsElement.getChildren("metafield", metafieldsElement.getNamespace()));
        }

        return guiFieldElements;
    }

    /**
     * Turns each element's id attribute into a MetafieldId through MetafieldIdFactory; the list is
     * rebuilt from the files on every call.
     */
    public MetafieldIdList getGuiFields() {
        MetafieldIdList compositeGuiFieldIds = new MetafieldIdList();
        for(Element fieldElement : getGuiFieldElements()) {
            String fieldId = fieldElement.getAttributeValue("id");
            compositeGuiFieldIds.add(MetafieldIdFactory.valueOf(fieldId));
        }
        return compositeGuiFieldIds;
    }

    /**
     * Overrides sessionForYard1111 as public and delegates to the inherited version.
     */
    private static class InventoryTestCase extends AbstractInventoryTestCase {
        InventoryTestCase(String inS) {
            super(inS);
        }

        @Override
        public PersistenceTemplate sessionForYard1111() {
            return super.sessionForYard1111();
        }
    }

    /**
     * Filled by setUp and null until then.
     */
    private MetafieldIdList _guiFieldList = null;
    private Element _variformElement;
    private static final String TABLE = "table";
    private AbstractInventoryTestCase _inventoryTestCase = new InventoryTestCase("testing variforms");
}
