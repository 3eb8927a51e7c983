package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 *
 * Testclass for checking the SNX import of Unit VgmWtKg and Gross Wt KG,
 * with valid and negative weights for full and empty units.
 *
 */
public class SnxUnitVgmSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Construct
	 *
	 * @param inS the name of the test being run
	 */
	public SnxUnitVgmSaTestSuite(String inS) {
		// JUnit 3 builds one instance per test method, so each test starts from a freshly loaded
		// copy of the unit XML.
		super(inS);
	}

	protected void setUp() throws Exception {
		super.setUp();
		// Placeholders must be filled before any test edits the XML, because the tests search for
		// the valid weights, not the placeholder names.
		prepareUnit();

	}
	
	
	/**
	 * A positive scenario, where the Gross Wt and the Vgm Wt are imported with valid values.
	 */
	public void testVgmWtUpdateOnSnxImport() {
		assertNotNull(prepareUnitDoc());
		importSnx(_unitDoc, getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		Unit unit = reloadUnitById(CTR_ID);
		assertEquals(Double.valueOf(VALID_GROSS_WT_KG), unit.getUnitGoodsAndCtrWtKg());
		assertEquals(Double.valueOf(VALID_VGM_WT_KG), unit.getUnitGoodsAndCtrWtKgVerfiedGross());
		endHibernate();

	}

	/**
	 * Where the VGM Wt is negative, the snx import fails.
	 */

	public void testVgmWtUpdateOnSnxImportForNegativeValue() {
		// This runs after setUp, so it finds the substituted "25000". replaceAll changes every
		// occurrence of that text in the XML, not only the VGM field.
		_vgmUnitXml = _vgmUnitXml.replaceAll(VALID_VGM_WT_KG, NEGATIVE_WT_KG);
		assertNotNull(prepareUnitDoc());
		MessageCollector mc = importSnxDocument(_unitDoc, getTestUserContextAtYrd1111());
		// The expected key is the gross weight one, even though only the VGM value is negative
		// here.
		TestUtils.assertResponseFailed(mc, InventoryPropertyKeys.UNITS__GROSSWT_NEGATIVE);
	}

	/**
	 * A MTY unit with a lower Gross Wt and the valid VGM Wt imports successfully.
	 */

	public void testVgmWtUpdateOnSnxImportForMtyUnit() {
		// This switches every FCL key in the XML to MTY.
		_vgmUnitXml = _vgmUnitXml.replaceAll(FreightKindEnum.FCL.getKey(), FreightKindEnum.MTY.getKey());
		// The gross weight drops to 1900, below the 25000 VGM weight.
		_vgmUnitXml = _vgmUnitXml.replaceAll(VALID_GROSS_WT_KG, "1900");
		assertNotNull(prepareUnitDoc());
		MessageCollector mc = importSnxDocument(_unitDoc, getTestUserContextAtYrd1111());
		TestUtils.assertTrueResponseSuccess(mc);
	}

	/**
	 * Where the Gross Wt Kg is negative, the snx import fails.
	 */
	public void testGrossWtUpdateOnSnxImportForNegativeValue() {
		_vgmUnitXml = _vgmUnitXml.replaceAll(VALID_GROSS_WT_KG, NEGATIVE_WT_KG);
		assertNotNull(prepareUnitDoc());
		MessageCollector mc = importSnxDocument(_unitDoc, getTestUserContextAtYrd1111());
		TestUtils.assertResponseFailed(mc, InventoryPropertyKeys.UNITS__GROSSWT_NEGATIVE);
	}

	/**
	 * A MTY unit with the valid Gross Wt Kg and VGM Wt imports successfully.
	 */

	public void testGrossWtUpdateOnSnxImportForMtyUnit() {
		_vgmUnitXml = _vgmUnitXml.replaceAll(FreightKindEnum.FCL.getKey(), FreightKindEnum.MTY.getKey());
		assertNotNull(prepareUnitDoc());
		MessageCollector mc = importSnxDocument(_unitDoc, getTestUserContextAtYrd1111());
		TestUtils.assertTrueResponseSuccess(mc);
	}


	/**
	 * Asserts that the first severe message is a field violation of the given field.
	 *
	 * @param inMc the collector holding the import messages
	 * @param inViolatedField the field expected to be violated
	 */
	private void assertUserMessageFieldViolation(MessageCollector inMc, MetafieldId inViolatedField) {
		// This throws NoSuchElementException when no SEVERE message was collected.
		UserMessage um = (UserMessage) inMc.getMessages(MessageLevel.SEVERE).iterator().next();
		assertTrue(um instanceof MetafieldUserMessage);

		MetafieldId fieldViolated = ((MetafieldUserMessage) um).getMetafieldId();
		assertEquals(inViolatedField, fieldViolated);
	}
	
	
	/**
	 * Fills the placeholders of the unit xml with the date, container id and valid weights.
	 */
	private void prepareUnit() {
		// replaceAll treats the first argument as a regex. The placeholder names hold no special
		// characters, so they match literally.
		_vgmUnitXml = _vgmUnitXml.replaceAll(CREATED_VERIFIED_DATE, translateDate());
		_vgmUnitXml = _vgmUnitXml.replaceAll(UNIQUE_CONTAINER_ID, CTR_ID);
		_vgmUnitXml = _vgmUnitXml.replaceAll(GROSS_WT_KG, VALID_GROSS_WT_KG);
		_vgmUnitXml = _vgmUnitXml.replaceAll(VGM_WT_KG, VALID_VGM_WT_KG);

	}

	private Document prepareUnitDoc() {
		// getBytes uses the platform default charset.
		byte[] snxBytes = _vgmUnitXml.getBytes();
		_unitDoc = buildDocumentFromByteArray(snxBytes);
		LOGGER.error("Importing unit...\n" + XmlUtil.toString(_unitDoc, true));
		return _unitDoc;
	}
  
	private String translateDate() {
		// A Hibernate session is opened so the thread complex is set. Without a complex, the
		// formatter keeps the JVM default time zone.
		startHibernateAtYard1111();
		SimpleDateFormat sdf = new SimpleDateFormat(XML_DATE_TIME_FORMAT);
		if (ContextHelper.getThreadComplex() != null) {
			TimeZone tz = getTestUserContextAtYrd1111().getTimeZone();
			sdf.setTimeZone(tz);
		}
		endHibernate();
		// The pattern has seconds precision and no zone offset, so the text depends on the time
		// zone chosen above.
		return sdf.format(ArgoUtils.timeNow());
	}

	/**
	 * The id is made once per class load, so every test method uses the same container id.
	 */
	private static final String CTR_ID = ArgoTestUtil.getUniqueId("VGMU");

	public static final String CREATED_VERIFIED_DATE = "CREATED_VERIFIED_DATE";
	public static final String VGM_WT_KG = "VGM_WT_KG";
	public static final String VALID_VGM_WT_KG = "25000";
	public static final String NEGATIVE_WT_KG = "-12500";
	public static final String VALID_GROSS_WT_KG = "15000";
	public static final String GROSS_WT_KG = "GROSS_WT_KG";
	public static final String UNIQUE_CONTAINER_ID = "UNIQUE_CONTAINER_ID";
	private static final String XML_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";


	private String _vgmUnitXml = loadFileAsStringFromClasspath("snxTestUnitVgmWtValidation.xml");
	private Document _unitDoc;
	private static final Logger LOGGER = Logger.getLogger(SnxUnitVgmSaTestSuite.class);


}
