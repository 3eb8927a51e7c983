package com.talbero.framework.ulc.server.context;

import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.argo.test.BaseArgoTestCase;

/** Stand-in for the host framework: base of the test suites that need a desktop request context for a user. */
public abstract class UlcContextSaTestBase extends BaseArgoTestCase {
    private UlcRequestContext _requestContext;

    protected UlcContextSaTestBase(String inName) {
        super(inName);
    }

    /** The user of the request context; the test user at yard 1111 unless overridden. */
    protected UserContext createUserContext() {
        return getTestUserContextAtYrd1111();
    }

    /** The desktop request context of the test, set on the current thread. */
    protected RequestContext getRequestContext() {
        if (_requestContext == null) {
            _requestContext = new UlcRequestContext();
            _requestContext.setUserContext(createUserContext());
            new PresentationContextUtils.RequestContextManager().setContext(_requestContext);
        }
        return _requestContext;
    }

    public PersistenceTemplate sessionForYard1111() {
        return new PersistenceTemplate(getTestUserContextAtYrd1111());
    }
}
