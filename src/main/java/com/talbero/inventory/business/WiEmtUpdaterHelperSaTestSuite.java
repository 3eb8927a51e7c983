/*
 * Tests WiEmtUpdaterHelper against extensions of the INV_UPDATE_WI_ESTIMATED_MOVE_TIME type. One
 * test checks that a trailing "Sample" suffix is stripped from a name. The other resets the
 * extensions of that type, reloads system extensions, then runs three Hibernate sessions in order:
 * complex scope, facility scope, then complex scope again. In each session it creates Groovy
 * extensions through createExtension and compares the viewable extensions with the ones the helper
 * reports as eligible to run. Gkeys collected in the facility session are carried into the last
 * complex session so the two scopes can be compared.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.extension.ExtensionTestUtils;
import com.talbero.extension.business.Extension;
import com.talbero.extension.type.IExtensionTypeId;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.test.TestFileUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.extension.InventoryExtensionTypes;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class WiEmtUpdaterHelperSaTestSuite extends BaseArgoTestCase{


	public WiEmtUpdaterHelperSaTestSuite(String inS) {
		super(inS);

	}

	public void testStripSystemSeededSuffixFromExtensionName(){
		// The prefix is random and has 10 letters, so the assertion holds only if exactly the
		// trailing "Sample" is removed, for example "abcdefghijSample" becomes "abcdefghij".
		String testName = RandomStringUtils.randomAlphabetic(10) + "Sample";
		String stripped = _helper.stripSystemSeededSuffixFromExtensionName(testName);
		assertEquals(testName,  stripped+"Sample");
	}

	public void testRetrieveWiEmtExtensionsEligibleToRun(){
		try {
            startHibernateAtCpx11();
			// Deleting every extension of the type and then reloading the system ones gives a
			// known start: the assertion below expects exactly two viewable extensions.
			ExtensionTestUtils.deleteAllExtensionsOfType(EXTENSION_TYPE_ID);
			ExtensionTestUtils.reloadSystemExtensions();

			UserContext uc = ContextHelper.getThreadUserContext();
			assertNotNull("uc cannot be null ", uc);
			// Each session sets the broadest allowed scope to the context's own scope coordinate
			// before it queries or creates anything.
			uc.setBroadestAllowedScope(uc.getScopeCoordinate());

			List<Extension> extensions = ExtensionTestUtils.getViewableScopedExtensionsForType(uc,
					EXTENSION_TYPE_ID.getTypeId());
			assertNotNull("wiEmtExts cannot be null ", extensions);
			assertEquals("The count should be 2, one each for Yard, and Rail : ", 2, extensions.size());

			//make sure that for both the extensions are of type WiEmtUpdaterValidator
			Map<Extension, IWiEmtUpdaterValidator> extensionToValidatorMap = _helper.
					invokeExtensionsToGetValidatorsDeclared(uc, extensions);
			// Counts only validators of the concrete WiEmtUpdaterValidator class, so both seeded
			// extensions must resolve to it.
			assertEquals("The number of WiEmtUpdaterValidator should be 2 and only for Yard and Rail",
					2, extensionToValidatorMap.values().stream()
					.filter(v-> v instanceof WiEmtUpdaterValidator).count());

			//get the names and gkeys of these system seeded extensions
			Set<String> namesOfSystemSeededExtensions = extensions
					.stream()
					.map(ext -> ext.getExtensionName())
					.collect(Collectors.toSet());

			// The seeded gkeys are kept so the test can later show that an override takes a seeded
			// extension's place instead of being added beside it.
			Set<Long> gKeysOfSystemSeededExtensions = extensions
					.stream()
					.map(ext -> ext.getExtGkey())
					.collect(Collectors.toSet());


			Collection<Extension> eligibleToRunExtensions = _helper.
					retrieveWiEmtExtensionsEligibleToRun(uc);
			assertEquals("all extensions that are viewable should be eligible to run )",
					extensions.size(), eligibleToRunExtensions.size());

			Set<String> namesOfEligibleExtsToRun = eligibleToRunExtensions.stream()
					.map(ext-> ext.getExtensionName())
					.collect(Collectors.toSet());

			assertEquals("viewable and eligible to run extension's name should be same",
					namesOfSystemSeededExtensions, namesOfEligibleExtsToRun);

			// Reuses a seeded extension's name at complex scope. Viewable extensions rise to 3,
			// while eligible ones stay at 2 with the same names, so the helper keeps one extension
			// per name.
			final String THIRD_EXT_NAME = "UpdateRailWIEstimatedMoveTime";
			boolean createdOverrideExtension = createExtension(THIRD_EXT_NAME,
					OVERRIDDEN_RAIL_WI_EMT_EXT_FILE, uc);
			assertTrue("failed to create new extension for overrideing purposes. ", createdOverrideExtension);
			extensions = ExtensionTestUtils.getViewableScopedExtensionsForType(uc,
					EXTENSION_TYPE_ID.getTypeId());
			assertEquals(3, extensions.size());

			Collection<Extension> eligibleToRun = _helper.retrieveWiEmtExtensionsEligibleToRun(uc);

			assertEquals(2, eligibleToRun.size());

			//now lets make sure that names and gkey of the overridden extension is same as earlier
			Set<String> namesOfExtensionsEligibleToRunAfterOverride = new HashSet<>();
			eligibleToRun.forEach(ext-> namesOfExtensionsEligibleToRunAfterOverride.add(ext.getExtensionName()));
			Set<Long> gKeysOfExtensionsEligibleToRunAfterOverride = new HashSet<>();
			//should be same as earlier
			assertEquals("extension names should be the same " , namesOfSystemSeededExtensions,
					namesOfExtensionsEligibleToRunAfterOverride);


			//make sure that the overridden extension is not in there
			eligibleToRun.forEach(ext-> gKeysOfExtensionsEligibleToRunAfterOverride.add(ext.getExtGkey()));
			// If not every seeded gkey is still runnable, then the new same-named extension
			// replaced a seeded one.
			assertTrue("the extension that is overriden should not be runnable ",
					!gKeysOfExtensionsEligibleToRunAfterOverride.containsAll(gKeysOfSystemSeededExtensions));

			//now lets test that an additional extension at the same scope so that we have 4 exts at CPX scope
			boolean secondExtension = createExtension(OTHER_EXT_NAME, OTHER_EXT_FILE, uc);
			// The new name joins the expected set, so the later equality check also requires this
			// extension to be runnable.
			namesOfSystemSeededExtensions.add(OTHER_EXT_NAME);

			assertTrue("failed to create second extension ", secondExtension);
			extensions = ExtensionTestUtils.getViewableScopedExtensionsForType(uc,
					EXTENSION_TYPE_ID.getTypeId());
			assertEquals("we should have 4 viewable extensions", 4, extensions.size());

			Collection<Extension> eligibleToRun1 = _helper.retrieveWiEmtExtensionsEligibleToRun(uc);
			// Four are viewable but three are runnable: the two seeded names plus the new distinct
			// name, with the overridden name counted once.
			assertEquals("we should have 3 runnable extensions", 3, eligibleToRun1.size());
			Set<String> namesOfExtsToRun = new HashSet<>();

			eligibleToRun1.forEach(ext-> namesOfExtsToRun.add(ext.getExtensionName()));
			// A name set of size 3 from three extensions proves that no two runnable extensions
			// share a name.
			assertEquals("there are duplicate names ", 3, namesOfExtsToRun.size());
			assertEquals("making sure that OTHER_EXT_NAME is included in the runnable exts",
					namesOfSystemSeededExtensions, namesOfExtsToRun);

			//make sure that ext at complex remain same and at facility scope they are different

		}finally{
			endHibernate();
		}

		// Declared outside the try so the facility session's runnable gkeys are still available in
		// the next complex-scope session.
		HashSet<Long> extensionGkeyEligibleAtFcyScope = new HashSet<>();
		try{
			// The second session runs at facility scope and creates yet another extension under
			// the overridden rail name, this time at facility scope.
			startHibernateAtFcy111();
			UserContext uc = ContextHelper.getThreadUserContext();
			assertNotNull("userContext cannot be null ", uc);
			uc.setBroadestAllowedScope(uc.getScopeCoordinate());
			//create an ext at fcy scope
			boolean createdExtAtFcyScope = createExtension("UpdateRailWIEstimatedMoveTime"
					,OVERRIDDEN_RAIL_WI_EMT_EXT_FILE, uc);
			assertTrue("failed to create extension at the fcy scope ", createdExtAtFcyScope);


			//make sure that the ext eligible to run is different at CPX and FCY level
			Collection<Extension> extsEligibleToRunAtFcyLevel = _helper.retrieveWiEmtExtensionsEligibleToRun(uc);
			extsEligibleToRunAtFcyLevel.forEach(ext-> extensionGkeyEligibleAtFcyScope.add(ext.getExtGkey()));

		}finally {
			endHibernate();
		}

		try{
			startHibernateAtCpx11();
			UserContext uc = ContextHelper.getThreadUserContext();
			assertNotNull("userContext cannot be null ", uc);
			uc.setBroadestAllowedScope(uc.getScopeCoordinate());
			Collection<Extension> eligibleToRun = _helper.retrieveWiEmtExtensionsEligibleToRun(uc);
			// The count at complex scope stays at 3, so the facility-scoped extension does not
			// change what runs at complex scope.
			assertEquals("still we should have 3 ext that are runnable" , 3 , eligibleToRun.size());

			HashSet<Long> extensionGkeyEligibleAtCpxScope = new HashSet<>();
			eligibleToRun.forEach(ext-> extensionGkeyEligibleAtCpxScope.add(ext.getExtGkey()));
			//assert that the extensions should be different!
			boolean fcyAndCpxHaveDifferentSetOfExtensions = extensionGkeyEligibleAtFcyScope
					.containsAll(extensionGkeyEligibleAtCpxScope);

			// containsAll being false means at least one gkey runnable at complex scope is missing
			// from the facility set, so the two scopes resolve to different extensions.
			assertFalse("ext should be different at cpx and fcy scope"
					, fcyAndCpxHaveDifferentSetOfExtensions);
		}finally{
			endHibernate();
		}

	}

	/**
	 * Reads the Groovy source from the test data file and logs it. It then creates or updates the
	 * extension under the given name at the context's scope coordinate. It returns true only when
	 * the message collector holds no error.
	 */
	private boolean createExtension(@NotNull String inExtName, @NotNull String inExtFileName
			, @NotNull UserContext inUserContext ){

		final String groovy = TestFileUtils.getFileContentsAsString(inExtFileName);
		LOGGER.info(groovy);

		final MessageCollector mc = ExtensionTestUtils.createOrUpdateExtensionAtGivenScope(inUserContext
				, EXTENSION_TYPE_ID.getTypeId(),
				ExtensionLanguageEnum.GROOVY, inExtName, groovy, inUserContext.getScopeCoordinate());

		return !mc.hasError();

	}

	/**
	 * One helper instance is shared by both tests of this object.
	 */
	private final WiEmtUpdaterHelper _helper = new WiEmtUpdaterHelper();
	private static final String OTHER_EXT_FILE = "testdata/UpdateWIEstimatedMoveTimeForSelectPows.groovy";
	private static final String OTHER_EXT_NAME = "UpdateWIEstimatedMoveTimeForSelectPows";
	private static final String OVERRIDDEN_RAIL_WI_EMT_EXT_FILE = "testdata/UpdateRailWIEstimatedMoveTimeTest.groovy";
	private static final String UPDATE_RAIL_WI_EMT_EXT_NAME = "UpdateRailWIEstimatedMoveTime";
	/**
	 * Every query and every creation in this class uses this one extension type.
	 */
	private static final IExtensionTypeId EXTENSION_TYPE_ID = InventoryExtensionTypes.INV_UPDATE_WI_ESTIMATED_MOVE_TIME;

	private static final Logger LOGGER = Logger.getLogger(WiEmtUpdaterHelperSaTestSuite.class);

}
