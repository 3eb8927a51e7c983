package com.talbero.argo.presentation;

import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;

/** Stand-in for the host framework: the keys of the extract (billing) lists of values. */
public class ExtractLovFactory {
    public static final LovKey CARRIER_IB_LINE = LovKeyFactory.valueOf("argoExtractLov.CARRIER_IB_LINE");
    public static final LovKey CARRIER_OB_LINE = LovKeyFactory.valueOf("argoExtractLov.CARRIER_OB_LINE");
}
