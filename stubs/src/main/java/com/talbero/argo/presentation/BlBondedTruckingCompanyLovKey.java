package com.talbero.argo.presentation;

import com.talbero.framework.presentation.lovs.key.LovKey;

/** Stand-in for the host framework: the trucking companies allowed for a bill's exam and inbond status. */
public class BlBondedTruckingCompanyLovKey implements LovKey {
    private final Object _exam;
    private final Object _inbond;

    public BlBondedTruckingCompanyLovKey(Object inExam, Object inInbond) {
        _exam = inExam;
        _inbond = inInbond;
    }

    public String getKey() {
        return "argoLov.blBondedTruckingCompany";
    }

    public String getFilter() {
        return null;
    }
}
