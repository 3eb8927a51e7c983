/*
 * Checks that LineFormController's predicate fields include a custom metafield of OPTIONAL
 * importance and leave out one of NOT_USED importance. setup builds two stub metafields that
 * differ only in id and importance. The test hands both to the controller through an anonymous
 * subclass that overrides its set of enabled custom metafields, then asserts on the id list that
 * getPredicateFields returns. The lifecycle methods carry both JUnit and TestNG annotations, so
 * either runner builds fresh stubs before each test.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.business.atoms.FieldImportanceEnum;
import com.talbero.framework.metafields.DbType;
import com.talbero.framework.metafields.GuiTableEntry;
import com.talbero.framework.metafields.GuiWidgetEntry;
import com.talbero.framework.metafields.Measured;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldCreationTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValidationEntry;
import com.talbero.framework.metafields.groups.IMetafieldGroups;
import com.talbero.framework.presentation.PresentationHelper;
import com.talbero.framework.presentation.TestRequestContext;
import com.talbero.framework.util.FuzzyBoolean;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.presentation.LineFormController;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

import org.jetbrains.annotations.NotNull;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;

public class LineFormControllerSaTestSuite {

	/**
	 * Runs before each test under either runner, so the stubs are rebuilt every time and no state
	 * carries over between tests.
	 */
	@Before
	@BeforeMethod
	public void setup() {
		_notUsed = new TestMetafield(_fieldNotUsed, FieldImportanceEnum.NOT_USED);
		_optional = new TestMetafield(_fieldOptional, FieldImportanceEnum.OPTIONAL);
	}

	@After
	@AfterMethod
	public void tearDown() {

	}

	@Test
	public void testPredicateFields() {

		// The anonymous subclass overrides the source of enabled custom metafields, so the
		// controller reports exactly the two stubs as its custom metafields.
		LineFormController line = new LineFormController(new TestRequestContext(), new PresentationHelper()) {
			@Override
		    public Set<Metafield> getEnabledCustomedMetafields() {
				// The HashSet holds the stubs by identity because TestMetafield does not override
				// equals or hashCode; its iteration order is not fixed, so the assertions must not
				// depend on order.
				Set<Metafield> customFields = new HashSet<Metafield>();
			    customFields.add(_notUsed);
				customFields.add(_optional);
				return customFields;
			}
		};

		// The OPTIONAL stub's id, built from "Optional", must appear in the list and the NOT_USED
		// stub's id, built from "NotUsed", must not; the stubs differ only in id and importance,
		// so importance decides the outcome here.
		MetafieldIdList predicateFields = line.getPredicateFields();
		Assert.assertTrue(predicateFields.contains(_optional.getMetafieldId()));
		Assert.assertFalse(predicateFields.contains(_notUsed.getMetafieldId()));

	}

	/**
	 * A minimal Metafield stub in which only the id, importance and creation type carry values;
	 * every other accessor returns null, false or 0, so any path in the controller that
	 * dereferences those results would fail this test.
	 */
	private static class TestMetafield implements Metafield {

		TestMetafield(String inFieldId, FieldImportanceEnum inImportance) {
			_fieldId =inFieldId;
			_importance = inImportance;
		}

		public MetafieldId getMetafieldId() {
			// Builds a new MetafieldId on each call from the stored string; the assertions pass
			// these ids to contains, so they rely on two ids built from the same string matching.
			return MetafieldIdFactory.valueOf(_fieldId);
		}

		public String getFieldId() {
			return _fieldId;
		}

		public MetafieldCreationTypeEnum getFieldCreationType() {
			// Each stub reports SYSTEM_FLEX_FIELD as its creation type, whatever its importance.
			return MetafieldCreationTypeEnum.SYSTEM_FLEX_FIELD;
		}

		public Class getValueClass() {
			return null;
		}

		public boolean isPrimaryKey() {
			return false;
		}

		public boolean isForeignKey() {
			return false;
		}

		public String getEntityName() {
			return null;
		}

		public DbType getDbType() {
			return null;
		}

		public int getDbSize() {
			return 0;
		}

		public FuzzyBoolean getDbNullable() {
			return null;
		}

		public FuzzyBoolean getValidationRequired() {
			return null;
		}

		public boolean isValidationRequired() {
			return false;
		}

		public ValidationEntry getValidationEntry() {
			return null;
		}

		public GuiWidgetEntry getGuiWidget() {
			return null;
		}

		public GuiTableEntry getGuiTable() {
			return null;
		}

		public String getDefaultValue() {
			return null;
		}

		public PropertyKey getLongLabelKey() {
			return null;
		}

		public PropertyKey getShortLabelKey() {
			return null;
		}

		public PropertyKey getHelpKey() {
			return null;
		}

		public PropertyKey getDescriptionKey() {
			return null;
		}

		public Measured getMeasured() {
			return null;
		}

		public IMetafieldGroups getGroups() {
			return null;
		}

		public boolean isGroupMember(@NotNull String inGroupId) {
			return false;
		}

		public String getGroupId() {
			return null;
		}

		public String getFlexGroupCategory() {
			return null;
		}

		public boolean isSyntheticField() {
			return false;
		}

		public boolean isChartField() {
			return false;
		}

		public boolean isImageField() {
			return false;
		}

		public boolean isDisplayedAsImageInTable() {
			return false;
		}

		public String getSourceBean() {
			return null;
		}

		public MetafieldIdList getDepends() {
			return null;
		}

		public boolean isComponentType() {
			return false;
		}

		public MetafieldId getParentComponent() {
			return null;
		}

		public FieldImportanceEnum getImportance() {
			// The only property the test varies besides the id; it comes straight from the
			// constructor argument.
			return _importance;
		}

		public boolean isHidden() {
			return false;
		}

		public boolean isVisibilityClientConfigurable() {
			return false;
		}

		public boolean isCustomField() {
			return false;
		}

		public MetafieldId getAliases() {
			return null;
		}

		public MetafieldId getMappedEntry() {
			return null;
		}

		public MetafieldIdList getMappedByFields() {
			return null;
		}

		public String getDebugMergeHistory() {
			return null;
		}

		public boolean isSecured() {
			return false;
		}

		private String _fieldId;
		private FieldImportanceEnum _importance;

	}

	/**
	 * The two id strings must differ so that the two stubs' ids can be told apart in the predicate
	 * list.
	 */
	private String _fieldNotUsed = "NotUsed";
    private String _fieldOptional = "Optional";
	private TestMetafield _notUsed;
	private TestMetafield _optional;
}
