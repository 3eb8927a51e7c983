/*
 * Persistent import delivery order that groups units under one line operator and ID. Static
 * helpers look up an order by line and ID, optionally narrowed by complex, and create and save a
 * new one when none matches. Validation hooks keep ID plus line unique and report attached units
 * whose known line differs from the order's line; deletion is refused while units or an
 * appointment remain. Unit counts are computed by one query on first use and cached in instance
 * fields. Units are detached in batches, one transaction per batch, and archive and purge go ahead
 * only when no unit still references the order.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRoadManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IReleaseDocument;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.BizFieldList;
import com.talbero.argo.business.security.ISecurable;
import com.talbero.extension.business.IExtensibleEntity;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BatchKeys;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Import delivery order, to which units are attached.
 *
 */
public class ImportDeliveryOrder extends ImportDeliveryOrderHbr implements ISecurable, IReleaseDocument, IArchiveable, IExtensibleEntity {

	/**
	 * Finds by IDO ID and line operator, or creates new ido instance if no existing one was found.
	 *
	 * @param inLine
	 * @param inIdoId
	 * @return
	 */
	public static ImportDeliveryOrder findOrCreate(ScopedBizUnit inLine, String inIdoId)
	{
		// Passing a null complex drops the complex filter from the search and leaves the complex
		// unset on a newly created order.
		return findOrCreate(inLine, inIdoId, null);
	}

	public static ImportDeliveryOrder findOrCreate(ScopedBizUnit inLine, String inIdoId, Complex inComplex)
	{
		// Only a null search result leads to creation; a found order is returned as is, without
		// changes.
		ImportDeliveryOrder ido = findByLineAndId(inLine, inIdoId, inComplex);
		if (ido == null) {
			ido = create(inLine, inIdoId, inComplex);
		}
		return ido;
	}


	/**
	 * Finds an IDO proxy by line operator and IDO ID, or creates a new IDO if none was found.
	 *
	 * @param inLine
	 * @param inIdoId
	 * @return
	 */
	public static ImportDeliveryOrder findOrCreateIDOProxy(ScopedBizUnit inLine, String inIdoId)
	{
		// Looks up by primary key and loads, instead of running a full entity query; the order
		// created here gets no complex.
		ImportDeliveryOrder ido = findIDOProxyByLineAndId(inLine, inIdoId);
		if (ido == null) {
			ido = create(inLine, inIdoId);
		}
		return ido;
	}

	public static ImportDeliveryOrder create(ScopedBizUnit inLine, String inIdoId)
	{
		return create(inLine, inIdoId, null);
	}

	/**
	 * Create without searching.
	 * @param inLine
	 * @param inIdoId
	 * @param inComplex
	 * @return
	 */
	public static ImportDeliveryOrder create(ScopedBizUnit inLine, String inIdoId, Complex inComplex)
	{
		ImportDeliveryOrder ido = new ImportDeliveryOrder();
        ido.setIdoId(inIdoId);
		ido.setIdoLine(inLine);
        // A null complex leaves the field unset here, so preProcessInsert can default it to the
        // thread's complex.
        if(inComplex != null){
            ido.setIdoComplex(inComplex);
        }
		// The instance is saved before it is returned, so callers always receive a persistent
		// order.
		HibernateApi.getInstance().save(ido);
		return ido;
	}

	@Nullable
	public static ImportDeliveryOrder findByLineAndId(ScopedBizUnit inLine, String inIdoId) {
		// No complex predicate is added, so an order with the same line and ID at any complex
		// matches; inLine must be non-null because its gkey is read.
		DomainQuery dq = QueryUtils
				.createDomainQuery("ImportDeliveryOrder")
				.addDqPredicate(PredicateFactory.eq(InventoryField.IDO_LINE, inLine.getBzuGkey()))
				.addDqPredicate(PredicateFactory.eq(InventoryField.IDO_ID, inIdoId));

		return (ImportDeliveryOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Method to search matching existing IDO.
	 *
	 * @param inLine
	 * @param inIdoId
	 * @param inComplex
	 * @return
	 */
	@Nullable
	public static ImportDeliveryOrder findByLineAndId(ScopedBizUnit inLine, String inIdoId, Complex inComplex) {

		DomainQuery dq = QueryUtils
				.createDomainQuery("ImportDeliveryOrder")
				.addDqPredicate(PredicateFactory.eq(InventoryField.IDO_LINE, inLine.getBzuGkey()))
				.addDqPredicate(PredicateFactory.eq(InventoryField.IDO_ID, inIdoId));

        // With a null complex this query is the same as the two-argument overload.
        if (inComplex != null) {
            dq.addDqPredicate(PredicateFactory.eq(InventoryField.IDO_COMPLEX, inComplex.getCpxGkey()));
        }
		return (ImportDeliveryOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Method to search existing IDO Shallow Object, represented as an IDO Proxy Object
	 *
	 * @param inLine
	 * @param inIdoId
	 * @return
	 */

	@Nullable
	public static ImportDeliveryOrder findIDOProxyByLineAndId(ScopedBizUnit inLine, String inIdoId) {

		DomainQuery dq = QueryUtils
				.createDomainQuery("ImportDeliveryOrder")
				.addDqPredicate(PredicateFactory.eq(InventoryField.IDO_LINE, inLine.getBzuGkey()))
				.addDqPredicate(PredicateFactory.eq(InventoryField.IDO_ID, inIdoId));
		// Fetches only keys, so the count of matches can be checked before anything is loaded.
		Serializable[] idoGkey = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
		if (idoGkey == null || idoGkey.length == 0) {
			return null;
		} else if (idoGkey.length == 1) {
			return (ImportDeliveryOrder) HibernateApi.getInstance().load(ImportDeliveryOrder.class, idoGkey[0]);
		} else {
			// Two or more matches are a failure, not a choice; with two matching orders the
			// failure carries the count 2 and the query.
			throw BizFailure.create(FrameworkPropertyKeys.FRAMEWORK__NON_UNIQUE_RESULT, null, (long) idoGkey.length, dq);
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public void preProcessInsert(FieldChanges inOutMoreChanges) {
        super.preProcessInsert(inOutMoreChanges);

        // The thread's complex is used only when the pending changes carry no complex, so an
        // explicitly given complex is kept.
        if (!inOutMoreChanges.hasFieldChange(InventoryField.IDO_COMPLEX)) {
            inOutMoreChanges.setFieldChange(InventoryField.IDO_COMPLEX, ContextHelper.getThreadComplex());
        }
	}

	/**
	 * Sets the IDO ID by trimming whitespace on the given IDO ID value.
	 *
	 * @param inMetafieldId The IDO Id metafield
	 * @param inFieldValue  The IDO Id value
	 */
	public void setFieldValue(MetafieldId inMetafieldId, Object inFieldValue) {
		// An ID such as "  ABC1 " is stored as "ABC1"; null values and other fields pass through
		// unchanged, and a non-String ID value would fail the cast.
		if (UnitField.IDO_ID.equals(inMetafieldId) && inFieldValue != null) {
			String idoId = ((String) inFieldValue).trim();
			super.setFieldValue(inMetafieldId, idoId);
		} else {
			super.setFieldValue(inMetafieldId, inFieldValue);
		}
	}

	/**
	 * Returns the count of units attached to this IDO
	 * @return Total count
	 */
	public Long getIdoTotalCount() {
		// The first call to any of the three count getters fills all three counts; later calls
		// reuse them.
		cacheCounts();
		return Long.valueOf(_totalCount);
	}

	/**
	 * Returns the count of attached units whose transit state is S30_ECIN or later
	 * @return Discharged count
	 */
	public Long getIdoDischargedCount() {
		cacheCounts();
		return Long.valueOf(_dischargedCount);
	}

	/**
	 * Returns the count of attached units whose transit state is past S60_LOADED
	 * @return
	 */
	public Long getIdoDeliveredCount() {
		cacheCounts();
		return Long.valueOf(_deliveredCount);
	}

	public Serializable getIdoUnitTableKey() {
		// The unit table for this order is keyed by the order's gkey.
		return getIdoGkey();
	}

	/**
	 * {@inheritDoc}
	 */
	@Nullable
	public BizViolation validateChanges(FieldChanges inOutMoreChanges) {

		BizViolation bv = super.validateChanges(inOutMoreChanges);
		// Uniqueness is checked only when ID or line changes, and a duplicate is chained onto the
		// returned violation rather than thrown.
		if (inOutMoreChanges.hasFieldChange(InventoryField.IDO_ID) || inOutMoreChanges.hasFieldChange(InventoryField.IDO_LINE)) {
			try {
				validateUniqueness();
			} catch (BizViolation inBizViolation) {
				bv = inBizViolation.appendToChain(bv);
			}
		}

		// on a line change, report attached units that belong to a different known line.
		if (inOutMoreChanges.hasFieldChange(InventoryField.IDO_LINE)) {
			ScopedBizUnit idoLine = getIdoLine();
			if (idoLine != null) {
				Set units = getIdoUnits();
				if(units != null){
					for(Iterator it = units.iterator(); it.hasNext();){
						Unit unit = (Unit)it.next();
						// Units with an unknown line operator are skipped; each remaining unit on
						// another line adds its own violation to the chain.
						if(!LineOperator.isUnknownLineOperator(unit.getUnitLineOperator()) && !idoLine.equals(unit.getUnitLineOperator()) ){
							bv = BizViolation.create(InventoryPropertyKeys.IDO_INVALID_UNIT_LINE, bv, unit.getUnitId(), unit.getUnitLineOperator().getBzuId(), idoLine.getBzuId());
						}
					}
				}
			}
		}
		
		return bv;

	}

	/**
	 * Checks that no other IDO has the same ID and line.
	 *
	 * @throws BizViolation
	 */
	public void validateUniqueness() throws BizViolation
	{
		String idoId = getIdoId();
		DomainQuery dq = QueryUtils.createDomainQuery("ImportDeliveryOrder")
				.addDqPredicate(PredicateFactory.eq(InventoryField.IDO_ID, idoId))
				.addDqPredicate(PredicateFactory.eq(InventoryField.IDO_LINE, getIdoLine().getBzuGkey()));
		Object pkValue = getPrimaryKey();
		// A saved order excludes itself by primary key so it is not counted as its own duplicate;
		// an unsaved order has no key and is compared against all orders.
		if (pkValue != null) {
			dq.addDqPredicate(PredicateFactory.not(PredicateFactory.pkEq(pkValue)));
		}

		if (HibernateApi.getInstance().existsByDomainQuery(dq)) {
			throw BizViolation.create(InventoryPropertyKeys.ERRKEY_DUPLICATE_IDO, null, idoId, getIdoLine().getBzuId());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.talbero.argo.business.security.ISecurable#getBizFieldList()
	 */
	public BizFieldList getBizFieldList()
	{
		// One static list, built in the static block below, is shared by every instance.
		return BIZ_FIELD_LIST;
	}

	private static final Logger LOGGER = Logger.getLogger(ImportDeliveryOrder.class);

	/*
	 * (non-Javadoc)
	 * @see com.talbero.argo.business.api.IReleaseDocument#getDocumentNbr()
	 */
	public String getDocumentNbr()
	{
		// The IDO ID serves as the release document number.
		return this.getIdoId();
	}

    private void cacheCounts()
    {
        if (!_countsCached) {
            // Selects visit state and current transit state of every unit that references this
            // order.
            DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                    .addDqField(UnitField.UNIT_VISIT_STATE)
                    .addDqField(UnitField.UNIT_CURRENT_UFV_TRANSIT_STATE)
                    .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_IMPORT_DELIVERY_ORDER, getIdoGkey()));
            dq.setFullLeftOuterJoin(true);
            QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
            // Every returned row counts toward the total, including rows whose transit state is
            // null.
            _totalCount = result.getTotalResultCount();
            for (int i = 0; i < result.getTotalResultCount(); i++) {
                UfvTransitStateEnum transitState = (UfvTransitStateEnum)result.getValue(i, UnitField.UNIT_CURRENT_UFV_TRANSIT_STATE);
                if (transitState != null) {
                    // A comparison result of zero or less means the state is S30_ECIN or later in
                    // the enum's order; a unit in S60_LOADED therefore counts as discharged.
                    if (UfvTransitStateEnum.S30_ECIN.compareTo(transitState) <= 0) {
                        _dischargedCount++;
                    }
                    // Strictly greater than S60_LOADED is needed, so that same S60_LOADED unit is
                    // not counted as delivered.
                    if (UfvTransitStateEnum.S60_LOADED.compareTo(transitState) < 0) {
                        _deliveredCount++;
                    }
                }
            }
            // The flag is never reset, so units attached or detached later are not reflected in
            // the counts of this instance.
            _countsCached = true;
        }
    }

    
    // --------------------------------------------------------
    /**
	 * remove all other Units from this IDO. "Remove All Others"
	 * @param inUnit
	 */
	public void removeAllOtherUnits(Unit inUnit){
		// Selects every unit on this order except inUnit, which must be non-null because its gkey
		// is read.
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_IMPORT_DELIVERY_ORDER, getIdoGkey()))
					.addDqPredicate(PredicateFactory.ne(InventoryField.UNIT_GKEY, inUnit.getUnitGkey()));
		
		UserContext uc = ContextHelper.getThreadUserContext();
		PersistenceTemplate pt = new PersistenceTemplate(uc);
		// detach the units in buckets, each bucket in its own transaction
		Serializable[] resultList =  Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
		List<Serializable> keysList = new ArrayList<Serializable>();
		keysList = Arrays.asList(resultList);
		// bucketLimit bounds the number of keys passed to each IN query and therefore to each
		// transaction.
		int bucketLimit = 1000;
		int numBuckets = 0;
		if(!keysList.isEmpty()){
			List<List<Serializable>> buckets = ArgoUtils.divideIntoBuckets(bucketLimit, keysList);
			numBuckets = buckets.size();
			
			for(int bucketid = 0; bucketid < numBuckets; ++bucketid){
				List<Serializable> bucket = buckets.get(bucketid);
				DomainQuery dq2 = QueryUtils.createDomainQuery("Unit")
						.addDqPredicate(PredicateFactory.in(InventoryField.UNIT_GKEY, bucket));
				// Units are re-read by gkey inside each transaction and their order reference is
				// cleared; an empty result just ends that bucket.
				pt.invoke(new CarinaPersistenceCallback(){
					protected void doInTransaction() {
						List results = HibernateApi.getInstance().findEntitiesByDomainQuery(dq2);
						// did not find any dependent keys
						if(results == null || results.isEmpty()){
							return;
						}else{
							for (Object result : results) {
								Unit unit = (Unit)result;
								unit.setUnitImportDeliveryOrder(null);
						}
					}
				}
			});
		 }	
		}
	}
	
	/**
	 * removes all live Units from the IDO.  
	 * @param inEdiPostingContext
	 */
	protected void removeAllOtherUnits(EdiPostingContext inEdiPostingContext){
		// Only units in live states are selected, and unlike the overload above no unit is kept.
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_IMPORT_DELIVERY_ORDER, getIdoGkey()))
					.addDqPredicate(PredicateFactory.in(InventoryField.UNIT_VISIT_STATE, Unit.LIVE_STATES));
		
		// The EDI posting context's user context is preferred, and the thread's user context is
		// the fallback when it is null.
		UserContext uc = inEdiPostingContext.getUserContext() !=null?inEdiPostingContext.getUserContext() : ContextHelper.getThreadUserContext();
		PersistenceTemplate pt = new PersistenceTemplate(uc);
		// detach the units in batches, each batch in its own transaction
		Serializable[] resultListGkeys =  Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
		// Keys are split into batches of 999 for the IN query and the transaction that follow.
		BatchKeys br = new BatchKeys(resultListGkeys, 999);
		// The object from getIterator is used as an Iterator; each next() yields one
		// Serializable[] batch of gkeys.
		for(BatchKeys iterator = br.getIterator(); ((Iterator) iterator).hasNext();){
			Serializable[] unitGkeys = (Serializable[])((Iterator) iterator).next();
			DomainQuery dq2 = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(PredicateFactory.in(InventoryField.UNIT_GKEY, unitGkeys));
			// Each batch runs in its own invoke call, re-reading the units inside that transaction
			// before clearing their order reference.
			pt.invoke(new CarinaPersistenceCallback(){
				protected void doInTransaction() {
					List results = HibernateApi.getInstance().findEntitiesByDomainQuery(dq2);
					// did not find any dependent keys
					if(results == null || results.isEmpty()){
						return;
					}else{
						for (Object result : results) {
							Unit unit = (Unit)result;
							unit.setUnitImportDeliveryOrder(null);
						}
					}
					
				}
			});
		}	
	}	
	
    @Nullable
    public BizViolation validateDeletion() {
        BizViolation bv = super.validateDeletion();
        // Attached units and an existing appointment each add a violation, so both can be reported
        // together.
        if (getIdoUnits() != null && !getIdoUnits().isEmpty()) {
            LOGGER.warn("validateDeletion: Units are still attached to IDO in attempt to delete " + getIdoId());
            bv = BizViolation.create(InventoryPropertyKeys.ERRKEY_CANNOT_DELETE_IDO_UNITS_ATTACHED, bv, null, null);
        }

        // Reject deletion while an appointment exists for this IDO.
        ArgoRoadManager argoRoadMgr = (ArgoRoadManager) Roastery.getBean("argoRoadManager");
        // The road manager is fetched as a bean by name and asked whether any appointment
        // references this order's gkey.
        if (argoRoadMgr.findAppointmentForIDO(getIdoGkey())) {
            bv = BizViolation.createFieldViolation(InventoryPropertyKeys.CANNOT_DELETE_IDO_HAS_APPOINTMENT, bv, null, getIdoId());
        }
        return bv;
    }

    public Class getArchiveClass() {
        // Archived copies of this order are stored as ArchiveImportDeliveryOrder.
        return ArchiveImportDeliveryOrder.class;
    }

    public boolean doArchive() {
        UserContext userContext = ContextHelper.getThreadUserContext();
        // With the archive setting off for this user context, false is returned at once and no
        // queries run.
        boolean doArchive = ArgoConfig.ARCHIVE_IDOS_PRIOR_TO_PURGE.isOn(userContext);
        if (!doArchive) {
            return doArchive;
        }
        boolean found = ArchiveImportDeliveryOrder.existArchiveImportDeliveryOrder(this.getIdoGkey());
        // Archiving is chosen only when no archive row exists for this gkey and no unit references
        // the order, so an order already archived is not archived again.
        if (!found && !unitExists()) {
            doArchive = true;
        } else {
            doArchive = false;
        }
        return doArchive;
    }

    private boolean unitExists() {
        // Checks for any unit, in any visit state, that still references this order.
        DomainQuery dqUnitAssociatedWithIdo = QueryUtils.createDomainQuery("Unit")
                .addDqPredicate(PredicateFactory.eq(InvField.UNIT_IMPORT_DELIVERY_ORDER, this.getIdoGkey()));

        return Roastery.getHibernateApi().existsByDomainQuery(dqUnitAssociatedWithIdo);
    }

    public void purge() {
        // Entity scoping is off for the check and the purge, and the finally block turns it back
        // on even if either throws.
        Roastery.getHibernateApi().setEntityScoping(false);
        try {
            if (!unitExists()) {
                super.purge();
            } else {
                // When units remain, nothing is deleted and a warning is collected instead of an
                // exception being thrown.
                MessageCollectorUtils.getMessageCollector().appendMessage(
                        MessageLevel.WARNING,
                        ArgoPropertyKeys.ENTITY_NOT_DELETED_DUE_TO_OTHER_ENTITY_REFERENCE,
                        null,
                        null);
            }
        } finally {
            Roastery.getHibernateApi().setEntityScoping(true);
        }
    }
    //----------------------------------------------------------------------------
    // Construction
	public ImportDeliveryOrder() {
		// New orders start with the document-provided flag set to false.
		setIdoIsDocProvided(Boolean.FALSE);
	}

	//----------------------------------------------------------------------------
	// Internal

	private static final BizFieldList BIZ_FIELD_LIST;

	/**
	 * Set once cacheCounts has filled the three counts below; it starts false on every new
	 * instance.
	 */
	private boolean _countsCached;
	private int _totalCount;
	private int _dischargedCount;
	private int _deliveredCount;

	static {
		BIZ_FIELD_LIST = new BizFieldList();
		// The line field is tied to the line operator role, and the outbound carrier field to the
		// haulier role with an extra true flag.
		BIZ_FIELD_LIST.add(InventoryField.IDO_LINE, BizRoleEnum.LINEOP);
		BIZ_FIELD_LIST.add(InventoryField.IDO_OB_CARRIER_OPERATOR, BizRoleEnum.HAULIER, true);
	}

	public String toString() {
		// Renders, for example, ID "ABC1" on line "XYZ" as "Import Delivery Order[ABC1:XYZ]";
		// getIdoLine() must be non-null.
		return "Import Delivery Order[" + getIdoId() +':'+ getIdoLine().getBzuId() + ']';
	}

	public static ImportDeliveryOrder hydrate(Serializable inPrimaryKey)
	{
		// Loads the order by primary key through HibernateApi without any query.
		return (ImportDeliveryOrder) HibernateApi.getInstance().load(ImportDeliveryOrder.class, inPrimaryKey);
	}

}
