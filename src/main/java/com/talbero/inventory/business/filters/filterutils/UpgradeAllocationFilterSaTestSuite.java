/*
 * Integration test for the Groovy upgrade job that turns old AllocFilter rows into
 * AllocationFilter and AllocationFilterItem rows. It runs a chain of separate yard sessions. They
 * clear all AllocFilter rows, save one sample XPS filter, read back its pkey, point allocation
 * group 1000 at it, run the job, then check the new filter, its items and the group's filter name.
 * Each session ends with throwIfError, so a failed step stops the chain.
 */
package com.talbero.inventory.business.filters.filterutils;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.external.argo.AbstractGroovyJobCodeExtension;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.AllocationsManager;
import com.talbero.inventory.business.filters.AfTextFields;
import com.talbero.inventory.business.filters.AfWtArray;
import com.talbero.inventory.business.filters.AllocFilter;
import com.talbero.inventory.business.units.AllocationGroup;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class UpgradeAllocationFilterSaTestSuite extends BaseArgoTestCase {

	public UpgradeAllocationFilterSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Set inside one session lambda and read in a later one; a field is used because a lambda
	 * cannot assign to a local variable of the enclosing method.
	 */
	private Long _afPkey;
	public void testUpdateAllocationFilterCodeExtension() {
		Long agPkey = 1000L;

		// Removing every AllocFilter row first is what lets the third session expect exactly one
		// row.
		sessionForYard1111().invokeRunnable(() -> {
			DomainQuery oldallocFilterQuery = QueryUtils.createDomainQuery("AllocFilter");
			HibernateApi.getInstance().deleteByDomainQuery(oldallocFilterQuery);
			HibernateApi.getInstance().flush();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			AllocFilter xpsAllocFilter = new AllocFilter();
			FilterTestUtils.prepareSampleXpsFilter(xpsAllocFilter,AfTextFields::new, AfWtArray::new, null);
			xpsAllocFilter.setAfYard(ContextHelper.getThreadYard());
			HibernateApi.getInstance().save(xpsAllocFilter);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			DomainQuery dq = QueryUtils.createDomainQuery("AllocFilter");
			List results = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
			assertEquals(1, results.size());
			_afPkey = ((AllocFilter) results.get(0)).getAfPkey();
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {
			AllocationsManager alManager = (AllocationsManager) Roastery.getBean("allocationsManager");
			Yard yard = ContextHelper.getThreadYard();
			assertNotNull(yard);
			AllocationGroup allocationGroup = alManager.findAllocationGroup(agPkey);
			// Reuses group 1000 if it already exists, otherwise creates and saves it in the
			// current yard, so the test does not rely on the group being present beforehand.
			if (allocationGroup == null) {
				allocationGroup = new AllocationGroup(yard);
				allocationGroup.setAgPkey(agPkey);
				HibernateApi.getInstance().save(allocationGroup);
			}
			// The owner ref links the group to the old filter's pkey; the last session checks that
			// the group's filter name matches the filter the job created.
			allocationGroup.setAgOwnerRef(_afPkey);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			try {
				// Checked exceptions from loading or running the script are wrapped in BizFailure
				// so the runnable can rethrow them and throwIfError reports them.
				final AbstractGroovyJobCodeExtension codeExtension = (AbstractGroovyJobCodeExtension) ArgoTestUtil.createGroovyClassInstance("extension/system/UpgradeAllocationFilters.groovy");
				codeExtension.execute(Collections.emptyMap());
			} catch (Exception e) {
				throw BizFailure.wrap(e);
			}
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			DomainQuery dq = QueryUtils.createDomainQuery("AllocationFilter");
			List results = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
			assertEquals(1, results.size());

			dq = QueryUtils.createDomainQuery("AllocationFilterItem");
			 results = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
			// Both counts are totals over every row of each entity, since neither query has a
			// predicate.
			assertEquals(125+11, results.size());
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			AllocationsManager alManager = (AllocationsManager) Roastery.getBean("allocationsManager");
			Yard yard = ContextHelper.getThreadYard();
			assertNotNull(yard);
			AllocationGroup allocationGroup = alManager.findAllocationGroup(agPkey);
			assertNotNull(allocationGroup);
			// Reads only the name column; with exactly one AllocationFilter present, row 0 is the
			// filter the job created.
			DomainQuery dq = QueryUtils.createDomainQuery("AllocationFilter").addDqField(InventoryField.ALFILTER_NAME);
			QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq);
			assertTrue(queryResult.getTotalResultCount()>0);
			String afName = (String) queryResult.getValueHolder(0).getFieldValue(InventoryField.ALFILTER_NAME);
			assertEquals(afName,allocationGroup.getAgFilterName());
		}).throwIfError();
	}

	private static final Logger LOGGER = Logger.getLogger(UpgradeAllocationFilterSaTestSuite.class);
}
