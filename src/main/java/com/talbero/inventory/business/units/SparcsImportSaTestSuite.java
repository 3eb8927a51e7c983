/*
 * Exercises SPARCS data loading and unit queries against the yard set on the thread.
 * testInventoryImport gets the SPARCS loader bean and locates its data source, then opens a
 * Hibernate session at yard 1111 and loads that yard's UnitYardVisit entities, logging their
 * count, the elapsed time and each visit. doScalarQuery asks the same yard for field values only,
 * a list that addAllProperties widens with properties of related entities, and logs at most 50
 * rows. The two importer getters fetch beans by name from Roastery.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.SparcsLoader;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.business.api.SparcsInventoryImporter;
import com.talbero.inventory.business.api.SparcsMovesImporter;
import com.talbero.inventory.business.api.UnitField;

import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;

/**
 * Various tests for SPARCS imports
 *
 */
public class SparcsImportSaTestSuite extends BaseArgoTestCase {

	/**
	 * Construct
	 * @param inS the name of the test being run
	 */
	public SparcsImportSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Builds a JUnit 3 suite from the public methods of this class whose names begin with test.
	 */
	public static Test suite(){
		return new TestSuite(SparcsImportSaTestSuite.class);
	}

	protected void setUp() throws Exception {
		super.setUp();
		// Sets this class's logger to DEBUG, which also lets the info lines from the queries
		// through.
		LogUtils.setLogLevel(SparcsImportSaTestSuite.class, Level.DEBUG);
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testInventoryImport(){
		SparcsLoader sl = (SparcsLoader) Roastery.getBean("sparcsLoader");
		sl.locateDataSource();

		startHibernateAtYard1111();  // make sure we have the current yard

		// Reads the yard from the thread context, so it has to run between
		// startHibernateAtYard1111 and endHibernate.
		doHydrationQuery();

		endHibernate();
	}

	private void doHydrationQuery(){
		// With no yard on the thread this is null, and yard.getYrdGkey() below then throws a
		// NullPointerException.
		Yard yard = ContextHelper.getThreadYard();
		long startTime = DateUtil.getStartTime();

		DomainQuery dq = QueryUtils.createDomainQuery("UnitYardVisit").addDqPredicate(
				PredicateFactory.eq(UnitField.UYV_YARD, yard.getYrdGkey()));
		// Hydrates full entities, unlike doScalarQuery, which fetches only the listed field
		// values.
		List uyvList = _hibernateApi.findEntitiesByDomainQuery(dq);

		LOGGER.info("testContainerHydration: " + DateUtil.formElapsedTimeMsg(startTime, "to hydrate <" + uyvList.size() + "> units"));

		for (Iterator iterator = uyvList.iterator(); iterator.hasNext();) {
			UnitYardVisit uyv = (UnitYardVisit) iterator.next();
			LOGGER.info("testContainerHydration: " + uyv);
		}

	}

	/**
	 * Its name lacks the test prefix, so the suite built in suite() does not run it as a test.
	 */
	public void doScalarQuery(){
		Yard yard = ContextHelper.getThreadYard();
		long startTime = DateUtil.getStartTime();

		DomainQuery dq = QueryUtils.createDomainQuery("UnitYardVisit")
				.addDqField(UnitField.UYV_PRIMARY_EQ_ID)
				.addDqField(UnitField.UYV_PRIMARY_EQTYPE_ID)
				.addDqField(UnitField.UYV_CATEGORY)
				.addDqField(UnitField.UYV_LAST_KNOWN_POSITION)
				.addDqField(UnitField.UYV_POS_LOC_TYPE)
				.addDqField(UnitField.UYV_POS_LOC_ID)
				.addDqField(UnitField.UYV_POS_SLOT)
				.addDqField(UnitField.UYV_GOODS)
				.addDqField(UnitField.UYV_HAZARDS)
				.addDqField(UnitField.UYV_ORIGIN)
				.addDqField(UnitField.UYV_CMDTY)
				.addDqField(UnitField.UYV_POD)
				.addDqField(UnitField.UYV_POD_ID)
				.addDqPredicate(PredicateFactory.eq(UnitField.UYV_YARD, yard.getYrdGkey()));

		// A null path adds the visit's own properties as they are; a path such as UYV_UNIT
		// prefixes each property of the entity reached through it, giving a compound field.
		addAllProperties("UnitYardVisit", null, dq);
		addAllProperties("UnitFacilityVisit", UnitField.UYV_UFV, dq);
		addAllProperties("Unit", UnitField.UYV_UNIT, dq);
		// Unit properties are added a second time here, this time reached through the primary UE
		// field.
		addAllProperties("Unit", UnitField.UYV_PRIMARY_UE, dq);
		addAllProperties("Equipment", UnitField.UYV_PRIMARY_EQ, dq);

		QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);

		LOGGER.info("testScalarQuery: " + DateUtil.formElapsedTimeMsg(startTime, "to query <" + qr.getCurrentResultCount() + "> units"));

		String spacer = " : ";
		// Stops at whichever comes first, the result count or 50 rows: with 3 results it logs 3
		// rows, with 200 it logs 50.
		for (int i = 0; i < qr.getCurrentResultCount() && i < 50; i++) {
			LOGGER.info("testScalarQuery: " + qr.getValue(i, UnitField.UYV_PRIMARY_EQ_ID) + spacer
									+ qr.getValue(i, UnitField.UYV_PRIMARY_EQTYPE_ID) + spacer
									+ qr.getValue(i, UnitField.UYV_LAST_KNOWN_POSITION) + spacer
									+ qr.getValue(i, UnitField.UYV_POS_SLOT) + spacer
									+ qr.getValue(i, UnitField.UYV_CATEGORY) );
		}
	}

	private void addAllProperties(String inEntityName, MetafieldId inPath, DomainQuery inDq){
		ClassMetadata meta = HiberCache.getClassMetadata(inEntityName);
		String[] props = meta.getPropertyNames();
		for (int i = 0; i < props.length; i++) {
			// The type is looked up by the bare property name, not by entity, and properties with
			// no known type or a collection type are skipped.
			Type fieldType = HiberCache.getFieldType(props[i]);
			if (fieldType != null && ! fieldType.isCollectionType() ) {
				MetafieldId metafieldId = MetafieldIdFactory.valueOf(props[i]);
				if (inPath != null) {
					metafieldId = MetafieldIdFactory.getCompoundMetafieldId(inPath, metafieldId);
				}
				inDq.addDqField(metafieldId);
			}
		}

	}

	private SparcsInventoryImporter getImporter(){
		// The cast fails with a ClassCastException if the bean under this name is of another type.
		Object bean = Roastery.getBean( "sparcsInventoryImporter" );
		return ((SparcsInventoryImporter)bean);
	}

	private SparcsMovesImporter getMovesImporter(){
		Object bean = Roastery.getBean( "sparcsMovesImporter" );
		return ((SparcsMovesImporter)bean);
	}

	private static final Logger LOGGER = Logger.getLogger(SparcsImportSaTestSuite.class.getName());
}
