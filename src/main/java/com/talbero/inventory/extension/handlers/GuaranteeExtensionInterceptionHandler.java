/*
 * Runs a record-guarantee extension, handing it the field changes from the context so it can
 * record a paid guarantee. Unlike the other handlers, it finds the extension with its own query.
 * That query matches Extension entities whose name is the context's class name and whose scope is
 * effective for the user's scope coordinate, and the first enabled one is taken.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.business.Extension;
import com.talbero.extension.handler.ExtensionResponseStatus;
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
import com.talbero.inventory.external.inventory.ERecordGuarantee;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GuaranteeExtensionInterceptionHandler extends AbstractExtensionHandler<ArgoExtensionContext, ERecordGuarantee, ArgoExtensionResponse> implements IGuaranteeExtensionHandler {

    @Override
    protected void safeInvoke(ArgoExtensionContext inContext, ERecordGuarantee inInterceptor, ArgoExtensionResponse inResponse) {
        // The changes come from the EFieldChanges parameter, and the status is set to OK after the
        // interceptor returns.
        EFieldChanges changes = (EFieldChanges) inContext.getParameters().get("EFieldChanges");
        inInterceptor.recordPaidGuarantee(changes);
        inResponse.setStatus(ExtensionResponseStatus.OK);
    }

    protected Extension findExtensionByType(final UserContext inContext, final String inExtensionName) {
        DomainQuery dq = QueryUtils.createDomainQuery("Extension")
                .addDqPredicate(ScopedQueryUtils.getEntityPredicateForEffectiveScope(inContext.getScopeCoordinate(), ExtensionField.EXT_SCOPE_LEVEL, ExtensionField.EXT_SCOPE_GKEY))
                .addDqPredicate(PredicateFactory.conjunction()
                        .add(PredicateFactory.eq(ExtensionField.EXT_NAME, inExtensionName)))
                .addDqOrdering(Ordering.desc(ExtensionField.EXT_SCOPE_LEVEL));
        // Automatic query scoping is switched off, leaving the explicit effective-scope predicate
        // to decide which scope levels match.
        dq.setScopingEnabled(false);

        List<Extension> matches = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        Extension extension = null;
        // Returns null when nothing matches or every match is disabled; for example, a disabled
        // extension at the most specific scope is skipped in favour of an enabled one at a broader
        // scope.
        if (!matches.isEmpty()) {
            // the most specific scope comes first; take the first enabled one
            for (Extension ext : matches) {
                if (ext.getExtEnabled()) {
                    extension = ext;
                    break;
                }
            }
        }
        return extension;
    }

    @Override
    protected IExtension getCodeExtension(ArgoExtensionContext inContext, ArgoExtensionResponse inResponse) {
        // A null result here means no enabled extension was found under that name.
        Extension extension = findExtensionByType(inContext.getUserContext(), inContext.getClassName());
        return extension;
    }

    @NotNull
    @Override
    protected ArgoExtensionResponse createExtensionResponse() {
        return new ArgoExtensionResponse();
    }
}
