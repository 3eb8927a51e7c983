package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: PointOfWork, kept by the stand-in persistence. */
public class PointOfWork extends PointOfWorkHbr {
}
