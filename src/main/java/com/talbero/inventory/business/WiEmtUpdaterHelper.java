package com.talbero.inventory.business;

import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.extension.business.Extension;
import com.talbero.extension.type.IExtensionTypeId;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.scope.ScopedQueryUtils;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.extension.InventoryExtensionTypes;
import com.talbero.inventory.extension.handlers.IUpdateWIEstimatedMoveTimeHandler;
import com.talbero.inventory.extension.handlers.UpdateWIEstimatedMoveTimeExtensionResponse;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class houses reusable functionality for executing code extensions of type INV_UPDATE_WI_ESTIMATED_MOVE_TIME.
 */
public class WiEmtUpdaterHelper {

    /**
     * Marks seeded sample extensions. For example, "FooSample" is dropped when an extension named
     * "Foo" is also eligible.
     */
    public static final String STANDARD_SEEDED_CODE_EXT_SUFFIX = "Sample";
	public static final String BEAN_ID = "wiEmtUpdaterHelper";
	private static final Logger LOGGER = Logger.getLogger(WiEmtUpdaterHelper.class);

    public WiEmtUpdaterHelper() {

	}

	/**
     * Invokes the given method of the named code extension through the WI estimated move time handler.
     * @param inInvokingContext
     * @param inCodeExtensionName : extension name, or null for the default extension.
     * @param inCodeExtensionMethod
     * @return : the extension's response.
     */
	public UpdateWIEstimatedMoveTimeExtensionResponse invokedWiEmtCodeExtension(@NotNull UserContext inInvokingContext, @Nullable String inCodeExtensionName, @NotNull String inCodeExtensionMethod) {
        if(inCodeExtensionName==null){
            // Used when no extension name is given.
            inCodeExtensionName = "UpdateWIEstimatedMoveTime"; //default extension name
        }
        final ArgoExtensionContext invocationContext = ArgoExtensionContext.createExtensionContext(inInvokingContext, inCodeExtensionName , inCodeExtensionMethod);
        final IUpdateWIEstimatedMoveTimeHandler codeExtensionHandler = (IUpdateWIEstimatedMoveTimeHandler) PortalApplicationContext.getBean("updateWIEstimatedMoveTimeHandler");
        // Runs the named method of the extension through the handler bean and returns the
        // handler's response cast to this type.
        UpdateWIEstimatedMoveTimeExtensionResponse response = (UpdateWIEstimatedMoveTimeExtensionResponse) codeExtensionHandler.invoke(invocationContext);
        LOGGER.debug("Response for execution of extension " + inCodeExtensionName + " & method " + inCodeExtensionMethod + " was " + response);
        return response;
    }


    /**
     * Invokes the supplied Code Extensions and retrieves the relevant POWs that each declares.
     * @param inInvokingRequest : BizRequest
     */
    public Map<Extension, List<PointOfWork>> invokeExtensionsToGetPowsDeclared(@NotNull BizRequest inInvokingRequest, @NotNull Collection<Extension> inExtensions){
        Map<Extension, List<PointOfWork>> extsToPows = new HashMap<Extension, List<PointOfWork>>();
        for (Extension extension : inExtensions) {
            // Each extension is invoked once. Its list of points of work is stored exactly as
            // returned.
            UpdateWIEstimatedMoveTimeExtensionResponse res = invokedWiEmtCodeExtension(inInvokingRequest.getUserContext(), extension.getExtName(), "getApplicablePowsForMoveTimeUpdate");
            List<PointOfWork> pows = res.getPointsOfWork();
            extsToPows.put(extension, pows);
        }
        return extsToPows;
    }

    /**
     * Invokes everyone of the supplied Extensions and queries them for repeat interval, so as to set it into a map from extension to repeat interval.
     * @param inInvokingRequest
     * @return : non-null Map of Extension to Long repeat interval.
     */
    @NotNull
    public Map<Extension, Long> invokeExtensionsToGetRepeatIntervalsDeclared(@NotNull BizRequest inInvokingRequest, @NotNull Collection<Extension> inExtensions) {
        Map<Extension, Long> extsToRepeatIntervals = new HashMap<Extension, Long>();
        for (Extension extension : inExtensions) {
            UpdateWIEstimatedMoveTimeExtensionResponse res = invokedWiEmtCodeExtension(inInvokingRequest.getUserContext(), extension.getExtName(), "getRepeatIntervalInMillis");
            // The interval is stored exactly as the extension returns it.
            extsToRepeatIntervals.put(extension, res.getFreqInMillis());
        }
        return extsToRepeatIntervals;
    }


    /**
     * Invokes everyone of the supplied Extensions and queries them for their validators, so as to set it into a map from extension to validator.
     * @param inInvokingContext
     * @return : non-null Map of Extension to IWiEmtUpdaterValidator.
     */
    @NotNull
    public Map<Extension, IWiEmtUpdaterValidator> invokeExtensionsToGetValidatorsDeclared(@NotNull UserContext inInvokingContext, @NotNull Collection<Extension> inExtensions) {
        Map<Extension, IWiEmtUpdaterValidator> extsToValidators = new HashMap<Extension, IWiEmtUpdaterValidator>();
        for (Extension extension : inExtensions) {
            UpdateWIEstimatedMoveTimeExtensionResponse res = invokedWiEmtCodeExtension(inInvokingContext, extension.getExtName(), "getValidator");
            extsToValidators.put(extension, res.getValidator());
        }
        return extsToValidators;
    }

    /**
     * Invokes getDescription on every supplied extension and maps each extension to the
     * description it returns.
     */
    @NotNull
    public Map<Extension, String> invokeExtensionsToGetDescriptions(@NotNull UserContext inInvokingContext, @NotNull Collection<Extension> inExtensions) {
        Map<Extension, String> extsToDescriptions = new HashMap<Extension, String>();
        for (Extension extension : inExtensions) {
            UpdateWIEstimatedMoveTimeExtensionResponse res = invokedWiEmtCodeExtension(inInvokingContext, extension.getExtName(), "getDescription");
            extsToDescriptions.put(extension, res.getDescription());
        }
        return extsToDescriptions;
    }


    /**
     * This methods retrieves Code Extension records that are enabled and of the Extension Type supplied and are either sample
     * or user declared. If a sample and user extension are duplicate (derived from having the same base Extension name) then the user extension takes
     * precedence over the sample and the sample extension's method will not be invoked.
     * @param inUserContext : non-null UserContext.
     * @return : not-null collection of Extension objects that satisfy the definition.
     */
	public Collection<Extension> retrieveWiEmtExtensionsEligibleToRun(@NotNull UserContext inUserContext) {
        IExtensionTypeId extType = InventoryExtensionTypes.INV_UPDATE_WI_ESTIMATED_MOVE_TIME;

        //Query db for relevant Extensions.
        DomainQuery dq = QueryUtils.createDomainQuery("Extension")
                .addDqPredicate(ScopedQueryUtils.getEntityPredicateForEffectiveScope(inUserContext.getScopeCoordinate(), ExtensionField.EXT_SCOPE_LEVEL, ExtensionField.EXT_SCOPE_GKEY))
                .addDqPredicate(
                        // Filter on Extension Type
                        PredicateFactory.conjunction()
                                .add(PredicateFactory.eq(ExtensionField.EXT_TYPE, extType.getTypeId())))
                .addDqOrdering(Ordering.desc(ExtensionField.EXT_SCOPE_LEVEL));
        // Scope is already filtered by the explicit effective-scope predicate, so the query's
        // built-in scoping is turned off.
        dq.setScopingEnabled(false);
        Map<String, Extension> nameToExt = new HashMap<String, Extension>();
        List<Extension> matches = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (matches != null) {
            for (Extension match : matches) {
                String name = match.getExtensionName();
                // Only the first record with a given name is kept. Rows arrive in descending scope
                // level, so an enabled record is kept only if no earlier record with that name was
                // kept. A disabled record never blocks a later one.
                if (!nameToExt.containsKey(name) && match.getExtEnabled()) {
                    nameToExt.put(name, match);
                }
            }
        }
        // Skip a sample extension when a user defined extension with the same base name exists.
        Iterator<String> it = nameToExt.keySet().iterator();
        while(it.hasNext()){
            // The name is trimmed for the suffix check and lookup, while the map keys stay as
            // stored.
            String name = it.next().trim();
            if(name.endsWith(STANDARD_SEEDED_CODE_EXT_SUFFIX)){
                if(nameToExt.containsKey(stripSystemSeededSuffixFromExtensionName(name))){//There is a user defined version of the system extension, so ignore the system version.
                    // Removing through the iterator deletes the map entry without breaking the
                    // iteration.
                    it.remove();
                }
            }
        }
        // Returns a view backed by the map, which is empty when nothing matched.
        return nameToExt.values();
    }

    public String stripSystemSeededSuffixFromExtensionName(@NotNull String inName){
        // The name must end with the suffix. For example, "FooSample" gives "Foo". A name shorter
        // than the suffix makes substring throw.
        String nameMinusSuffix = inName.substring(0, inName.length()-STANDARD_SEEDED_CODE_EXT_SUFFIX.length());
        return nameMinusSuffix;
    }

}
