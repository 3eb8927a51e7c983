/*
 * A JUnit 3 suite built on HibernateMappingSaCommonTestSuite whose two skip hooks keep only
 * inventory classes and only tables prefixed "ref_placards" or "inv_". It adds one row-size test.
 * That test takes the declared field names of UnitFacilityVisitHbr as metafield ids and compares
 * the maximum row size Hibernate computes for them with the size the database reports for
 * inv_unit_fcy_visit. It then computes hydrated-entity row sizes for a five-class list and for a
 * longer list with repeated classes.
 */
package com.talbero.inventory.persistence;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateMappingSaCommonTestSuite;
import com.talbero.framework.persistence.hibernate.customization.HibernateMappingUtils;
import com.talbero.framework.persistence.util.DatabaseUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitFacilityVisitHbr;
import com.talbero.inventory.business.units.UnitYardVisit;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class InventoryHibernateConfigSaTestSuite extends HibernateMappingSaCommonTestSuite {

	public InventoryHibernateConfigSaTestSuite(String inName) {
		super(inName);
	}

	/**
	 * JUnit 3 builds the suite from this class, running each public no-argument method whose name
	 * starts with "test".
	 */
	public static Test suite() {
		return new TestSuite(InventoryHibernateConfigSaTestSuite.class);
	}


	/**
	 * Returns true, so the class is skipped, for any fully qualified name without ".inventory." in
	 * it: Equipment in the argo reference package is skipped, while Unit in the inventory units
	 * package is kept.
	 */
	protected boolean isClassHasToBeSkipped(String inClassName) {
		return !inClassName.contains(".inventory.");
	}

	/**
	 * Only names starting with "ref_placards" or "inv_" give false; "inv_unit_fcy_visit" is kept
	 * and any other prefix is skipped.
	 */
	protected boolean isTableHasToBeSkipped(String inTableName) {
		return !(inTableName.startsWith("ref_placards") || inTableName.startsWith("inv_"));
	}



	public void testUfvSizes() {
		RequestContext requestContext = new StandAloneTestPresentationRequestContext(getTestUser());
		IMetafieldDictionary metafieldDictionary = requestContext.getIMetafieldDictionary();
		Set<String> ufvMfSet = new HashSet<String>();
		// getDeclaredFields returns only the fields declared on UnitFacilityVisitHbr itself, not
		// inherited ones, and the set drops any repeated name before the list is built.
		for (Field ufvField: UnitFacilityVisitHbr.class.getDeclaredFields()) {
			ufvMfSet.add(ufvField.getName());
		}
		MetafieldIdList test = new MetafieldIdList();
		test.addAll(new MetafieldIdList(ufvMfSet));

		Long time = System.currentTimeMillis();
		int bytesFromHibernate = HibernateMappingUtils.getMaxRowSizeFromHibernate(new MetafieldIdList(ufvMfSet), metafieldDictionary);
		Long delta = System.currentTimeMillis() - time;
		// The database size comes back as an Integer and can be null, which is why it is not
		// unboxed here.
		Integer bytesFromDb = DatabaseUtils.getMaxRowSizeFromDatabase("inv_unit_fcy_visit");

		// The comparison runs only when the database reports a size; with null the test goes on
		// without checking the Hibernate figure.
		if (bytesFromDb != null)
			assertEquals(bytesFromHibernate, (int) bytesFromDb);

		List<Class> entities = new ArrayList<Class>();
		entities.add(WorkInstruction.class);
		entities.add(WorkQueue.class);
		entities.add(WorkShift.class);
		entities.add(PointOfWork.class);
		entities.add(Che.class);

		time = System.currentTimeMillis();
		// The first hydrated-entity size covers exactly five classes: WorkInstruction, WorkQueue,
		// WorkShift, PointOfWork and Che.
		int bytesFromHibernateForEntityList = HibernateMappingUtils.computeMaxRowSizeForHydratedEntities(entities);
		delta = System.currentTimeMillis() - time;

		// The same list is extended in place, ending with 17 entries in which Che appears four
		// times and SpecialStow three times.
		entities.add(Che.class);
		entities.add(Che.class);
		entities.add(Che.class);
		entities.add(UnitYardVisit.class);
		entities.add(UnitFacilityVisit.class);
		entities.add(Unit.class);
		entities.add(Equipment.class);
		entities.add(RoutingPoint.class);
		entities.add(GoodsBase.class);
		entities.add(SpecialStow.class);
		entities.add(SpecialStow.class);
		entities.add(SpecialStow.class);

		time = System.currentTimeMillis();
		// The size for the 17-entry list is stored in the same variable, replacing the five-class
		// figure.
		bytesFromHibernateForEntityList = HibernateMappingUtils.computeMaxRowSizeForHydratedEntities(entities);
		delta = System.currentTimeMillis() - time;
	}


	//--------------------------------------------------------------------------
	//
	// INTERNAL
	//
	//--------------------------------------------------------------------------

	private static final Logger LOGGER = Logger.getLogger(InventoryHibernateConfigSaTestSuite.class);
}
