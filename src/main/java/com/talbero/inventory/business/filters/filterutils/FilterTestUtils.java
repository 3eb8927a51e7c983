/*
 * Builds fixed sample filters and unit visits for filter conversion and predicate tests, then
 * checks converted results against those same fixed values. A test fills an XPS table filter with
 * prepareSampleXpsFilter, which can also record each text field's attribute name and value into a
 * caller-supplied map. replaceValuesWithPercentSign may then set chosen fields to "%" and refresh
 * that map. assertXpsFilter checks a filter-to-filter round trip and assertSavedFilterValues
 * checks a saved filter, both reading expectations from the shared map plus literals that mirror
 * the sample setters. The createMockUfvForBasePredicateTest overloads give EasyMock unit visits
 * whose field values mostly echo the sample text values, and
 * createUfvEntitiesForFilterPredicateTests persists four unit visits.
 */
package com.talbero.inventory.business.filters.filterutils;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.community.bento.BentoInstant;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.filters.AfTextFields;
import com.talbero.inventory.business.filters.AllocFilter;
import com.talbero.inventory.business.filters.ISavedFilter;
import com.talbero.inventory.business.filters.ISavedFilterItem;
import com.talbero.inventory.business.filters.IXpsTableFilter;
import com.talbero.inventory.business.filters.IXpsTableFilterTextFields;
import com.talbero.inventory.business.filters.IXpsTableFilterWeightArray;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.Assert;

/**
 *
 * You can use this class to populate attributes for XPS and Allc FIlter entities and prepare sample AllocFilters and XPSTableFilters
 */
public class FilterTestUtils {

	/**
	 * Every member is static; the private constructor keeps the class from being instantiated.
	 */
	private FilterTestUtils() {
	}
	
	/**
	 * Prepares the smallest filter with only one AfTextFields element. This is particularly useful for test cases that don't care about filters
	 *
	 */
	public static void prepareTrivialAllocFilter(@NotNull AllocFilter inAf) {
		// Fixed name and keys, then a new one-element text field list whose only entry is EQID
		// with the bare "%" pattern as its value.
		inAf.setAfName("EVERYTHING");
		inAf.setAfGkey(54L);
		inAf.setAfPkey(-15036212345L);
		AfTextFields afTextField = new AfTextFields();
		afTextField.setAftextfieldsAttributeName("EQID");
		afTextField.setAftextfieldsTextValue("%");
		List<AfTextFields> textFields = new ArrayList<>();
		textFields.add(afTextField);
		inAf.setAfTextFields(textFields);
	}

	
    /**
     * Create a sample XPS or Allc filter for checking filter conversions
     *
     */
	public static void prepareSampleXpsFilter(@NotNull IXpsTableFilter inXpsFilter,
											  @NotNull Supplier<IXpsTableFilterTextFields> inTextFieldSupplier,
											  @NotNull Supplier<IXpsTableFilterWeightArray> inWeightArraySupplier,
										 	  @Nullable Map<String, String> inMapTextFields) {
		// Each scalar below gets a fixed value that assertXpsFilter or assertSavedFilterValues
		// expects back, so changing one here means changing its assert too; for example
		// setSortCriteria(54L) is expected as "54" under SORT_CRITERIA and setVersion(1L) as "1"
		// under VERSION.
		inXpsFilter.setName("AAAAA");
		inXpsFilter.setGkey(53L);
		inXpsFilter.setPkey(-1503629566L);
		inXpsFilter.setUserGroup(0L);
		inXpsFilter.setRectLeft(0L);
		inXpsFilter.setRectRight(0L);
		inXpsFilter.setRectTop(0L);
		inXpsFilter.setRectBottom(0L);
		inXpsFilter.setCategorySet1(0);
		inXpsFilter.setCategorySet2(0);
		inXpsFilter.setCategorySet3(0);
		inXpsFilter.setCategorySet4(0);
		inXpsFilter.setCategorySet5(0);
		inXpsFilter.setCategorySet6(0);
		inXpsFilter.setCategorySet7(0);
		inXpsFilter.setCategorySet8(0);
		inXpsFilter.setRealPosSet((byte) 0x00);
		inXpsFilter.setSeqPosSet((byte) 0x00);
		inXpsFilter.setCareBooleans(169005);
		inXpsFilter.setInclBooleans(-1608677121);
		inXpsFilter.setCareBooleans2(0);
		inXpsFilter.setInclBooleans2(5120);
		inXpsFilter.setOnly40(false);
		inXpsFilter.setFullWarn(95L);
		inXpsFilter.setTierLimit(4L);
		inXpsFilter.setSortCriteria(54L);
		inXpsFilter.setDirect(false);
		inXpsFilter.setIgnoreWeightGroups(false);
		inXpsFilter.setSuper(false);
		inXpsFilter.setVersion(1L);
		inXpsFilter.setWheeledEmpty(-1L);
		inXpsFilter.setQuota(-1L);
		inXpsFilter.setQuotaPriority(0L);
		inXpsFilter.setWQ(0L);
		inXpsFilter.setIsActive(false);
		inXpsFilter.setLimitNumberPlanned(0L);
		inXpsFilter.setNumOfPlansGenerated(0L);
		inXpsFilter.setChassisType(" ");
		inXpsFilter.setPriority(0L);
		inXpsFilter.setLastRunHadErrors(false);
		// Long.MIN_VALUE milliseconds gives the earliest representable instant;
		// assertSavedFilterValues expects it back as the decimal string "-9223372036854775808"
		// under LAST_RUN_TIME.
		inXpsFilter.setLastRunTime(BentoInstant.convertMillisToDate(Long.MIN_VALUE));
		inXpsFilter.setTurnOverTime(" ");
		inXpsFilter.setIsTwinUp(false);
		inXpsFilter.setEmtTimeHorizonMin(0L);
		// The OD ranges are plain strings and come back verbatim under OD_LEFT_CM, OD_RIGHT_CM,
		// OD_AFT_CM, OD_FWD_CM and OD_HIGH_CM.
		inXpsFilter.setODLeftCm("1-5");
		inXpsFilter.setODRightCm("11-16");
		inXpsFilter.setODAftCm("25-65");
		inXpsFilter.setODFwdCm("9-56");
		inXpsFilter.setODHighCm("7-9");

		// Both lists are filled locally and attached to the filter only after every entry is
		// built; each entry is a fresh object from the caller's supplier, so the same code serves
		// any concrete text-field and weight-array type.
		List<IXpsTableFilterTextFields> textFields = new ArrayList<>();
		List<IXpsTableFilterWeightArray> weightFields = new ArrayList<>();

		IXpsTableFilterTextFields textField = inTextFieldSupplier.get();
		// GRAD and EQID use exact values that the mock unit visit also returns for grade and
		// primary equipment id; assertFilterItems expects each to become one non-negated MATCHES
		// predicate without children.
		textField.setTextfieldsAttributeName("GRAD");
		textField.setTextfieldsTextValue("GRGRGRNEC");
		textFields.add(textField);

		textField = inTextFieldSupplier.get();
		textField.setTextfieldsAttributeName("EQID");
		textField.setTextfieldsTextValue("EQIU123456");
		textFields.add(textField);

		textField = inTextFieldSupplier.get();
		textField.setTextfieldsAttributeName("DCRR");
		// Two comma-separated carriers; assertFilterItems expects an OR predicate with one child
		// per value, so 2 children here.
		textField.setTextfieldsTextValue("BT101,TRUCK");
		textFields.add(textField);

		textField = inTextFieldSupplier.get();
		textField.setTextfieldsAttributeName("ACRR");
		textField.setTextfieldsTextValue("BT101,TRUCK");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		// A single "!"-prefixed value; assertFilterItems expects an OR predicate with exactly one
		// child whose verb is NE.
		textField.setTextfieldsAttributeName("AKND");
		textField.setTextfieldsTextValue("!RAIL");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("RLSE");
		textField.setTextfieldsTextValue("R,V");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		// Four comma-separated entries, two of them "!"-prefixed; the expected predicate is an OR
		// of four UFV_CATEGORY children, two NE and two EQ, checked by assertCategoryPredicate.
		textField.setTextfieldsAttributeName("CTGY");
		textField.setTextfieldsTextValue("!_I,!G_,%T,E");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("SRVC");
		textField.setTextfieldsTextValue("AEE,APX");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("ISRV");
		textField.setTextfieldsTextValue("BNS,CCX");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("CLCQ");
		textField.setTextfieldsTextValue("E");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("STAT");
		textField.setTextfieldsTextValue("FCL,FAK");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("AMOD");
		textField.setTextfieldsTextValue("TRUCK");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("DMOD");
		textField.setTextfieldsTextValue("RAIL,VESSEL");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("DSGP");
		textField.setTextfieldsTextValue("11,16");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		// Two values; assertFilterItems expects an OR of three children, each itself an OR with
		// two children.
		textField.setTextfieldsAttributeName("SPCD");
		textField.setTextfieldsTextValue("AMM,AWS");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		// Three "!"-prefixed patterns; expected as an AND of three negated MATCHES children.
		textField.setTextfieldsAttributeName("EQTP");
		textField.setTextfieldsTextValue("!??[6,P]?,!?[L-P]%,!?[C-F]%");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		// Two "!"-prefixed classes; expected as an AND of two negated MATCHES children.
		textField.setTextfieldsAttributeName("EQCL");
		textField.setTextfieldsTextValue("!20FS,!20BT");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		// One negated and one plain entry, with the space after the comma kept in the raw string;
		// expected as an OR holding one EQ and one NE child.
		textField.setTextfieldsAttributeName("RFTP");
		textField.setTextfieldsTextValue("!A, W");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("CHGT");
		// The enum key with a "!" prefix forms a single negated value; expected as an OR with
		// exactly one child.
		textField.setTextfieldsTextValue("!" + EquipNominalHeightEnum.NOM80.getKey());
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("FHGT");
		// Feet-and-inch heights with escaped quotes, one plain and one "!"-prefixed, so again an
		// OR of one EQ and one NE child.
		textField.setTextfieldsTextValue("9\' 0\", !8\' 6\"");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("LNTH");
		// Both lengths are "!"-prefixed; unlike EQCL, this is expected as an OR of two children,
		// each NE.
		textField.setTextfieldsTextValue("!20\',!48\'");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("HGHT");
		// Two numeric heights; expected as an OR of two children.
		textField.setTextfieldsTextValue("274, 305");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("CCON");
		// A single value, expected as one EQ predicate without children.
		textField.setTextfieldsTextValue("Full");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("DPRT");
		// Three ports; assertFilterItems expects an OR of three children, as for LPRT below.
		textField.setTextfieldsTextValue("LAX,SFO,LED");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("LPRT");
		textField.setTextfieldsTextValue("LIH,OOG,HON");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("PPRT");
		textField.setTextfieldsTextValue("OAK,SEA");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("OPOL");
		textField.setTextfieldsTextValue("SAN,RIO");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("SPC2");
		textField.setTextfieldsTextValue("AMM,AWS");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("LOPR");
		textField.setTextfieldsTextValue("APL,NYK");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("LOUT");
		textField.setTextfieldsTextValue("MSK");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("LOIN");
		textField.setTextfieldsTextValue("APL");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("RFRT");
		// RFRT with one value becomes a single EQ predicate, while TEMP and TMPF each become an
		// AND of two bound children whose verbs are GE or LT.
		textField.setTextfieldsTextValue("-5");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("TEMP");
		textField.setTextfieldsTextValue("-5");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("TMPF");
		textField.setTextfieldsTextValue("23");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("TURG");
		// Signed values with spaces after the comma; TURG and TLRG are each expected as an OR of
		// two children.
		textField.setTextfieldsTextValue("+4, +6");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("TLRG");
		textField.setTextfieldsTextValue("-4, -6");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("TRKC");
		textField.setTextfieldsTextValue("AAA,BBB");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("BKNG");
		textField.setTextfieldsTextValue("ABCD1234");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("DEST");
		// DEST, RMRK, TAPH-style values with "?", "%" or "_" in them are pattern text; DEST is
		// expected as a plain MATCHES predicate.
		textField.setTextfieldsTextValue("L?X");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("RMRK");
		textField.setTextfieldsTextValue("REMARK%");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("TRNO");
		// TRNO is expected as an AND of one AFTER and one BEFORE child, with the AFTER value
		// ordering below the BEFORE value.
		textField.setTextfieldsTextValue("12");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("TAPH");
		textField.setTextfieldsTextValue("23A%");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("CLQL");
		// The trailing space is part of the value; CLQL is expected as a single EQ predicate.
		textField.setTextfieldsTextValue("Y ");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("FIRE");
		// The "!" prefix makes FIRE, like SHPR below, a negated MATCHES predicate.
		textField.setTextfieldsTextValue("!F?TT");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("DRAY");
		// A single enum name; DRAY is expected as one EQ predicate.
		textField.setTextfieldsTextValue("FORWARD");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("SHPR");
		textField.setTextfieldsTextValue("!SH_P");
		textField = inTextFieldSupplier.get();
		textFields.add(textField);

		textField.setTextfieldsAttributeName("CSGN");
		textField.setTextfieldsTextValue("C%C%CC");
		textFields.add(textField);
		textField = inTextFieldSupplier.get();

		textField.setTextfieldsAttributeName("ORGN");
		textField.setTextfieldsTextValue("L%");
		textFields.add(textField);
		textField = inTextFieldSupplier.get();

		textField.setTextfieldsAttributeName("MNRS");
		textField.setTextfieldsTextValue("M_N_R");
		textFields.add(textField);
		textField = inTextFieldSupplier.get();

		textField.setTextfieldsAttributeName("USR1");
		// Two patterns; USR1 is expected as an OR of two children.
		textField.setTextfieldsTextValue("A_B%, ?CDE");
		textFields.add(textField);

		// QWGT spans 15 to 105; assertSavedFilterValues expects the bounds back as separate items
		// valued ">=15" and "<=105".
		IXpsTableFilterWeightArray weightArray = inWeightArraySupplier.get();

		weightArray.setWeightArrayWeightField("QWGT");
		weightArray.setWeightArrayWeightUpper(105L);
		weightArray.setWeightArrayWeightLower(15L);
		weightFields.add(weightArray);

		weightArray = inWeightArraySupplier.get();

		// test a dummy ValueObject UnitMaxGrossWeight
		weightArray.setWeightArrayWeightField("MGWT");
		// Bounds of -1 are expected back unchanged by assertXpsFilter, while
		// assertSavedFilterValues requires that no "<=-1" or ">=-1" item appears for MGWT.
		weightArray.setWeightArrayWeightUpper(-1L);
		weightArray.setWeightArrayWeightLower(-1L);

		weightFields.add(weightArray);

		inXpsFilter.setTextFields(textFields);
		inXpsFilter.setWeightArray(weightFields);

		// The map is filled from the filter's getter after the lists are attached, so it holds the
		// names and values the filter itself reports; a later entry with an already seen attribute
		// name overwrites the earlier one.
		if (inMapTextFields != null) {
			for (Object textFieldObj : inXpsFilter.getTextFields()) {
				textField = (IXpsTableFilterTextFields)textFieldObj;
				inMapTextFields.put(textField.getTextfieldsAttributeName(), textField.getTextfieldsValue());
			}
		}
    }

	/**
	 * For each requested attribute name, every text field with that name gets "%"; names not
	 * present are ignored. The map is then rebuilt from all text fields so expectations follow the
	 * blanked values. For example, passing ["GRAD"] turns GRAD's value from "GRGRGRNEC" to "%",
	 * and assertFilterItems then requires GRAD to carry no predicate.
	 */
	public static void replaceValuesWithPercentSign(IXpsTableFilter inFilter, List<String> inFieldsWithPercentSign,
													Map<String, String> inMapTextFields) {
		for (String filterField : inFieldsWithPercentSign) {
			for (Object textFieldObj : inFilter.getTextFields()) {
				IXpsTableFilterTextFields textField = (IXpsTableFilterTextFields)textFieldObj;
				if (textField.getTextfieldsAttributeName().equals(filterField)) {
					textField.setTextfieldsTextValue("%");
				}
			}
		}
		// With a null map only the filter is changed; the whole map is refreshed, not just the
		// blanked names.
		if (inMapTextFields != null) {
			for (Object textFieldObj : inFilter.getTextFields()) {
				IXpsTableFilterTextFields textField = (IXpsTableFilterTextFields)textFieldObj;
				inMapTextFields.put(textField.getTextfieldsAttributeName(), textField.getTextfieldsValue());
			}
		}
	}

	/**
	 * Compares every scalar set by prepareSampleXpsFilter except gkey and pkey, in the listed
	 * order, stopping at the first mismatch.
	 */
	public static void assertXpsFilter(IXpsTableFilter inFilter1, IXpsTableFilter inFilter2, Map<String, String> inMapTextFields) {
		Assert.assertEquals(inFilter1.getName(), inFilter2.getName());
		Assert.assertEquals(inFilter1.getUserGroup(), inFilter2.getUserGroup());
		Assert.assertEquals(inFilter1.getRectLeft(), inFilter2.getRectLeft());
		Assert.assertEquals(inFilter1.getRectRight(), inFilter2.getRectRight());
		Assert.assertEquals(inFilter1.getRectTop(), inFilter2.getRectTop());
		Assert.assertEquals(inFilter1.getRectBottom(), inFilter2.getRectBottom());
		Assert.assertEquals(inFilter1.getCategorySet1(), inFilter2.getCategorySet1());
		Assert.assertEquals(inFilter1.getCategorySet2(), inFilter2.getCategorySet2());
		Assert.assertEquals(inFilter1.getCategorySet3(), inFilter2.getCategorySet3());
		Assert.assertEquals(inFilter1.getCategorySet4(), inFilter2.getCategorySet4());
		Assert.assertEquals(inFilter1.getCategorySet5(), inFilter2.getCategorySet5());
		Assert.assertEquals(inFilter1.getCategorySet6(), inFilter2.getCategorySet6());
		Assert.assertEquals(inFilter1.getCategorySet7(), inFilter2.getCategorySet7());
		Assert.assertEquals(inFilter1.getCategorySet8(), inFilter2.getCategorySet8());
		Assert.assertEquals(inFilter1.getRealPosSet(), inFilter2.getRealPosSet());
		Assert.assertEquals(inFilter1.getSeqPosSet(), inFilter2.getSeqPosSet());
		Assert.assertEquals(inFilter1.getCareBooleans(), inFilter2.getCareBooleans());
		Assert.assertEquals(inFilter1.getInclBooleans(), inFilter2.getInclBooleans());
		Assert.assertEquals(inFilter1.getCareBooleans2(), inFilter2.getCareBooleans2());
		Assert.assertEquals(inFilter1.getInclBooleans2(), inFilter2.getInclBooleans2());
		Assert.assertEquals(inFilter1.getOnly40(), inFilter2.getOnly40());
		Assert.assertEquals(inFilter1.getFullWarn(), inFilter2.getFullWarn());
		Assert.assertEquals(inFilter1.getTierLimit(), inFilter2.getTierLimit());
		Assert.assertEquals(inFilter1.getSortCriteria(), inFilter2.getSortCriteria());
		Assert.assertEquals(inFilter1.getDirect(), inFilter2.getDirect());
		Assert.assertEquals(inFilter1.getIgnoreWeightGroups(), inFilter2.getIgnoreWeightGroups());
		Assert.assertEquals(inFilter1.getSuper(), inFilter2.getSuper());
		Assert.assertEquals(inFilter1.getVersion(), inFilter2.getVersion());
		Assert.assertEquals(inFilter1.getWheeledEmpty(), inFilter2.getWheeledEmpty());
		Assert.assertEquals(inFilter1.getQuota(), inFilter2.getQuota());
		Assert.assertEquals(inFilter1.getQuotaPriority(), inFilter2.getQuotaPriority());
		Assert.assertEquals(inFilter1.getWQ(), inFilter2.getWQ());
		Assert.assertEquals(inFilter1.getIsActive(), inFilter2.getIsActive());
		Assert.assertEquals(inFilter1.getLimitNumberPlanned(), inFilter2.getLimitNumberPlanned());
		Assert.assertEquals(inFilter1.getNumOfPlansGenerated(), inFilter2.getNumOfPlansGenerated());
		Assert.assertEquals(inFilter1.getChassisType(), inFilter2.getChassisType());
		Assert.assertEquals(inFilter1.getPriority(), inFilter2.getPriority());
		Assert.assertEquals(inFilter1.getLastRunHadErrors(), inFilter2.getLastRunHadErrors());
		Assert.assertEquals(inFilter1.getLastRunTime(), inFilter2.getLastRunTime());
		Assert.assertEquals(inFilter1.getIsTwinUp(), inFilter2.getIsTwinUp());
		Assert.assertEquals(inFilter1.getEmtTimeHorizonMin(), inFilter2.getEmtTimeHorizonMin());
		Assert.assertEquals(inFilter1.getTurnOverTime(), inFilter2.getTurnOverTime());
		Assert.assertEquals(inFilter1.getODLeftCm(), inFilter2.getODLeftCm());
		Assert.assertEquals(inFilter1.getODRightCm(), inFilter2.getODRightCm());
		Assert.assertEquals(inFilter1.getODFwdCm(), inFilter2.getODFwdCm());
		Assert.assertEquals(inFilter1.getODAftCm(), inFilter2.getODAftCm());
		Assert.assertEquals(inFilter1.getODHighCm(), inFilter2.getODHighCm());

		// Text fields are read from the second filter only and checked against the map rather than
		// against the first filter, so the map must be non-null and hold every attribute name that
		// filter reports; a name absent from the map is compared with null.
		List<IXpsTableFilterTextFields> textFields = inFilter2.getTextFields();
		for (IXpsTableFilterTextFields textField : textFields) {
			Assert.assertEquals(textField.getTextfieldsValue(), inMapTextFields.get(textField.getTextfieldsAttributeName()));
		}

		// Only QWGT and MGWT entries are checked, against the literals set in
		// prepareSampleXpsFilter; other weight fields pass unchecked, and the loop does not
		// require either entry to be present.
		List<IXpsTableFilterWeightArray> weightFields = inFilter2.getWeightArray();
		for (IXpsTableFilterWeightArray weightField : weightFields) {
			if ("QWGT".equals(weightField.getWeightArrayWeightField())) {
				Assert.assertEquals(105, weightField.getWeightArrayWeightUpper().longValue());
				Assert.assertEquals(15, weightField.getWeightArrayWeightLower().longValue());
			}
			if ("MGWT".equals(weightField.getWeightArrayWeightField())) {
				// Assert that Dummy ValueObjects (UnitMaxGrossWeight) does not break anything
				Assert.assertEquals(-1, weightField.getWeightArrayWeightUpper().longValue());
				Assert.assertEquals(-1, weightField.getWeightArrayWeightLower().longValue());
			}
		}
	}

    /**
     * Expects a saved filter built from the prepareSampleXpsFilter sample: name "AAAAA", exactly
     * 136 items, and inNumPredicates children under the base predicate. inFieldsWithPercentSign
     * names fields that must carry no predicate and inMapTextFields supplies expected text values,
     * so both should match what replaceValuesWithPercentSign was given.
     */
    public static void assertSavedFilterValues(ISavedFilter inFilter, Map<String, String> inMapTextFields,
											   int inNumPredicates, List<String> inFieldsWithPercentSign) {
        Assert.assertEquals("AAAAA", inFilter.getFilterName());
        Assert.assertNotNull(inFilter.getFilterBasePredicate());
        Assert.assertEquals(136, inFilter.getFilterItems().size()); //Test that dummy ValueObject (UnitMaxGrossWeight) does not break anything.

		// Trace output only: logs the field of each item that carries a predicate, which helps
		// when the child count below does not match; it has no effect on any assert.
		if (LOGGER.isTraceEnabled()) {
			for (Object itemObj : inFilter.getFilterItems()) {
				ISavedFilterItem item = (ISavedFilterItem)itemObj;
				if (item.getPredicate() != null) {
					LOGGER.trace(item.getField());
				}
			}
		}

		Assert.assertEquals(inNumPredicates, inFilter.getFilterBasePredicate().getPrdctChildPrdctList().size());

		// Predicate shapes are checked item by item before values, so a wrong structure fails here
		// ahead of any value mismatch.
		assertFilterItems(inFilter, inFieldsWithPercentSign);

		// make sure the correct items are in filter items
		Map<String, String> itemsMap = new HashMap<>();
		// test max and min
		boolean weightAssertion1 = false;
		boolean weightAssertion2 = false;
		boolean weightAssertion3 = false;
		boolean weightAssertion4 = false;
		// Weight-array items stay out of itemsMap because QWGT's upper and lower bounds are
		// separate items under one field name and the second put would replace the first; they are
		// checked through the four flags instead.
		for (Object itemObj : inFilter.getFilterItems()) {
			ISavedFilterItem filterItem = (ISavedFilterItem)itemObj;
			if (!FilterItemXpsTypeEnum.WEIGHT_ARRAY.equals(filterItem.getXpsType())) {
				itemsMap.put(filterItem.getField(), filterItem.getValue());
			}

			if ("QWGT".equals(filterItem.getField()) && "<=105".equals(filterItem.getValue())) {
				weightAssertion1 = true;
			}
			if ("QWGT".equals(filterItem.getField()) && ">=15".equals(filterItem.getValue())) {
				weightAssertion2 = true;
			}

            // upper and lower bound should be null
			if ("MGWT".equals(filterItem.getField()) && "<=-1".equals(filterItem.getValue())) {
				weightAssertion3 = true;
			}
			if ("MGWT".equals(filterItem.getField()) && ">=-1".equals(filterItem.getValue())) {
				weightAssertion4 = true;
			}
		}

		// QWGT must yield both bounds, while the -1 MGWT bounds must yield neither; for example an
		// upper of 105 is expected as the item value "<=105".
		Assert.assertTrue(weightAssertion1);
		Assert.assertTrue(weightAssertion2);
		Assert.assertFalse(weightAssertion3);
		Assert.assertFalse(weightAssertion4);


		// These values come from the map rather than literals, so they stay right after
		// replaceValuesWithPercentSign has set some of them to "%".
		Assert.assertEquals(itemsMap.get("EQTP"), inMapTextFields.get("EQTP"));
		Assert.assertEquals(itemsMap.get("SPCD"), inMapTextFields.get("SPCD"));
		Assert.assertEquals(itemsMap.get("DSGP"), inMapTextFields.get("DSGP"));
		Assert.assertEquals(itemsMap.get("AMOD"), inMapTextFields.get("AMOD"));
		Assert.assertEquals(itemsMap.get("STAT"), inMapTextFields.get("STAT"));
		Assert.assertEquals(itemsMap.get("CLCQ"), inMapTextFields.get("CLCQ"));
		Assert.assertEquals(itemsMap.get("SRVC"), inMapTextFields.get("SRVC"));
		Assert.assertEquals(itemsMap.get("ISRV"), inMapTextFields.get("ISRV"));
		Assert.assertEquals(itemsMap.get("CTGY"), inMapTextFields.get("CTGY"));
		Assert.assertEquals(itemsMap.get("RLSE"), inMapTextFields.get("RLSE"));
		Assert.assertEquals(itemsMap.get("DCRR"), inMapTextFields.get("DCRR"));
		Assert.assertEquals(itemsMap.get("EQID"), inMapTextFields.get("EQID"));
		Assert.assertEquals(itemsMap.get("GRAD"), inMapTextFields.get("GRAD"));
		// The rest are literal expectations tied to the sample filter's fixed setup; the OD ranges
		// and LAST_RUN_TIME at the end trace directly to setters in prepareSampleXpsFilter.
		Assert.assertEquals("5", itemsMap.get("ISIS"));
		Assert.assertEquals("1", itemsMap.get("BOOKING"));
		Assert.assertEquals("3", itemsMap.get("EQUIP_ID"));
		Assert.assertEquals("1", itemsMap.get("VFYL"));
		Assert.assertEquals("1", itemsMap.get("INTA"));
		Assert.assertEquals("5", itemsMap.get("INPS"));
		Assert.assertEquals("1", itemsMap.get("HZYC"));
		Assert.assertEquals("5", itemsMap.get("ISMN"));
		Assert.assertEquals("5", itemsMap.get("INAR"));
		Assert.assertEquals("5", itemsMap.get("TLVS"));
		Assert.assertEquals("5", itemsMap.get("TLYD"));
		Assert.assertEquals("3", itemsMap.get("CDLV"));
		Assert.assertEquals("1", itemsMap.get("ISBD"));
		Assert.assertEquals("3", itemsMap.get("ISPR"));
		Assert.assertEquals("7", itemsMap.get("ISHZ"));
		Assert.assertEquals("1", itemsMap.get("ISHC"));
		Assert.assertEquals("5", itemsMap.get("VORC"));
		Assert.assertEquals("7", itemsMap.get("ISDM"));
		Assert.assertEquals("7", itemsMap.get("ISOG"));
		Assert.assertEquals("5", itemsMap.get("ISRL"));
		Assert.assertEquals("5", itemsMap.get("RPWR"));
		Assert.assertEquals("7", itemsMap.get("ISRF"));
		Assert.assertEquals("7", itemsMap.get("ISFL"));
		Assert.assertEquals("5", itemsMap.get("ISNS"));
		Assert.assertEquals("5", itemsMap.get("ISVR"));
		Assert.assertEquals("5", itemsMap.get("ISPL"));
		Assert.assertEquals("0", itemsMap.get("STORAGE_DEPART"));
		Assert.assertEquals("0", itemsMap.get("FEEDER_DEPART"));
		Assert.assertEquals("0", itemsMap.get("BARGE_DEPART"));
		Assert.assertEquals("0", itemsMap.get("DEEPSEA_DEPART"));
		Assert.assertEquals("0", itemsMap.get("TRUCK_DEPART"));
		Assert.assertEquals("0", itemsMap.get("RAIL_DEPART"));
		Assert.assertEquals("0", itemsMap.get("VESSEL_DEPART"));
		Assert.assertEquals("0", itemsMap.get("LIFT_NONVESSEL"));
		Assert.assertEquals("0", itemsMap.get("LIFT_QUAD"));
		Assert.assertEquals("0", itemsMap.get("LIFT_TANDEM"));
		Assert.assertEquals("0", itemsMap.get("LIFT_TWIN"));
		Assert.assertEquals("0", itemsMap.get("LIFT_SINGLE"));
		Assert.assertEquals("0", itemsMap.get("MOUNTED_CHASSIS"));
		Assert.assertEquals("0", itemsMap.get("ASSIGNED_CHASSIS"));
		Assert.assertEquals("0", itemsMap.get("BARE_CHASSIS"));
		Assert.assertEquals("0", itemsMap.get("TBD"));
		Assert.assertEquals("4", itemsMap.get("CONTAINER"));
		Assert.assertEquals("0", itemsMap.get("EMT_TIME_HORIZ_MIN"));
		Assert.assertEquals("false", itemsMap.get("IS_TWINUP"));
		Assert.assertEquals(" ", itemsMap.get("TURNOVER_TIME"));
		Assert.assertEquals("-9223372036854775808", itemsMap.get("LAST_RUN_TIME"));
		Assert.assertEquals("false", itemsMap.get("LAST_RUN_HAD_ERRORS"));
		Assert.assertEquals("0", itemsMap.get("PRIORITY"));
		Assert.assertEquals(" ", itemsMap.get("CHASSIS_TYPE"));
		Assert.assertEquals("0", itemsMap.get("NUM_PLANS_GENERATED"));
		Assert.assertEquals("0", itemsMap.get("NUMBER_PLANNED"));
		Assert.assertEquals("false", itemsMap.get("IS_ACTIVE"));
		Assert.assertEquals("0", itemsMap.get("WQ"));
		Assert.assertEquals("-1", itemsMap.get("QUOTA"));
		Assert.assertEquals("-1", itemsMap.get("WMVW"));
		Assert.assertEquals("1", itemsMap.get("VERSION"));
		Assert.assertEquals("false", itemsMap.get("SUPER"));
		Assert.assertEquals("false", itemsMap.get("IGNORE_WEIGHTGROUPS"));
		Assert.assertEquals("false", itemsMap.get("DIRECT"));
		Assert.assertEquals("54", itemsMap.get("SORT_CRITERIA"));
		Assert.assertEquals("4", itemsMap.get("MXTR"));
		Assert.assertEquals("95", itemsMap.get("FLWA"));
		Assert.assertEquals("false", itemsMap.get("ONLY_40"));
		Assert.assertEquals("0", itemsMap.get("SEQPOS_SET"));
		Assert.assertEquals("0", itemsMap.get("REALPOS_SET"));
		Assert.assertEquals("0", itemsMap.get("CATEGORY_SET8"));
		Assert.assertEquals("0", itemsMap.get("CATEGORY_SET7"));
		Assert.assertEquals("0", itemsMap.get("CATEGORY_SET6"));
		Assert.assertEquals("0", itemsMap.get("CATEGORY_SET5"));
		Assert.assertEquals("0", itemsMap.get("CATEGORY_SET4"));
		Assert.assertEquals("0", itemsMap.get("CATEGORY_SET3"));
		Assert.assertEquals("0", itemsMap.get("CATEGORY_SET2"));
		Assert.assertEquals("0", itemsMap.get("CATEGORY_SET1"));
		Assert.assertEquals("0", itemsMap.get("RECT_BOTTOM"));
		Assert.assertEquals("0", itemsMap.get("RECT_RIGHT"));
		Assert.assertEquals("0", itemsMap.get("RECT_TOP"));
		Assert.assertEquals("0", itemsMap.get("RECT_LEFT"));
		Assert.assertEquals("0", itemsMap.get("USER_GROUP"));
		Assert.assertEquals("1-5", itemsMap.get("OD_LEFT_CM"));
		Assert.assertEquals("11-16", itemsMap.get("OD_RIGHT_CM"));
		Assert.assertEquals("9-56", itemsMap.get("OD_FWD_CM"));
		Assert.assertEquals("25-65", itemsMap.get("OD_AFT_CM"));
		Assert.assertEquals("7-9", itemsMap.get("OD_HIGH_CM"));
	}
    
    /**
     * Empty text field name and value, so none of the text-field branches in populateMockObject
     * apply and the defaults such as archetype "20OT" and stow "AWS" are used.
     */
    public static UnitFacilityVisit createMockUfvForBasePredicateTest(@Nullable String inBooleanField, boolean inBooleanValue) {
		return createMockUfvForBasePredicateTest(inBooleanField, inBooleanValue, "", "");
	}
    
	/**
	 * Fixes height NOM90, temperature -50 and status "MANAR"; inBooleanField picks which of ISFL,
	 * ISRF, ISDM or ISBD takes inBooleanValue, and null or any other name leaves all four at their
	 * defaults.
	 */
	public static UnitFacilityVisit createMockUfvForBasePredicateTest(@Nullable String inBooleanField, boolean inBooleanValue,
																	  @NotNull String inTextField, @NotNull String inTextValue) {
		return createMockUfvForBasePredicateTest(EquipNominalHeightEnum.NOM90, -50d, "MANAR",
												 inBooleanField, inBooleanValue, inTextField, inTextValue);
	}
	
	/**
	 * Only the height varies; with a null boolean field the true flag passed along has no effect.
	 */
	public static UnitFacilityVisit createMockUfvForBasePredicateTest(EquipNominalHeightEnum inHeight) {
		return createMockUfvForBasePredicateTest(inHeight, -50d, "MANAR", null, true, "", "");
	}
	
	/**
	 * The Double is unboxed into the private builder's double parameter, so passing null throws
	 * NullPointerException.
	 */
	public static UnitFacilityVisit createMockUfvForBasePredicateTest(Double inTemperature) {
		return createMockUfvForBasePredicateTest(EquipNominalHeightEnum.NOM90, inTemperature, "MANAR", null, true, "", "");
	}
	
	/**
	 * Only the status returned for UFV_MNR_STATUS varies.
	 */
	public static UnitFacilityVisit createMockUfvForBasePredicateTest(String inStatus) {
		return createMockUfvForBasePredicateTest(EquipNominalHeightEnum.NOM90, -50d, inStatus, null, true, "", "");
	}
	
	/**
	 * Create and save UnitFacilityVisit/Unit entities for testing base filter predicate
	 */
	@NotNull
	public static Long[] createUfvEntitiesForFilterPredicateTests(
			@NotNull PersistenceTemplate inSession) {
		// The array is final so the lambdas can capture it and fill its slots; slots 0 to 3 end up
		// holding the gkeys of TSTU000001, TSTU000002, TSTU100003 and TSTU000004, in that order.
		final Long[] ufvGkeys = new Long[4];
		// Purging runs in its own invocation and throwIfError stops before creation if it failed,
		// so units left under these ids by an earlier run are removed before new ones are made.
		inSession.invokeRunnable(() -> {
			InventoryTestUtils.purgeUnitsByEqId("TSTU000001");
			InventoryTestUtils.purgeUnitsByEqId("TSTU000002");
			InventoryTestUtils.purgeUnitsByEqId("TSTU100003");
			InventoryTestUtils.purgeUnitsByEqId("TSTU000004");
		}).throwIfError();
		inSession.invokeRunnable(() -> {
			// All four are yard units using the same generic truck and vessel visits of the
			// thread's complex; they differ only in equipment id and the second string argument.
			UnitFacilityVisit aUfv1 = InventoryTestUtils.makeUfv("TSTU000001", "4400", UfvTransitStateEnum.S40_YARD,
																 CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
																 CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
																 null);
			UnitFacilityVisit aUfv2 = InventoryTestUtils.makeUfv("TSTU000002", "4410", UfvTransitStateEnum.S40_YARD,
																 CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
																 CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
																 null);
			UnitFacilityVisit aUfv3 = InventoryTestUtils.makeUfv("TSTU100003", "400R", UfvTransitStateEnum.S40_YARD,
																 CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
																 CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
																 null);
			UnitFacilityVisit aUfv4 = InventoryTestUtils.makeUfv("TSTU000004", "2200", UfvTransitStateEnum.S40_YARD,
																 CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
																 CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
																 null);

			// Gkeys are read after all four saves, inside the same invocation that saved them.
			HibernateApi.getInstance().save(aUfv1);
			HibernateApi.getInstance().save(aUfv2);
			HibernateApi.getInstance().save(aUfv3);
			HibernateApi.getInstance().save(aUfv4);
			ufvGkeys[0] = aUfv1.getUfvGkey();
			ufvGkeys[1] = aUfv2.getUfvGkey();
			ufvGkeys[2] = aUfv3.getUfvGkey();
			ufvGkeys[3] = aUfv4.getUfvGkey();
		}).throwIfError();
		return ufvGkeys;
	}
	
	/**
	 * Two mocks get identical field expectations: a ValueObject used as a ValueSource, and the
	 * UnitFacilityVisit itself, whose getValueObject stub returns the first, so code reading
	 * fields through either object sees the same values.
	 */
	private static UnitFacilityVisit createMockUfvForBasePredicateTest(EquipNominalHeightEnum inHeight, double inTemperature, String inStatus,
																	   @Nullable String inBooleanField, boolean inBooleanValue,
																	   @NotNull String inTextField, @NotNull String inTextValue) {
		ValueSource mockVO = (ValueSource)EasyMock.createMock(ValueObject.class);
		populateMockObject(mockVO, inHeight, inTemperature, inStatus, inBooleanField, inBooleanValue, inTextField, inTextValue);
		// The value object is put into replay before it is handed out, since a mock still in
		// record state would record calls instead of answering them.
		EasyMock.replay(mockVO);
		
		UnitFacilityVisit mockUfv = EasyMock.createMock(UnitFacilityVisit.class);
		populateMockObject(mockUfv, inHeight, inTemperature, inStatus, inBooleanField, inBooleanValue, inTextField, inTextValue);
		// Recorded before replay; createMock gives a default mock, so a getFieldValue call for a
		// field not set up in populateMockObject fails with an AssertionError.
		EasyMock.expect(mockUfv.getValueObject()).andStubReturn((ValueObject)mockVO);
		EasyMock.replay(mockUfv);
		return mockUfv;
	}
	
	/**
	 * Records stub answers, which serve any number of calls, on a mock still in record state. Most
	 * values echo sample text values, such as GRAD "GRGRGRNEC", EQID "EQIU123456" and SRVC "AEE";
	 * the boolean and text parameters switch single fields away from their defaults.
	 */
	private static void populateMockObject(@NotNull ValueSource inValueSource, EquipNominalHeightEnum inHeight, double inTemperature,
										   String inStatus, @Nullable String inBooleanField, boolean inBooleanValue,
										   @Nullable String inTextField, @NotNull String inTextValue) {
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn("TSTU000000");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_GDS_CONSIGNEE_ID)).andStubReturn("CBLACBLACC");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_EQ_GRADE_ID)).andStubReturn("GRGRGRNEC");
		EasyMock.expect(inValueSource.getFieldValue(InventoryField.UFV_PRIMARY_EQ_ID)).andStubReturn("EQIU123456");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_ACTUAL_IB_ID)).andStubReturn("TRUCK");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_INTENDED_OB_ID)).andStubReturn("BT101");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_IS_SPARCS_STOPPED)).andStubReturn(true);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_STOP_RAIL)).andStubReturn(true);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_STOP_VESSEL)).andStubReturn(false);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_STOP_ROAD)).andStubReturn(false);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_CATEGORY)).andStubReturn(UnitCategoryEnum.EXPORT);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_CARRIER_SERVICE_ID)).andStubReturn("AEE");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_IB_CVD_SERVICE_ID)).andStubReturn("BNS");
		// ISFL true gives FCL and false gives MTY; any other boolean field leaves FCL.
		if ("ISFL".equals(inBooleanField)) {
			FreightKindEnum fk = inBooleanValue ? FreightKindEnum.FCL : FreightKindEnum.MTY;
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_FREIGHT_KIND)).andStubReturn(fk);
		} else {
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_FREIGHT_KIND)).andStubReturn(FreightKindEnum.FCL);
		}
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_ACTUAL_IB_CARRIER_MODE)).andStubReturn(LocTypeEnum.TRUCK);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_INTENDED_OB_CARRIER_MODE)).andStubReturn(LocTypeEnum.VESSEL);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_GROUP_ID)).andStubReturn("11");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_PRIMARY_EQTYPE_ID)).andStubReturn("4G72");
		// Only an EQCL text field replaces the default archetype "20OT".
		if ("EQCL".equals(inTextField)) {
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_EQTYP_ARCHETYPE_ID)).andStubReturn(inTextValue);
		} else {
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_EQTYP_ARCHETYPE_ID)).andStubReturn("20OT");
		}
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_EQ_RFR_TYPE)).andStubReturn(EquipRfrTypeEnum.INTEG_H20);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_EQTYPE_LENGTH)).andStubReturn(EquipNominalLengthEnum.NOM40);
		// anyTimes allows any number of calls, matching the stubs around it.
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT)).andReturn(inHeight).anyTimes();
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_RTG_POD1_ID)).andStubReturn("LAX");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_RTG_POL_ID)).andStubReturn("LIH");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_PROJ_POD_ID)).andStubReturn("SEA");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_OPL_ID)).andStubReturn("RIO");
		// Each stow field gets exactly one expectation: SPCD puts the text value in the first and
		// "" in the other two, SPC2 and SPC3 do the same for the second and third, and any other
		// field name, such as "", leaves all three at "AWS" through the else-if branches.
		if ("SPCD".equals(inTextField)) {
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_SPECIAL_STOW_ID)).andStubReturn(inTextValue);
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_SPECIAL_STOW_ID2)).andStubReturn("");
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_SPECIAL_STOW_ID3)).andStubReturn("");
		} else if (!"SPC2".equals(inTextField) && !"SPC3".equals(inTextField)) {
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_SPECIAL_STOW_ID)).andStubReturn("AWS");
		}
		if ("SPC2".equals(inTextField)) {
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_SPECIAL_STOW_ID)).andStubReturn("");
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_SPECIAL_STOW_ID2)).andStubReturn(inTextValue);
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_SPECIAL_STOW_ID3)).andStubReturn("");
		} else if (!"SPCD".equals(inTextField) && !"SPC3".equals(inTextField)) {
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_SPECIAL_STOW_ID2)).andStubReturn("AWS");
		}
		if ("SPC3".equals(inTextField)) {
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_SPECIAL_STOW_ID)).andStubReturn("");
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_SPECIAL_STOW_ID2)).andStubReturn("");
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_SPECIAL_STOW_ID3)).andStubReturn(inTextValue);
		} else if (!"SPCD".equals(inTextField) && !"SPC2".equals(inTextField)) {
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_SPECIAL_STOW_ID3)).andStubReturn("AWS");
		}
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_LINE_OPERATOR_ID)).andStubReturn("APL");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_INTENDED_OUTBOUND_CV_OPERATOR_ID)).andStubReturn("MSK");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_ACTUAL_INBOUND_CV_OPERATOR_ID)).andStubReturn("APL");
		// The required temperature comes from the caller (-50 by default), with the limits fixed
		// at 4 and -6.
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_GDS_RFREQ_TEMP_REQUIRED_C)).andStubReturn(inTemperature);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C)).andStubReturn(4d);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MIN_C)).andStubReturn(-6d);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_RTG_TRUCKING_COMPANY)).andStubReturn("AAA");
		EasyMock.expect(inValueSource.getFieldValue(InventoryField.UFV_DEPART_ORDER_NBR)).andStubReturn("ABCD1234");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_DEST)).andStubReturn("LAX");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_REMARK)).andStubReturn("REMARK1");
		// Computed once while recording, so every call returns the same instant, 12 hours after
		// the clock reading at that moment; created at T ms, it answers T + 43,200,000 ms.
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_INTENDED_OB_ETD)).andStubReturn(new Date(
				TimeUtils.getCurrentTimeMillis() + TimeUnit.HOURS.toMillis(12)));
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_DLV_TIME_APPNTMNT)).andStubReturn("23AU");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_POS_LOC_TYPE)).andStubReturn(LocTypeEnum.YARD);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_HAZARDS_WORST_FIRE_CODE)).andStubReturn("FXGT");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_DRAY_STATUS)).andStubReturn(DrayStatusEnum.FORWARD);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_GDS_SHIPPER_ID)).andStubReturn("SHOR");
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_GDS_ORIGIN)).andStubReturn("LOOO");
		// The MNR status is the only string the status overload varies; the default is "MANAR".
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_MNR_STATUS)).andStubReturn(inStatus);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_IS_POWERED)).andStubReturn(true);
		// ISRF passes inBooleanValue straight through; otherwise power is required.
		if ("ISRF".equals(inBooleanField)) {
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_REQUIRES_POWER)).andStubReturn(inBooleanValue);
		} else {
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_REQUIRES_POWER)).andStubReturn(true);
		}
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_IS_HAZARDS)).andStubReturn(true);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_VERIFIED_FOR_LOAD)).andStubReturn(true);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_IS_OOG)).andStubReturn(true);
		// ISDM true gives MAJOR and false gives NONE; any other boolean field leaves MAJOR.
		if ("ISDM".equals(inBooleanField)) {
			EqDamageSeverityEnum ds = inBooleanValue ? EqDamageSeverityEnum.MAJOR : EqDamageSeverityEnum.NONE;
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_DAMAGE_SEVERITY)).andStubReturn(ds);
		} else {
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_DAMAGE_SEVERITY)).andStubReturn(EqDamageSeverityEnum.MAJOR);
		}
		// ISBD true gives PAYLOAD and false gives PRIMARY; any other boolean field leaves PAYLOAD.
		if ("ISBD".equals(inBooleanField)) {
			EqUnitRoleEnum ur = inBooleanValue ? EqUnitRoleEnum.PAYLOAD : EqUnitRoleEnum.PRIMARY;
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_ROLE)).andStubReturn(ur);
		} else {
			EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_ROLE)).andStubReturn(EqUnitRoleEnum.PAYLOAD);
		}
		// Fixed weights of 5000 and 40 kg.
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_GOODS_AND_CTR_WT_KG)).andStubReturn(5000d);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG)).andStubReturn(40d);
		EasyMock.expect(inValueSource.getFieldValue(UnitField.UFV_FLEX01)).andStubReturn("AYB01");
	}

  	/**
  	 * Walks every item: first requires a null predicate for each percent-sign field, then skips
  	 * items without a predicate and checks each remaining predicate's shape by field, with the
  	 * default branch failing any field that has no case.
  	 */
  	private static void assertFilterItems(ISavedFilter inAllocationFilter, List<String> inFieldsWithPercentSign) {
        for (Object itemObj : inAllocationFilter.getFilterItems()) {
            ISavedFilterItem item = (ISavedFilterItem)itemObj;
            SavedPredicate predicate = item.getPredicate();

			// A "%" value must produce no predicate at all, and such items are then skipped before
			// the switch.
			for (String fieldPercent : inFieldsWithPercentSign) {
				if (fieldPercent.equals(item.getField())) {
					org.testng.Assert.assertNull(predicate);
				}
			}
			
			if (predicate == null) {
                continue;
            }

            // A switch on a String throws NullPointerException when the item's field is null.
            switch (item.getField()) {

                //boolean predicate values should be TRUE
				case "ISHZ":
                case "ISVR":
                case "ISRF":
                case "ISOG":
				case "VFYL":
				case "RPWR":
					// Boolean flags become a single TRUE predicate with no children.
					Assert.assertEquals(PredicateVerbEnum.TRUE, predicate.getPrdctVerb());
					Assert.assertTrue(predicate.getPrdctChildPrdctList() == null || predicate.getPrdctChildPrdctList().isEmpty());
					break;

                //boolean or eq predicate values should be EQ VERB
                case "ISBD":
                case "ISFL":
				case "CLQL":
				case "DRAY":
                case "RFRT":
                case "LOUT":
                case "LOIN":
				case "CCON":
					// These become a single EQ predicate with no children.
					Assert.assertEquals(PredicateVerbEnum.EQ, predicate.getPrdctVerb());
					Assert.assertTrue(predicate.getPrdctChildPrdctList() == null || predicate.getPrdctChildPrdctList().isEmpty());
					break;

				// multiple boolean predicates with OR
				case "CHGT":
					// The one negated height key gives an OR with exactly one child.
					Assert.assertEquals(PredicateVerbEnum.OR, predicate.getPrdctVerb());
					Assert.assertEquals(1, predicate.getPrdctChildPrdctList().size());
					break;

				// multiple boolean predicates with an EQ/NE combo
				case "FHGT":
				case "RFTP":
					// With exactly two children and one EQ and one NE required, each verb must
					// appear once.
					Assert.assertEquals(PredicateVerbEnum.OR, predicate.getPrdctVerb());
					Assert.assertNotNull(predicate.getPrdctChildPrdctList());
					Assert.assertEquals(2, predicate.getPrdctChildPrdctList().size());
					boolean eqItem = false;
					boolean neItem = false;
					for (Object innerPredicateObj : predicate.getPrdctChildPrdctList()) {
						SavedPredicate innerPredicate = (SavedPredicate)innerPredicateObj;
						if (PredicateVerbEnum.EQ.equals(innerPredicate.getPrdctVerb())) {
							eqItem = true;
						} else if (PredicateVerbEnum.NE.equals(innerPredicate.getPrdctVerb())) {
							neItem = true;
						}
					}
					Assert.assertTrue(eqItem);
					Assert.assertTrue(neItem);
					break;

                // should be match predicate type
                case "EQID":
                case "BKNG":
				case "DEST":
				case "RMRK":
				case "ORGN":
                case "GRAD":
				case "CSGN":
				case "MNRS":
                    // Pattern fields become one MATCHES predicate, not negated, with no children.
                    Assert.assertEquals(PredicateVerbEnum.MATCHES, predicate.getPrdctVerb());
                    Assert.assertFalse(predicate.getPrdctNegated());
                    Assert.assertTrue(predicate.getPrdctChildPrdctList() == null || predicate.getPrdctChildPrdctList().isEmpty());
                    break;

				// should be match predicate type, but it has to be negated
				case "FIRE":
				case "SHPR":
					// The "!" prefix in the sample value must show up as a negated MATCHES
					// predicate.
					Assert.assertEquals(PredicateVerbEnum.MATCHES, predicate.getPrdctVerb());
					Assert.assertTrue(predicate.getPrdctNegated());
					Assert.assertTrue(predicate.getPrdctChildPrdctList() == null || predicate.getPrdctChildPrdctList().isEmpty());
					break;

				// two values should be matched from each side
				case "TMPF":
				case "TEMP":
					// A range on both sides: an AND of exactly two children, each GE or LT and
					// with no children of its own.
					Assert.assertEquals(PredicateVerbEnum.AND, predicate.getPrdctVerb());
					Assert.assertEquals(2, predicate.getPrdctChildPrdctList().size());
					for (Object innerPredicateObj : predicate.getPrdctChildPrdctList()) {
						SavedPredicate innerPredicate = (SavedPredicate)innerPredicateObj;
						Assert.assertTrue(PredicateVerbEnum.GE.equals(innerPredicate.getPrdctVerb()) ||
								PredicateVerbEnum.LT.equals(innerPredicate.getPrdctVerb()));
						Assert.assertTrue(innerPredicate.getPrdctChildPrdctList() == null || innerPredicate.getPrdctChildPrdctList().isEmpty());
					}
					break;

                // not an AND not an EQ, but rather NE for this one
                case "ISDM":
                    // ISDM is expected as a single NE predicate rather than TRUE or EQ.
                    Assert.assertEquals(PredicateVerbEnum.NE, predicate.getPrdctVerb());
                    Assert.assertTrue(predicate.getPrdctChildPrdctList() == null || predicate.getPrdctChildPrdctList().isEmpty());
                    break;

                //expect either >= or <=
                 case "QWGT":
				 case "MGWT":
                    // Each weight bound is its own item, so each predicate is a single GE or LE
                    // with no children.
                    Assert.assertTrue(PredicateVerbEnum.GE.equals(predicate.getPrdctVerb()) ||
                            PredicateVerbEnum.LE.equals(predicate.getPrdctVerb()));
                    Assert.assertTrue(predicate.getPrdctChildPrdctList() == null || predicate.getPrdctChildPrdctList().isEmpty());
                    break;

                //expect an IN predicate
				case "ISHC":
                    // StringUtils.split treats ':' and '|' each as a separator and drops empty
                    // tokens, so "a:b||c" gives 3 tokens; the value must give 9.
                    Assert.assertEquals(PredicateVerbEnum.IN, predicate.getPrdctVerb());
                    //also make sure the correct number of categories are getting in there
                    String prdctValue = predicate.getPrdctValue();
                    Assert.assertEquals(9, StringUtils.split(prdctValue, ":|").length);
                    Assert.assertTrue(predicate.getPrdctChildPrdctList() == null || predicate.getPrdctChildPrdctList().isEmpty());
                    break;

				case "AMOD":
					// The single value "TRUCK" gives an OR with exactly one child.
					Assert.assertEquals(PredicateVerbEnum.OR, predicate.getPrdctVerb());
					Assert.assertEquals(1, predicate.getPrdctChildPrdctList().size());
					break;

                // two values combined with OR
				case "SRVC":
				case "ISRV":
				case "SPC2":
				case "PPRT":
				case "LOPR":
                case "DSGP":
				case "DCRR":
				case "ACRR":
				case "STAT":
				case "RLSE":
				case "DMOD":
				case "USR1":
				case "TURG":
				case "TLRG":
				case "OPOL":
				case "TRKC":
				case "HGHT":
					// Each of these sample values lists two entries, so each is an OR with exactly
					// two children.
					Assert.assertEquals(PredicateVerbEnum.OR, predicate.getPrdctVerb());
					Assert.assertEquals(2, predicate.getPrdctChildPrdctList().size());
					break;

				case "CTGY":
					// Four comma-separated category entries give four children, whose verbs and
					// values assertCategoryPredicate checks.
					Assert.assertEquals(PredicateVerbEnum.OR, predicate.getPrdctVerb());
					Assert.assertEquals(4, predicate.getPrdctChildPrdctList().size());
					assertCategoryPredicate(predicate);
					break;

				case "DPRT":
				case "LPRT":
					// Three ports each, so an OR with three children.
					Assert.assertEquals(PredicateVerbEnum.OR, predicate.getPrdctVerb());
					Assert.assertEquals(3, predicate.getPrdctChildPrdctList().size());
					break;

				case "AKND": {
					// The lone "!RAIL" entry must give a single NE child under the OR.
					Assert.assertEquals(PredicateVerbEnum.OR, predicate.getPrdctVerb());
					Assert.assertEquals(1, predicate.getPrdctChildPrdctList().size());
					SavedPredicate innerPredicate = (SavedPredicate)predicate.getPrdctChildPrdctList().get(0);
					Assert.assertEquals(PredicateVerbEnum.NE, innerPredicate.getPrdctVerb());
					break;
				}

				case "LNTH":
					// Both lengths are negated, so both children must be NE.
					Assert.assertEquals(PredicateVerbEnum.OR, predicate.getPrdctVerb());
					Assert.assertEquals(2, predicate.getPrdctChildPrdctList().size());
					for (Object innerInnerPredicateObj : predicate.getPrdctChildPrdctList()) {
						SavedPredicate innerInnerPredicate = (SavedPredicate)innerInnerPredicateObj;
						Assert.assertEquals(PredicateVerbEnum.NE, innerInnerPredicate.getPrdctVerb());
					}
					break;

				case "EQCL":
					// Both classes are negated, so an AND of two negated MATCHES children.
					Assert.assertEquals(PredicateVerbEnum.AND, predicate.getPrdctVerb());
					Assert.assertEquals(2, predicate.getPrdctChildPrdctList().size());
					for (Object innerInnerPredicateObj : predicate.getPrdctChildPrdctList()) {
						SavedPredicate innerInnerPredicate = (SavedPredicate)innerInnerPredicateObj;
						Assert.assertEquals(PredicateVerbEnum.MATCHES, innerInnerPredicate.getPrdctVerb());
						Assert.assertTrue(innerInnerPredicate.getPrdctNegated());
					}
					break;

				// multiple nested predicates should find three items
				case "EQTP":
					// Three negated type patterns give an AND of three negated MATCHES children.
					Assert.assertEquals(PredicateVerbEnum.AND, predicate.getPrdctVerb());
					Assert.assertEquals(3, predicate.getPrdctChildPrdctList().size());
					for (Object innerPredicateObj : predicate.getPrdctChildPrdctList()) {
						SavedPredicate innerPredicate = (SavedPredicate)innerPredicateObj;
						Assert.assertEquals(PredicateVerbEnum.MATCHES, innerPredicate.getPrdctVerb());
						Assert.assertTrue(innerPredicate.getPrdctNegated());
					}
					break;

				// multiple nested predicates should find three items with two children each
				case "SPCD":
					// Three children, each itself an OR of two children, so six leaf checks in
					// all.
					Assert.assertEquals(PredicateVerbEnum.OR, predicate.getPrdctVerb());
					Assert.assertEquals(3, predicate.getPrdctChildPrdctList().size());
					for (Object innerPredicateObj : predicate.getPrdctChildPrdctList()) {
						SavedPredicate innerPredicate = (SavedPredicate)innerPredicateObj;
						Assert.assertEquals(PredicateVerbEnum.OR, innerPredicate.getPrdctVerb());
						Assert.assertEquals(2, innerPredicate.getPrdctChildPrdctList().size());
					}
					break;

					// valid window predicates should have endTime field set greater than startTime field set
					case "TRNO":
						// The AFTER child holds the sooner boundary and the BEFORE child the
						// further one; both must be present.
						Assert.assertEquals(PredicateVerbEnum.AND, predicate.getPrdctVerb());
						Assert.assertEquals(2, predicate.getPrdctChildPrdctList().size());
						String soonerBoundaryTimeStr = null;
						String furtherBoundaryTimeStr = null;
						for (Object innerPredicateObj : predicate.getPrdctChildPrdctList()) {
							SavedPredicate innerPredicate = (SavedPredicate)innerPredicateObj;
							Assert.assertTrue(PredicateVerbEnum.BEFORE.equals(innerPredicate.getPrdctVerb())
									|| PredicateVerbEnum.AFTER.equals(innerPredicate.getPrdctVerb()));
							if (PredicateVerbEnum.BEFORE.equals(innerPredicate.getPrdctVerb())) {
								furtherBoundaryTimeStr = innerPredicate.getPrdctValue();
							}
							if (PredicateVerbEnum.AFTER.equals(innerPredicate.getPrdctVerb())) {
								soonerBoundaryTimeStr = innerPredicate.getPrdctValue();
							}
						}
						Assert.assertNotNull(soonerBoundaryTimeStr);
						Assert.assertNotNull(furtherBoundaryTimeStr);
						// The comparison is on the stored value strings, not parsed times, so they
						// must order lexicographically the same way as in time.
						Assert.assertTrue(soonerBoundaryTimeStr.compareTo(furtherBoundaryTimeStr) < 0);
						break;

                // Any item carrying a predicate on a field without a case fails here.
                default:
                    //no other field is expected to carry a predicate
					org.testng.Assert.fail();
            }
        }
    }

    /**
     * Every child must be on UFV_CATEGORY; children whose value is the IMPORT or THROUGH key must
     * be NE, those with the TRANSSHIP or EXPORT key must be EQ, and together with the caller's
     * four-child check the count of 4 requires each child to carry one of these keys.
     */
    private static void assertCategoryPredicate(SavedPredicate inPredicate) {
    	int countChildPredicates = 0;
        for (Object predicateObj : inPredicate.getPrdctChildPrdctList()) {
            SavedPredicate predicate = (SavedPredicate)predicateObj;
            Assert.assertEquals(UnitField.UFV_CATEGORY, predicate.getMetafieldId());
            if (UnitCategoryEnum.IMPORT.getKey().equals(predicate.getPrdctValue())) {
                Assert.assertEquals(PredicateVerbEnum.NE, predicate.getPrdctVerb());
                countChildPredicates++;
            }
            if (UnitCategoryEnum.THROUGH.getKey().equals(predicate.getPrdctValue())) {
                Assert.assertEquals(PredicateVerbEnum.NE, predicate.getPrdctVerb());
                countChildPredicates++;
            }
            if (UnitCategoryEnum.TRANSSHIP.getKey().equals(predicate.getPrdctValue())) {
                Assert.assertEquals(PredicateVerbEnum.EQ, predicate.getPrdctVerb());
                countChildPredicates++;
            }
            if (UnitCategoryEnum.EXPORT.getKey().equals(predicate.getPrdctValue())) {
                Assert.assertEquals(PredicateVerbEnum.EQ, predicate.getPrdctVerb());
                countChildPredicates++;
            }
        }
        Assert.assertEquals(4, countChildPredicates);
    }

	/**
	 * Used only for the trace listing in assertSavedFilterValues.
	 */
	private static final Logger LOGGER = Logger.getLogger(FilterTestUtils.class);
}
