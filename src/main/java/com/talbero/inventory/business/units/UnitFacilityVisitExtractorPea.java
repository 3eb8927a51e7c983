/*
 * Keeps the EdiExtractor contract for unit facility visits while doing no extraction work: select
 * and extractTransaction only log an error and return normally without throwing, and
 * addMultipleMailBox passes the EDI text through unchanged.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.EdiExtractor;
import com.talbero.argo.business.portal.EdiExtractDao;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Session pea that implements the EDI extractor for Unit related EDI transactions.
 * It is no longer used; its select and extract calls are ignored.
 */
@Deprecated
@SuppressWarnings("serial")
public class UnitFacilityVisitExtractorPea extends BaseSessionPea implements EdiExtractor {

	private static final Logger LOGGER = Logger.getLogger(UnitFacilityVisitExtractorPea.class);


	public void select(EdiExtractDao inEdiExtractDao) throws BizViolation {
		LOGGER.error("UnitFacilityVisitExtractorPea: ignoring the select call as it is no longer used");
	}

	public void extractTransaction(EdiExtractDao inEdiExtractDao, Serializable inUfvGkey) throws BizViolation {
		LOGGER.error("UnitFacilityVisitExtractorPea: ignoring the extractTransaction call as it is no longer used");
	}

	/**
	 * Still reports UnitFacilityVisit as its base entity, the same class the SNX exporter returns.
	 */
	public Class getExtractorBaseEntityClass() {
		return UnitFacilityVisit.class;
	}

	/**
	 * The receiver id is ignored and the text comes back as given.
	 */
	public String addMultipleMailBox(EdiExtractDao inEdiExtractDao, String inEdiText, String inAddMlbxReceiverId) throws BizViolation {
		return inEdiText;
	}

}
