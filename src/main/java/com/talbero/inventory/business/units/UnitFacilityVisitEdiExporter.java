/*
 * Builds an SNX XML document of unit facility visits for an EDI extract and records the result in
 * the extract dao. produceXml fills in a default date window when none is set. It queries gkeys of
 * unit yard visits flagged visible in SPARCS, restricted by the dao's saved predicate or else by
 * the current thread's yard. It maps each yard visit to its facility visit key and passes the
 * distinct keys to the SNX exporter for "UnitFacilityVisit". getXmlDoc wraps the exported elements
 * under an snx root and numbers each unit with a transaction set number that continues from the
 * dao's stored value.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEdiExporter;
import com.talbero.argo.business.portal.EdiExtractDao;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class UnitFacilityVisitEdiExporter implements IEdiExporter {
	private static final Logger LOGGER = Logger.getLogger(UnitFacilityVisitEdiExporter.class);
	/**
	 * Entity name used to look up the SNX exporter, so the exported XML describes facility visits
	 * rather than yard visits.
	 */
	private final static String IN_ENTITY_NAME = "UnitFacilityVisit";

	@Override
	public void produceXml(EdiExtractDao inOutExtractDao) {
		Element xmlDoc;
		Date fromDate = inOutExtractDao.getFromDate();
		Serializable yardGkey = null;

		// With no from date, the window starts 168 hours (7 days) before now, and the value is
		// written back so the caller sees the window that was used.
		if (fromDate == null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.HOUR, -168); // one week earlier
			fromDate = cal.getTime();
			inOutExtractDao.setFromDate(fromDate);
		}

		Date toDate = inOutExtractDao.getToDate();
		// The default end is one minute before now, also written back to the dao.
		if (toDate == null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, -1); // 1 minute earlier
			toDate = cal.getTime();
			inOutExtractDao.setToDate(toDate);
		}
        DomainQuery dq = QueryUtils.createDomainQuery(UnitYardVisit.class.getSimpleName())
                .addDqField(UnitField.UYV_GKEY)
                .addDqPredicate(PredicateFactory.eq(UnitField.UYV_VISIBLE_IN_SPARCS, Boolean.TRUE));

		SavedPredicate savedPredicate = inOutExtractDao.getSavedPredicate();
		// A saved predicate replaces the yard restriction entirely; without either, the query runs
		// with only the visibility filter.
		if (savedPredicate != null) {
			dq.addDqPredicate(savedPredicate.getExecutablePredicate());
		}else{
            if (ContextHelper.getThreadYard() != null) {
                yardGkey = ContextHelper.getThreadYardKey();
            }
            if (yardGkey == null) {
                LOGGER.debug("failed to obtain yard gkey, ignoring ");
            } else {
                dq.addDqPredicate(PredicateFactory.eq(UnitField.UYV_YARD, yardGkey));
            }
        }

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		// Returning here leaves the dao's primary keys and XML unchanged and registers a no-data
		// violation instead.
		if(qr == null || qr.getTotalResultCount() == 0){
			logEmptyXmlWarning();
			return;
		}
		// A set so that several yard visits of the same facility visit yield one key; e.g. two
		// yard visits both pointing at facility visit 42 give a single 42.
		Set<Serializable> ufvGkeys = new HashSet<Serializable>();
		// Result rows run from first to last inclusive.
		for (int row = qr.getFirstResult(); row <= qr.getLastResult(); row++) {
			Serializable uyvGkey = (Serializable) qr.getValue(row, UnitField.UYV_GKEY);
			UnitYardVisit unitYardVisit = UnitYardVisit.findByGkey(uyvGkey);
			if(unitYardVisit != null){
				Serializable ufvGkey = unitYardVisit.getUyvUfv().getUfvGkey();
				if(ufvGkey != null){
					ufvGkeys.add(ufvGkey);
				}

			}else{
				LOGGER.error("Unit Yard Visit is not found for the gkey: "+uyvGkey);
			}

		}
		// Key order follows the HashSet's iteration, not the query's row order.
		Serializable inPrimaryKeys[] = ufvGkeys.toArray(new Serializable[ufvGkeys.size()]);

		IEntityXmlExporter fastSnxUnitExporter = SnxUtil.getSnxExporterForEntity(IN_ENTITY_NAME);
		fastSnxUnitExporter.setPrimaryKeysViaFilter(null);
		fastSnxUnitExporter.setPrimaryKeys(inPrimaryKeys);
		fastSnxUnitExporter.getElementIterator();
		// The keys stored on the dao are those the exporter reports as exported, not the requested
		// inPrimaryKeys.
		Serializable[] primaryKeys = fastSnxUnitExporter.getPrimaryKeysOfExportedEntities();


        // update xml and ediDao.
        xmlDoc = getXmlDoc(fastSnxUnitExporter, inOutExtractDao);

        inOutExtractDao.setPrimaryKeys(primaryKeys);
        inOutExtractDao.setXmlDoc(xmlDoc);

		// if toDate is not set, set to now
		toDate = inOutExtractDao.getToDate();
		if (toDate == null) {
			inOutExtractDao.setToDate(ArgoUtils.timeNow());
		}

	}

	/**
	 * Builds the snx root, adds the interchange element first, then appends every exported element
	 * in iterator order, attaching a transaction header to each unit element.
	 */
	private Element getXmlDoc(IEntityXmlExporter inFastSnxUnitExporter, EdiExtractDao inOutExtractDao) {

		Element root = XmlUtil.createRootElement("snx", "http://www.schema.example/argo snx.xsd");

		addEdiInterchangeElement(root, inOutExtractDao);

		Iterator elementIterator = inFastSnxUnitExporter.getElementIterator();

		// transaction set numbers continue from the last stored value, starting at 1
		Long transactionSetNbr = inOutExtractDao.getTransactionSetNbr();

		if (transactionSetNbr == null) {
			transactionSetNbr = Long.valueOf(1);
		}

		if (elementIterator != null) {
			while (elementIterator.hasNext()) {

				Element e = (Element) elementIterator.next();

				// Only "unit" elements consume a number; e.g. with a stored value of 5 and three
				// units, the headers read 5, 6 and 7, and 8 is stored afterwards.
				if ("unit".equals(e.getName())) {
					Element transactionHeaderElment = new Element("edi-transaction-header");
					transactionHeaderElment.setAttribute("transactionSetNbr", String.valueOf(transactionSetNbr));
					e.addContent(transactionHeaderElment);
					transactionSetNbr++;
				}
				root.addContent(e);
			}
		}

		// Stores the next unused number so a later extraction continues the sequence.
		inOutExtractDao.setTransactionSetNbr(transactionSetNbr);

		return root;

	}

	/**
	 * Copies the dao's interchange and batch numbers onto the edi-interchange element that heads
	 * the document.
	 */
	private void addEdiInterchangeElement(Element inRoot, EdiExtractDao inOutExtractDao) {
		Element ediInterchangeElement = new Element("edi-interchange");
		ediInterchangeElement.setAttribute("InterchangeNumber", inOutExtractDao.getInterchangeNbr());
		ediInterchangeElement.setAttribute("MsgReferenceNbr", inOutExtractDao.getBatchNbr());
		inRoot.addContent(ediInterchangeElement);

	}

	public Class getExtractorBaseEntityClass() {
		return UnitFacilityVisit.class;
	}

	/**
	 * Logs the no-data key and registers a BizViolation for UnitFacilityVisit so the caller's
	 * transaction reports the empty result.
	 */
	private void logEmptyXmlWarning() {
		// no unit visits found, warn
		LOGGER.warn(InventoryPropertyKeys.NO_DATA_FOR_INVENTORY);
		BizViolation bv = BizViolation.create(InventoryPropertyKeys.NO_DATA_FOR_INVENTORY, null, "UnitFacilityVisit");
		getMessageCollector().registerExceptions(bv);
	}

	/**
	 * Relies on TransactionParms being bound to the current thread.
	 */
	private MessageCollector getMessageCollector() {
		TransactionParms parms = TransactionParms.getBoundParms();
		return parms.getMessageCollector();
	}

}
