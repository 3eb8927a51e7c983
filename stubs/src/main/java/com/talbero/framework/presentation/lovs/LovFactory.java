package com.talbero.framework.presentation.lovs;

import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.key.LovKey;

/** Stand-in for the host framework: makes the list of values of a key. */
public interface LovFactory {
    Lov fetchLov(LovKey inLovKey, RequestContext inRequestContext);
}
