/*
 * Tests the inventory archive variforms by loading the forms XML from the classpath and checking
 * every form and table in it for dotted metafield ids whose parts exist and link compatible entity
 * types. For table INVA001 it also runs an end-to-end check: it creates an advised import unit
 * visit, backdates it past the purge retention period and runs the database purge with archiving
 * enabled. It then finds the archive row by the original visit gkey and queries it through the
 * CRUD delegate with the table's fields. Hibernate sessions, user contexts and settings come from
 * a private inventory test-case helper, which uses two contexts: Cpx11 for settings and the purge,
 * Yard1111 for unit data. Each session start is paired with endHibernate before the next session
 * or CRUD call.
 */
package com.talbero.inventory.archive;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.LongConfig;
import com.talbero.framework.metafields.GuiWidgetEntry;
import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.variforms.api.Variform;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcContextSaTestBase;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.ArchiveUnitFacilityVisit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import junit.framework.TestCase;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;

public class InventoryArchiveVariformSaTestSuite extends UlcContextSaTestBase {

  /**
   * Helper that supplies user contexts, Hibernate session start and end, settings and UFV
   * creation; the protected wrappers below all forward to it.
   */
  private AbstractInventoryTestCase _inventoryTestCase = new InventoryTestCase("Archive Testing Inspector");


  public InventoryArchiveVariformSaTestSuite(String inName) {
    super(inName);
  }


  /**
   * Takes the VIEW metafields of table INVA001, archives a fresh unit, and reads the archive row
   * back with exactly those fields.
   */
  public void testTableFieldsValidForINVA001(){
    Document doc = loadDocumentFromClasspath("InventoryArchiveVariforms.xml");
    Element variformElement = doc.getRootElement();

    List<Element> formElements = variformElement.getChildren("table", variformElement.getNamespace());
    assertTrue(!formElements.isEmpty());

    MetafieldIdList fields = new MetafieldIdList();
    assertTrue(!formElements.isEmpty());
    for (Element formEl : formElements) {
      String formId = formEl.getAttributeValue("id");

      // If INVA001 occurs more than once, the last match wins; if it is absent, fields stays empty
      // and the size assertion below fails.
      if ("INVA001".equals(formId)) {
          Variform form = ViewHelper.findTable(formId);
          fields = form.getMetafieldIdList(FormAction.VIEW);
      }
    }
    assertTrue(fields.getSize() > 0);
    final String CTR_ID = "INVU2113022";
    Serializable ufvGkey = createArchivedUnit(CTR_ID);
    assertNotNull(ufvGkey);

    // The archive row is looked up by the original visit gkey, and only its own primary key is
    // kept; the session is ended before the CRUD delegate query runs.
    startHibernateAtYard1111();
    DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
            .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY ,ufvGkey));
    ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    assertNotNull(arUfv);
    Serializable gkey = arUfv.getArUfvGkey();
    endHibernate();
    ValueObject vao = getValueObjectForPkey(gkey, fields);
    assertNotNull(vao);
    // The archived position name is compared as a raw string, which works because
    // getValueObjectForPkey turns off UI formatting.
    assertTrue("T-GEN_TRUCK".equals(vao.getFieldValue(ArchiveUnitField.AR_UFV_POS_NAME)));
  }

  /**
   * Every form element id is resolved and checked, and errors are collected rather than failing
   * fast, so one run reports every bad field in the assertion message.
   */
  public void testAllFormFieldsValidForIAV() {
    Document doc = loadDocumentFromClasspath("InventoryArchiveVariforms.xml");
    Element variformElement = doc.getRootElement();
    Collection<String> errors = new ArrayList<String>();

    List<Element> formElements = variformElement.getChildren("form", variformElement.getNamespace());
    assertTrue(!formElements.isEmpty());

    // check for entity and classes of all referenced fields for all forms
    for (Element formEl : formElements) {
      String formId = formEl.getAttributeValue("id");
      Form form = ViewHelper.findForm(formId);
      verifyFormFields(form, errors);
    }
    assertTrue(errors.toString(), errors.isEmpty());
  }

  /**
   * Same check as the form test, but for each table element, resolved through findTable.
   */
  public void testAllTableFieldsValidForIAV() {
    Document doc = loadDocumentFromClasspath("InventoryArchiveVariforms.xml");
    Element variformElement = doc.getRootElement();
    Collection<String> errors = new ArrayList<String>();

    List<Element> formElements = variformElement.getChildren("table", variformElement.getNamespace());
    assertTrue(!formElements.isEmpty());

    // check for entity and classes of all referenced fields for all forms
    for (Element formEl : formElements) {
      String formId = formEl.getAttributeValue("id");
      Variform form = ViewHelper.findTable(formId);
      verifyFormFields(form, errors);
    }
    assertTrue(errors.toString(), errors.isEmpty());
  }

  /**
   * Builds the union of INVA001's query, viewable, visible and mandatory query fields, requires
   * the SPARCS note among them, and checks that the archived row carries the note text that
   * createArchivedUnit wrote on the visit.
   */
  public void testTableFieldsValid(){
    final String SPARCS_NOTE = "SPARCS_NOTE";
    Document doc = loadDocumentFromClasspath("InventoryArchiveVariforms.xml");
    Element variformElement = doc.getRootElement();

    List<Element> formElements = variformElement.getChildren("table", variformElement.getNamespace());
    assertTrue(!formElements.isEmpty());

    MetafieldIdList fields = new MetafieldIdList();
    assertTrue(!formElements.isEmpty());
    for (Element formEl : formElements) {
      String formId = formEl.getAttributeValue("id");

      if ("INVA001".equals(formId)) {
          TableVariform form = ViewHelper.findTable(formId);
          RequestContext rc = getRequestContext();
          // The list returned for the query fields becomes the accumulator that the other three
          // field sets are added to.
          fields = form.getQueryFields(rc);
          fields.addAll(form.getViewableFields(rc));
          fields.addAll(form.getVisibleFields(rc));
          fields.addAll(form.getMandatoryQueryFields(rc));

      }
    }
    assertTrue(fields.contains(InventoryArchiveField.AR_UFV_SPARCS_NOTE));
    final String CTR_ID = "INVU2113022";
    Serializable ufvGkey = createArchivedUnit(CTR_ID);
    assertNotNull(ufvGkey);

    startHibernateAtYard1111();
    DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
            .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY ,ufvGkey));
    ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    assertNotNull(arUfv);
    Serializable gkey = arUfv.getArUfvGkey();
    endHibernate();
    // The archive key is resolved again through getArchiveUfvGkeyByUfvGkey, which repeats the
    // lookup above in its own session.
    ValueObject vao = getValueObjectForPkey(getArchiveUfvGkeyByUfvGkey(ufvGkey), fields);
    assertNotNull(vao);
    assertTrue("SPARCS_NOTE".equals(vao.getFieldValue(ArchiveUnitField.AR_UFV_SPARCS_NOTE)));
  }

  /**
   * Maps an original UFV gkey to the primary key of its archive row, using a unique-entity query
   * inside a Yard1111 session; the assertion fails the test when no archive row exists.
   */
  private Serializable getArchiveUfvGkeyByUfvGkey(Serializable inUfvgkey) {
    startHibernateAtYard1111();
    DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
            .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY ,inUfvgkey));
    ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    assertNotNull(arUfv);
    endHibernate();
    return arUfv.getArUfvGkey();
  }

  /**
   * Queries one archive visit by primary key, selecting only the given fields, with full left
   * outer joins and results not formatted for the UI. The response must succeed before the value
   * object stored under the entity name is returned.
   */
  @Nullable
  protected ValueObject getValueObjectForPkey(final Serializable inGkey, MetafieldIdList inFields){
    DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
            .addDqPredicate(PredicateFactory.pkEq(inGkey))
            .addDqFields(inFields)
            .setFullLeftOuterJoin(true)
            .setFormatResultsForUI(false);

    RequestContext context = getRequestContext();
    CrudBizDelegate crudDelegate = (CrudBizDelegate)context.getBean("crudBizDelegate");
    BizResponse bizResponse = crudDelegate.processQuery(context, dq);
    assertTrueResponseSuccess(bizResponse);

    return (ValueObject) bizResponse.getValueObject("ArchiveUnitFacilityVisit");
  }

  /**
   * Transaction template bound to the Yard1111 user context; callbacks passed to invoke run their
   * doInTransaction body through it.
   */
  protected PersistenceTemplate sessionForYard1111() {
    return new PersistenceTemplate(getTestUserContextAtYrd1111());
  }

  public UserContext getTestUserContextAtYrd1111() {
    return _inventoryTestCase.getTestUserContextAtYrd1111();
  }

  /**
   * The locale comes from the Cpx11 context, not from the Yard1111 one.
   */
  protected Locale getUserLocale() {
    return this.getTestUserContextAtCpx11().getUserLocale();
  }

  protected UserContext getTestUserContextAtCpx11() {
    return _inventoryTestCase.getTestUserContextAtCpx11();
  }

  protected void startHibernateAtCpx11() {
    _inventoryTestCase.startHibernateAtCpx11();
  }

  protected void startHibernateAtYard1111() {
    _inventoryTestCase.startHibernateAtYard1111();
  }

  protected void endHibernate() {
    _inventoryTestCase.endHibernate();
  }

  protected void setSetting(Config inConfig, Object inValue) {
    _inventoryTestCase.setSetting(inConfig, inValue);
  }

  protected Object getSetting(Config inConfig) {
    return _inventoryTestCase.getSetting(inConfig);
  }

  /**
   * Resolves "forms/" plus the file name with Spring's DefaultResourceLoader and parses it with
   * JDOM; both an open failure and a parse failure are rethrown as BizFailure carrying the
   * original exception text.
   */
  protected Document loadDocumentFromClasspath(final String inXmlFileName) {

    DefaultResourceLoader loader = new DefaultResourceLoader();
    Resource resource = loader.getResource("forms/" + inXmlFileName);

    // read form resources
    InputStream inputStream;
    try {
      inputStream = resource.getInputStream();
    }
    catch (IOException e) {
      throw BizFailure.create("could not open file: " + e);
    }

    try {
      SAXBuilder builder = new SAXBuilder();
      // Loading external DTDs and expanding external general and parameter entities are switched
      // off, so parsing reads only the resource's own content.
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      return builder.build(inputStream);
    }
    catch (Exception e) {
      throw BizFailure.create("could not build JDOM Tree from file content: " + e);
    }
    finally {
      // The stream is closed on every path, and a close failure is ignored because the outcome is
      // already decided by then.
      try {
        inputStream.close();
      }
      catch (IOException e) {
        // ignored
      }
    }
  }

  /**
   * Wraps the exception in a BizFailure only to render its stack trace, then fails the test with
   * the comment, the test name, the exception and that trace; fail throws, so this never returns
   * normally.
   */
  protected void failOnException(final String inComment, final Exception inCaughtException) {
    BizFailure bf = BizFailure.create(FrameworkPropertyKeys.FAILURE__NAVIS, inCaughtException);
    String errorLog = "\n";
    errorLog += "\nFailure:     " + inComment;
    errorLog += "\nTest:        " + this;
    errorLog += "\nException:   " + inCaughtException;
    errorLog += "\n\nStacktrace:\n" + bf.getStackTraceString();
    fail(errorLog);
  }

  /**
   * Minimal subclass, used only to instantiate the inventory helper with a name.
   */
  private static class InventoryTestCase extends AbstractInventoryTestCase {

    InventoryTestCase(String inS) {
      super(inS);
    }
  }

  /**
   * Iterates over all metafields of passed form and checks for valid metafield ids.
   * @param inForm The form to check.
   * @param inOutErrors the collection the error messages are added to.
   */
  private void verifyFormFields(Variform inForm, Collection<String> inOutErrors){
    // get entity for form (continue if no form entity found).
    EntityId entityId = inForm.getEntityId();
    // Forms without an entity are skipped silently, so none of their fields are checked.
    if (entityId == null) {
      return;
    }

    // check for entity and classes of all referenced fields.
    MetafieldIdList fields = inForm.getMetafieldIdList(FormAction.VIEW);
    // A null or empty VIEW field list leaves nothing to check.
    if (fields != null && fields.getSize() > 0) {
      for (Iterator<MetafieldId> fieldIterator = fields.iterator(); fieldIterator.hasNext();) {
        MetafieldId fieldId = fieldIterator.next();
        try {
          // The qualified id is a dotted path, and each segment is validated in order against the
          // segment to its left.
          validateMetafieldId(fieldId.getQualifiedId(), inOutErrors);
        }
        catch (Exception e) {
          // The error is recorded, and the fail call then aborts the whole test, so later fields
          // of this and other forms go unchecked.
          inOutErrors.add(" Metafield is not qualified field " + fieldId);
          fail(CarinaUtils.getCompactStackTrace(e));
        }
      }
    }
  }

  /**
   * Creates an advised import UFV, backdates it beyond the purge retention period and runs the
   * database purge, which archives the UFV.
   *
   * @param inCtrId the ID of the ctr to create
   * @return the gkey of the original ufv
   */
  private Serializable createArchivedUnit(final String inCtrId) {
    // A one-element array lets the anonymous callback hand the new gkey back, since captured
    // locals must be final.
    final Serializable[] ufvGkey = new Serializable[1];

    try {
      startHibernateAtCpx11();
      // Archiving before purge is switched on in a Cpx11 session; the finally block sets it back
      // to FALSE even when creation or the purge fails.
      setSetting(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, Boolean.TRUE);
      endHibernate();
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          try {
            // The visit is created as S10_ADVISED and its unit is then made IMPORT, so the
            // advised-imports retention rule applies; the SPARCS note is set so the archive copy
            // can be checked later.
            UnitFacilityVisit ufv = _inventoryTestCase.makeUfv(inCtrId, UfvTransitStateEnum.S10_ADVISED);
            TestCase.assertNotNull(ufv);
            ufv.setFieldValue(InventoryField.UFV_SPARCS_NOTE, "SPARCS_NOTE");
            Unit unit = ufv.getUfvUnit();
            TestCase.assertNotNull(unit);
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            ufvGkey[0] = ufv.getUfvGkey();
          }catch(BizViolation  inBizViolation){
            // A business violation while building the unit is turned into a test failure with its
            // stack trace.
            failOnException("", inBizViolation);
          }
        }
      });
      // Both the unit's last state change and the UFV create time are set to this date, so both
      // are older than the retention period.
      Date newDate = getValidDateForPurging(ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);
      startHibernateAtYard1111();
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
      Unit unit = ufv.getUfvUnit();
      assertNotNull(unit);
      unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, newDate);
      endHibernate();
      CrudOperation crud = null;
      BizRequest request = null;
      BizResponse response = null;
      FieldChanges changes = new FieldChanges();
      // The UFV create time is changed through a business request on the invUpdateDetails path,
      // not set directly, and that request must succeed.
      changes.setFieldChange(InventoryField.UFV_CREATE_TIME, newDate);
      // operation 2 updates the existing UFV
      crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, new Serializable[]{ufvGkey[0]});
      request = new BizRequest(getTestUserContextAtYrd1111());
      request.addCrudOperation(crud);
      response = CrudDelegate.executeBizRequest(request, "invUpdateDetails");
      assertTrueResponseSuccess("CREATE_TIME Field Time for ADVISED UFV is saved", response);
      // The purge runs only after both timestamps are backdated and while the archive setting is
      // still on, so the visit is archived.
      invokePurgeBean();
    } finally {
      startHibernateAtCpx11();
      setSetting(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, Boolean.FALSE);
      endHibernate();
    }
    // The original UFV gkey is returned, and callers find the archive row through
    // AR_UFV_ORIGINAL_GKEY.
    return ufvGkey[0];
  }

  private Date getValidDateForPurging(LongConfig inExpireParm) {
    UserContext uc = getTestUserContextAtCpx11();
    // Subtracts (retention days + 2) whole days from now; for example, 5 retained days give a date
    // 7 days, or 604,800,000 ms, ago. The long literals keep the product in long arithmetic, since
    // an int would overflow from 25 days on (86,400,000 × 25 = 2,160,000,000).
    return new Date(new Date().getTime() - (1000l * 60l * 60l * 24l) * (inExpireParm.getValue(uc)+2));
  }

  /**
   * Returns a collection of strings, each providing information regarding an invalid metafield id.
   *
   * @param inMfIdString              String representation of the metafield id to check.
   * @param inOutErrors               the collection the error messages are added to.
   * @return collection of strings, each providing information regarding an invalid metafield id. The collection is
   *         empty, if the argument represents a valid metafield id and no problems have been discovered.
   * @throws Exception                thrown if the metafield id string is null
   */
  private Collection<String> validateMetafieldId(final String inMfIdString, Collection<String> inOutErrors) throws Exception {

    // A null id is reported by an exception, which verifyFormFields turns into an error entry and
    // then a test failure.
    if(inMfIdString == null) {
      throw new Exception("Entered MetafieldIdString is null!");
    }

    // iterate over metafield id parts.
    StringTokenizer tokenizer = new StringTokenizer(inMfIdString, ".");

    // remember the metafield for the node to the left of the current node
    Metafield leftNodeMf = null;

    // iterate over parts, each representing a field node
    while (tokenizer.hasMoreTokens()) {
      // Each dot-separated segment is looked up by itself in the metafield dictionary; for
      // example, "a.b.c" gives three nodes checked left to right.
      String singleMfIdString = tokenizer.nextToken();

      // get metafield instance of the field referenced by the current node
      Metafield singleMf = Roastery.getMetafieldDictionary().findMetafield(MetafieldIdFactory.valueOf(singleMfIdString));

      // pictures can and should be ignored.
      GuiWidgetEntry guiWidget = singleMf == null ? null : singleMf.getGuiWidget();
      GuiWidgetType widgetType = guiWidget == null ? null : guiWidget.getType();
      // Image-widget segments are skipped before leftNodeMf is updated, so the next segment is
      // compared with the node before the image.
      if (GuiWidgetType.IMAGE.equals(widgetType)) {
        continue;
      }

      // An unknown segment is recorded, and because leftNodeMf then becomes null, the class check
      // for the following segment is skipped.
      if (singleMf == null) {
        inOutErrors.add("MetafieldId part for field " + inMfIdString + " is not valid! Invalid field component is " + singleMfIdString + "\n");
      }

      // no point in further testing if a field in the chain is not valid.
      if (leftNodeMf != null && singleMf != null) {
        // retrieve class of type corresponding to left node metafield instance
        Class expectedClassType = HiberCache.getFieldClass(leftNodeMf.getFieldId());

        // retrieve class of class implementing [dynamic] field of current node
        Class fieldClass = HiberCache.getEntityClassForField(singleMf.getFieldId());

        // A missing entity class for the right node is reported instead of being compared.
        if (fieldClass == null) {
          inOutErrors.add("No class found for field " + inMfIdString + ", subMetafieldId " + singleMfIdString + "\n");
        }
        else {
          // The type the left field points to and the entity owning the right field must be
          // related in either direction, so a superclass or subclass on either side passes.
          boolean validClassRelation = expectedClassType.isAssignableFrom(fieldClass) || fieldClass.isAssignableFrom(expectedClassType);
          if (!validClassRelation) {
            inOutErrors.add("MetafieldId for field " + inMfIdString +
                              " is not valid! Right field node ('" + singleMfIdString + "') is part of entity of type "
                              + fieldClass + ", but left field node references entity type "
                              + expectedClassType + "\n");
          }
        }
      }

      leftNodeMf = singleMf;
    }

    // Returns the same collection that was passed in, with any new messages appended.
    return inOutErrors;
  }
  
  /**
   * Runs the database purge bean under the Cpx11 context with no job context; any exception fails
   * the test with its text.
   */
  private void invokePurgeBean(){
    try{
      UserContext uc = getTestUserContextAtCpx11();
      ArgoDatabasePurgeBean purgeBean = (ArgoDatabasePurgeBean)Roastery.getBean("argoDatabasePurgeBean");
      purgeBean.purgeDatabaseWithoutJobContext(uc, null, null);
    }catch(Exception e){
      fail("Purging failed" + e.toString());
    }
  }

  private static final char DELIMITTER = '.';
}
