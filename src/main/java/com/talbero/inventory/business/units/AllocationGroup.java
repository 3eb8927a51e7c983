/*
 * An allocation group entity that adds behaviour to its persisted fields: it accepts key, vessel
 * and discharge-port updates through its mutator interface, copies a filter name from the
 * allocation filter that its owner reference points to, and builds a slash-separated name. Call
 * updateFilterName before relying on the filter name, because the name is only filled in by that
 * lookup.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.mediators.IXpeAgAccessor;
import com.talbero.argo.business.xps.mediators.IXpeAgMutator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import org.jetbrains.annotations.NotNull;

public class AllocationGroup extends AllocationGroupHbr implements Auditable, IXpeAgAccessor, IXpeAgMutator {

    public AllocationGroup() {
    }

    public AllocationGroup(@NotNull Yard inYard) {
        this();
        // The yard is set at construction, so a group made with this constructor always starts
        // with a non-null yard.
        setAgYard(inYard);
    }

    /* (non-Javadoc)
      * @see com.talbero.argo.business.xps.mediators.IXpeAgMutator#updateAgPkey(java.lang.Long)
      */
     
    public void updateAgPkey(Long inPkey) {
           setAgPkey(inPkey);
    }

    /* (non-Javadoc)
      * @see com.talbero.argo.business.xps.mediators.IXpeAgMutator#updateAgVesselRef(java.lang.String)
      */
     
    public void updateAgVesselRef(String inVesselRef) {
           setAgVesselRef( inVesselRef );
    }
 
    /* (non-Javadoc)
      * @see com.talbero.argo.business.xps.mediators.IXpeAgMutator#updateAgDischargePort(java.lang.String)
      */
     
    public void updateAgDischargePort(String inDischargePort) {
           setAgDischargePort( inDischargePort );
    }


    /**
     * @see com.talbero.framework.persistence.Auditable#vetAuditEvent(com.talbero.framework.persistence.AuditEvent)
     */
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        // Accepts every audit event unchanged, so changes to a group are audited without
        // filtering.
        return inAuditEvent;
    }

    public void updateFilterName(){
       // Looks up AllocationFilter rows whose primary key equals agOwnerRef and fetches only their
       // name field; a null owner reference simply becomes the predicate value.
       DomainQuery afQuery = QueryUtils.createDomainQuery("AllocationFilter")
    		   .addDqPredicate(PredicateFactory.eq(UnitField.ALFILTER_PKEY, getAgOwnerRef()))
    		   .addDqFields(new MetafieldIdList(new MetafieldId[]{InventoryField.ALFILTER_NAME}));
       QueryResult afQueryResult = Roastery.getHibernateApi().findValuesByDomainQuery(afQuery);
       // With no matching filter the stored name is left as it was, and a null name from the first
       // row is not copied either, so an existing name is never cleared here.
       if(afQueryResult.getTotalResultCount()>0){
     	  ValueHolder afVh = afQueryResult.getValueHolder(0);
     	  String afName =  (String) afVh.getFieldValue(InventoryField.ALFILTER_NAME);
     	  if(afName!=null){
     		  setAgFilterName(afName);
     	  }
       }
    }
    
    public String calculateAgName(){
    	// Each of category, vessel reference and discharge port is followed by a slash, and
    	// StringBuilder writes a null part as the text null; for example category EXP, vessel V1
    	// and port P1 give EXP/V1/P1/.
    	StringBuilder sb = new StringBuilder();
    	String categoryString = getAgCategory();
    	sb.append(categoryString).append("/");
    	String vesselRefString = getAgVesselRef();
    	sb.append(vesselRefString).append("/");
    	String dischPortString = getAgDischargePort();
    	sb.append(dischPortString).append("/");
    	getAgFilterName();
    	return sb.toString();
    }
}
