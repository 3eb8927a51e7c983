/*
 * Supplies DomainQuery objects: one built from a job status type and a Pow key, and three
 * no-argument remaining work instruction queries for Qc and Aht.
 */
package com.talbero.inventory.portal;

import com.talbero.argo.business.atoms.PowMonitorJobStatusTypeEnum;
import com.talbero.framework.portal.query.DomainQuery;

import java.io.Serializable;

public interface IWorkFinderQueryProvider {

    DomainQuery getPowMonitorJobStatusTypeQuery(PowMonitorJobStatusTypeEnum inJobStatusTypeEnum, Serializable inPowGkey);

    DomainQuery getRemainingWisQueryForQc();

    DomainQuery getActiveRemainingWisQueryForQc();

    DomainQuery getActiveRemainingWisQueryForAht();
}
