/*
 * Runs a storage calculation extension before or after a unit storage calculation, chosen by the
 * method name in the context. safeInvoke copies three context parameters into a new map, calls the
 * matching EStorageCalculation method, and logs and wraps any exception as a BizFailure.
 * getCodeExtension uses its own query: findExtensionByType searches Extension entities by name
 * within the user's effective scope and returns the first enabled one, taking higher scope levels
 * first.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.business.Extension;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.external.framework.util.EFieldChanges;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.scope.ScopedQueryUtils;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitStorageCalculation;
import com.talbero.inventory.external.inventory.EStorageCalculation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 *EStorageCalculation Interceptor Handler
 *
 */
public class StorageCalculationExtensionInterceptionHandler extends AbstractExtensionHandler<ArgoExtensionContext, EStorageCalculation, ArgoExtensionResponse> implements IStorageCalculationExtensionHandler {

    @Override
    protected void safeInvoke(ArgoExtensionContext inContext, EStorageCalculation inInterceptor, ArgoExtensionResponse inResponse) {
        EFieldChanges changes = (EFieldChanges) inContext.getParameters().get("EFieldChanges");
        UnitStorageCalculation unitStorageCalculation = (UnitStorageCalculation) inContext.getParameters().get("UnitStorageCalculation");
        UnitFacilityVisit ufv = (UnitFacilityVisit) inContext.getParameters().get("UnitFacilityVisit");
        // The new map holds only these three keys, so other context parameters never reach the
        // interceptor, and a missing entry is stored as null.
        Map inMap = new HashMap();
        inMap.put("EFieldChanges",changes);
        inMap.put("UnitStorageCalculation", unitStorageCalculation);
        inMap.put("UnitFacilityVisit", ufv);
		try {
			// A method name that matches neither constant calls nothing and returns normally.
			if (UnitStorageCalculation.BEFORE_UNIT_STORAGE_CALCULATION_METHOD.equals(inContext.getMethodName())) {
				inInterceptor.beforeUnitStorageCalculationExtension(inMap);
			} else if(UnitStorageCalculation.AFTER_UNIT_STORAGE_CALCULATION_METHOD.equals(inContext.getMethodName())){
				inInterceptor.unitStorageCalculationExtension(inMap);
			}
		} catch (Exception ex) {
			LOGGER.warn(ex);
			// Any Exception, checked or unchecked, is logged at warn level and rethrown wrapped,
			// so callers see a BizFailure.
			throw BizFailure.wrap(ex);
		}

	}

	protected Extension findExtensionByType(UserContext inContext, String inExtensionName) {
		// Filters Extension rows to the user's effective scope and the exact name, sorted by scope
		// level from highest to lowest.
		DomainQuery dq = QueryUtils.createDomainQuery("Extension")
				.addDqPredicate(ScopedQueryUtils.getEntityPredicateForEffectiveScope(inContext.getScopeCoordinate(),
						ExtensionField.EXT_SCOPE_LEVEL, ExtensionField.EXT_SCOPE_GKEY))
				.addDqPredicate(PredicateFactory.conjunction()
						.add(PredicateFactory.eq(ExtensionField.EXT_NAME, inExtensionName)))
				.addDqOrdering(Ordering.desc(ExtensionField.EXT_SCOPE_LEVEL));
		// Scoping is turned off on the query; the effective-scope predicate above is what limits
		// rows by scope.
		dq.setScopingEnabled(false);
		List<Extension> matches = (List<Extension>)HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		Extension extension = null;
		// Example: matches at scope level 3 (disabled), level 2 (enabled) and level 1 (enabled)
		// return the level-2 row. If nothing matches, or every match is disabled, null is
		// returned.
		if (!matches.isEmpty()) {
			for(Extension ext : matches) {
				if (!ext.getExtEnabled()) {
					//Ignore disabled extensions
					continue;
				}
				extension = ext;
				break;
			}
		}
		return extension;
	}

    @Override
    protected IExtension getCodeExtension(ArgoExtensionContext inContext, ArgoExtensionResponse inResponse) {
		// Uses the query above instead of findExtensionByName, so the result is null when no
		// enabled extension matches the context's class name.
		Extension extension = findExtensionByType(inContext.getUserContext(),inContext.getClassName());
        return extension;
    }

    @NotNull
    @Override
    protected ArgoExtensionResponse createExtensionResponse() {
        return new ArgoExtensionResponse();
    }

	private static final Logger LOGGER = Logger.getLogger(StorageCalculationExtensionInterceptionHandler.class);
}
