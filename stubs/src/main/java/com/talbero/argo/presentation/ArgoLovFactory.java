package com.talbero.argo.presentation;

import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;

/** Stand-in for the host framework: the keys of the terminal's lists of values. */
public class ArgoLovFactory {
    public static final LovKey ACC_COMPONENT = LovKeyFactory.valueOf("argoLov.ACC_COMPONENT");
    public static final LovKey ACC_DAMAGE_TYPE = LovKeyFactory.valueOf("argoLov.ACC_DAMAGE_TYPE");
    public static final LovKey ACRY_EQUIP_TYPE = LovKeyFactory.valueOf("argoLov.ACRY_EQUIP_TYPE");
    public static final LovKey CHS_COMPONENT = LovKeyFactory.valueOf("argoLov.CHS_COMPONENT");
    public static final LovKey CHS_DAMAGE_TYPE = LovKeyFactory.valueOf("argoLov.CHS_DAMAGE_TYPE");
    public static final LovKey CHS_EQUIP_TYPE = LovKeyFactory.valueOf("argoLov.CHS_EQUIP_TYPE");
    public static final LovKey CTR_COMPONENT = LovKeyFactory.valueOf("argoLov.CTR_COMPONENT");
    public static final LovKey CTR_DAMAGE_TYPE = LovKeyFactory.valueOf("argoLov.CTR_DAMAGE_TYPE");
    public static final LovKey EMPTY_LOV = LovKeyFactory.valueOf("argoLov.EMPTY_LOV");
}
