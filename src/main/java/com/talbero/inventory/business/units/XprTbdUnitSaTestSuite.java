/*
 * Checks that XprTbdUnit turns the category, freight kind and equipment class of a TbdUnit into
 * one-character strings. Each value is read once before it is set and once after. One accessor is
 * reused across the setters, so the test also relies on it reading the unit live.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for XprTbdUnit.
 */
public class XprTbdUnitSaTestSuite extends AbstractInventoryTestCase {

	// constructor

	public XprTbdUnitSaTestSuite(String inS) {
		super(inS);
	}


	public static Test suite() {
		return new TestSuite(XprTbdUnitSaTestSuite.class);
	}

	public void testTbdCategoryToCache() {
		startHibernateAtYard1111();

		// No category is set on this fresh unit, yet the test expects the accessor to return "M".
		TbdUnit tbdUnit = new TbdUnit();
		XprTbdUnit tbdUnitAccessor = new XprTbdUnit(tbdUnit);
		String category = tbdUnitAccessor.getTbdunitTbduCategory();
		assertNotNull(category);
		assertTrue(category.length() == 1);
		assertTrue('M' == category.charAt(0));

		// check other values
		tbdUnit.setTbduCategory(UnitCategoryEnum.EXPORT);
		category = tbdUnitAccessor.getTbdunitTbduCategory();
		assertNotNull(category);
		assertTrue(category.length() == 1);
		assertTrue('E' == category.charAt(0));

		// The freight kind is read before any setter for it, and the test expects "E".
		String freightKind = tbdUnitAccessor.getTbdunitTbduFreightKind();
		assertNotNull(freightKind);
		assertTrue(freightKind.length() == 1);
		assertTrue('E' == freightKind.charAt(0));

		// check other values
		tbdUnit.setTbduFreightKind(FreightKindEnum.FCL);
		freightKind = tbdUnitAccessor.getTbdunitTbduFreightKind();
		assertNotNull(freightKind);
		assertTrue(freightKind.length() == 1);
		assertTrue('F' == freightKind.charAt(0));

		// An unset class is expected to yield a single space, not null.
		String eqClass = tbdUnitAccessor.getTbdunitTbduClass();
		assertNotNull(eqClass);
		assertTrue(1 == eqClass.length());
		assertTrue(' ' == eqClass.charAt(0));

		// After CHASSIS is set, the class code is expected to change to "C".
		tbdUnit.setTbduClass(EquipClassEnum.CHASSIS);
		eqClass = tbdUnitAccessor.getTbdunitTbduClass();
		assertNotNull(eqClass);
		assertTrue(1 == eqClass.length());
		assertTrue('C' == eqClass.charAt(0));
		endHibernate();

	}

}
