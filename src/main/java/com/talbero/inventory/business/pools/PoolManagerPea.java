/*
 * Looks up pools and pool memberships through domain queries, decides whether a business unit may
 * use a piece of equipment, lists a unit's pool partners, and purges a pool along with its
 * dependent rows. findSharedPool tries three lookups in a fixed order: direct equipment
 * assignment, then equipment type, then equipment class. eqUseAllowed builds on that chain and
 * adds a truck company check. Dated rows with joined and removed dates are checked against the
 * current time read from TimeUtils at each call. purgePool deletes all child rows before the pool
 * itself.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.Conjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.PoolsField;
import com.talbero.inventory.business.api.PoolField;
import com.talbero.inventory.business.api.PoolFinder;
import com.talbero.inventory.business.api.PoolManager;
import com.talbero.inventory.business.units.EquipmentState;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Serves both the finder and the manager interface; some methods query through the inherited
 * _hibernateApi and others through HibernateApi.getInstance().
 */
public class PoolManagerPea extends BaseSessionPea implements PoolFinder, PoolManager {


	/* (non-Javadoc)
	 * @see com.talbero.inventory.business.api.PoolFinder#findPool(java.lang.String, com.talbero.argo.business.model.Complex)
	 */
	@Override
    public Pool findPool(String inPoolId, Complex inComplex)
	{
	    DomainQuery dq = QueryUtils.createDomainQuery("Pool");
	    // The match is on pool id plus the complex's gkey, so the same pool id in another complex
	    // is not found.
	    dq.addDqPredicate(PredicateFactory.eq(PoolField.POOL_ID, inPoolId))
		  .addDqPredicate(PredicateFactory.eq(PoolField.POOL_COMPLEX, inComplex.getCpxGkey()));
	    Pool pool = (Pool) _hibernateApi.getUniqueEntityByDomainQuery(dq);

		return pool;
	}

	/**
	 * Returns the pools of the complex whose admin life cycle state is ACTIVE.
	 */
	public List findPoolExists(Complex inComplex)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("Pool");
		dq.addDqPredicate(PredicateFactory.eq(PoolField.POOL_COMPLEX, inComplex.getCpxGkey()))
				.addDqPredicate(PredicateFactory.eq(PoolField.POOL_ADMIN_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
		List list = _hibernateApi.findEntitiesByDomainQuery(dq);

		// A null result is turned into an empty list so callers can iterate without a null check.
		if (list == null) {
			return Collections.<Pool>emptyList();
		}

		return list;
	}

	@Override
	@Nullable
	public Pool findEqSharedPool(
			Complex inComplex,
			Equipment inEquipment,
			ScopedBizUnit inEqUser)
	{
		Date currDate = new Date(TimeUtils.getCurrentTimeMillis());
		// Selects PoolEquipment rows for this equipment whose pool is in the complex and ACTIVE,
		// and whose window covers now: joined on or before now, and removed either null or
		// strictly after now. Example: joined yesterday and removed tomorrow matches, but a
		// removal stamped exactly now does not, because the removed test is gt.
		DomainQuery dq = QueryUtils.createDomainQuery("PoolEquipment")
									.addDqPredicate(
										PredicateFactory.eq(
												MetafieldIdFactory.getCompoundMetafieldId(PoolField.POOLEQ_POOL, 
																						  PoolField.POOL_COMPLEX),
												inComplex.getCpxGkey()))
								    .addDqPredicate(
								    	PredicateFactory.eq(
								    			MetafieldIdFactory.getCompoundMetafieldId(PoolField.POOLEQ_POOL, 
								    													  PoolField.POOL_ADMIN_LIFE_CYCLE_STATE),
								    			LifeCycleStateEnum.ACTIVE))
									.addDqPredicate(
											PredicateFactory.eq(
												PoolsField.POOLEQ_EQUIPMENT,
												inEquipment.getPrimaryKey()))
									.addDqPredicate(PredicateFactory.le(PoolsField.POOLEQ_JOINED, currDate))
									.addDqPredicate(
											PredicateFactory.disjunction()
												.add(
														PredicateFactory.isNull(PoolsField.POOLEQ_REMOVED))
												.add(PredicateFactory.gt(
														PoolsField.POOLEQ_REMOVED,
														currDate)));

		List eqList = _hibernateApi.findEntitiesByDomainQuery(dq);
		// For each pool the equipment is assigned to, the pool's members are scanned for inEqUser;
		// the first pool in which that user's membership is ACTIVE is returned.
		for (Iterator iterator = eqList.iterator(); iterator.hasNext();)
		{
			PoolEquipment poolEquipment = (PoolEquipment) iterator.next();
			Set poolMembers = poolEquipment.getPooleqPool().getPoolMembers();

			// The break in the inner loop leaves only this pool, and the outer loop goes on to the
			// next assignment.
			for (Iterator poolMbrItr = poolMembers.iterator(); poolMbrItr.hasNext();)
			{
				PoolMember poolMember = (PoolMember) poolMbrItr.next();
				if (poolMember.getPoolmbrEqOper().equals(inEqUser))
				{
					if (poolMember.getLifeCycleState().equals(LifeCycleStateEnum.ACTIVE))
					{
						return poolEquipment.getPooleqPool();
					}
					else
					{
						// There should only be one PoolMember with a given ScopedBizUnit (EqOper) for a
						//	given Pool.  So we're done here.
						break;
					}
				}
			}
		}
		
		// Reached when no assignment row exists or inEqUser is not an active member of any
		// assigned pool.
		return null;
	}


	@Override
	public List findEqTypePool(Complex inComplex,
								 Equipment inEquipment)
	{
		Date currDate = new Date(TimeUtils.getCurrentTimeMillis());
		// Type rows are keyed to the equipment's operator, so equipment without an operator gets
		// an empty list and no query runs.
		ScopedBizUnit eqOperator = EquipmentState.getEqOperator(inEquipment);
		if (eqOperator == null) {
			return Collections.<PoolMemberEquipType>emptyList();
		}
		// Selects the operator's PoolMemberEquipType rows in active pools of the complex. Nominal
		// length must match exactly, while a null ISO group or null height on the row acts as a
		// wildcard. The row must also be inside its joined/removed window and be ACTIVE. Example:
		// a row with the right length and a null height matches this equipment at any height.
		DomainQuery dq = QueryUtils.createDomainQuery("PoolMemberEquipType")
									.addDqPredicate(
										PredicateFactory.eq(
												MetafieldIdFactory.getCompoundMetafieldId(PoolField.POOL_MEMBER_EQTYPE_POOL, PoolField.POOL_COMPLEX),
												inComplex.getCpxGkey()))
									.addDqPredicate(
										PredicateFactory.eq(
												MetafieldIdFactory.getCompoundMetafieldId(PoolField.POOL_MEMBER_EQTYPE_POOL, PoolField.POOL_ADMIN_LIFE_CYCLE_STATE),
												LifeCycleStateEnum.ACTIVE))
									.addDqPredicate(
										PredicateFactory.eq(
												MetafieldIdFactory.getCompoundMetafieldId(
														PoolField.POOLEQTYPE_POOL_MEMBER,
														PoolField.POOLMBR_EQ_OPER), 
																							eqOperator.getBzuGkey()))
									.addDqPredicate(
											PredicateFactory.eq(
													PoolsField.POOLEQTYPE_LENGTH,
													inEquipment.getEqEquipType()
														.getEqtypNominalLength()))
										.addDqPredicate(
												PredicateFactory.disjunction()
													.add(
														PredicateFactory.eq(
														PoolsField.POOLEQTYPE_ISO_GROUP,
														inEquipment
															.getEqEquipType()
															.getEqtypIsoGroup()))
													.add(
														PredicateFactory.isNull(PoolsField.POOLEQTYPE_ISO_GROUP)))
										.addDqPredicate(
												PredicateFactory.disjunction()
													.add(
														PredicateFactory.eq(
														PoolsField.POOLEQTYPE_HEIGHT,
														inEquipment.getEqEquipType()
															.getEqtypNominalHeight()))
													.add(
														PredicateFactory.isNull(PoolsField.POOLEQTYPE_HEIGHT)))				
											.addDqPredicate(PredicateFactory.le(PoolsField.POOLEQTYPE_JOINED, currDate))
										.addDqPredicate(
												PredicateFactory.disjunction()
													.add(
														PredicateFactory.isNull(PoolsField.POOLEQTYPE_REMOVED))
													.add(PredicateFactory.gt(
														PoolsField.POOLEQTYPE_REMOVED,
														currDate)))
										.addDqPredicate(
												PredicateFactory.eq(
														PoolField.POOL_MEMBER_EQTYPE_STATE,
														LifeCycleStateEnum.ACTIVE));
		
		return _hibernateApi.findEntitiesByDomainQuery(dq);
	}


	@Override
	@Nullable
	public Pool findEqTypeSharedPool(Complex inComplex,
								 Equipment inEquipment,
								 ScopedBizUnit inEqUser)
	{
		// Candidate pools are those in which the equipment's operator lists this equipment type;
		// each candidate is then checked for an ACTIVE membership of inEqUser.
		List poolMemberEqTypes = findEqTypePool(inComplex, inEquipment);
		for (Iterator  iterator = poolMemberEqTypes.iterator(); iterator.hasNext();)
		{
			PoolMemberEquipType eqType = (PoolMemberEquipType) iterator.next();
			Pool eqOperPool = eqType
									.getPooleqtypePoolMember()
									.getPoolmbrPool();
			Set poolMembers = eqOperPool.getPoolMembers();
			for (Iterator poolMbrItr = poolMembers.iterator(); poolMbrItr.hasNext();)
			{
				PoolMember poolMember = (PoolMember) poolMbrItr.next();
				if (poolMember.getPoolmbrEqOper().equals(inEqUser))
				{
					if (poolMember.getLifeCycleState().equals(LifeCycleStateEnum.ACTIVE))
					{
						return eqOperPool;
					}
					else
					{
						// There should only be one PoolMember with a given ScopedBizUnit (EqOper) for a
						//	given Pool.  So we're done here.
						break;
					}
				}
			}
		}
		
		return null;
	}
	

	public Set findEqClassPools(final Complex inComplex, final Equipment inEquipment)
	{

		// Without an operator there are no memberships to look at, so an empty set is returned.
		ScopedBizUnit eqOperator = EquipmentState.getEqOperator(inEquipment);
		if (eqOperator == null) {
			return Collections.<Pool>emptySet();
		}
		// Loads the operator's ACTIVE memberships in ACTIVE pools of the complex. The class filter
		// is applied in memory below, and unlike the type query there is no joined/removed window
		// here.
		DomainQuery dq = QueryUtils.createDomainQuery("PoolMember")
									.addDqPredicate(
										PredicateFactory.eq(
												MetafieldIdFactory.getCompoundMetafieldId(PoolField.POOLMBR_POOL, PoolField.POOL_COMPLEX),
												inComplex.getCpxGkey()))
									.addDqPredicate(
										PredicateFactory.eq(
												MetafieldIdFactory.getCompoundMetafieldId(PoolField.POOLMBR_POOL, PoolField.POOL_ADMIN_LIFE_CYCLE_STATE),
												LifeCycleStateEnum.ACTIVE))
									.addDqPredicate(
										PredicateFactory.eq(PoolField.POOLMBR_EQ_OPER, eqOperator.getBzuGkey()))
									.addDqPredicate(
										PredicateFactory.eq(PoolField.POOLMBR_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
		
		List	poolMembers = _hibernateApi.findEntitiesByDomainQuery(dq);
		// A HashSet is used so that adding an equal pool more than once keeps a single entry.
		Set pools = new HashSet();
		for (Iterator iterator = poolMembers.iterator(); iterator.hasNext();)
		{
			PoolMember poolMember = (PoolMember) iterator.next();
			Set poolMemberEqClasses = poolMember.getPoolmbrEqClasses();
			
			for (Iterator eqClassItr = poolMemberEqClasses.iterator(); eqClassItr.hasNext();)
			{
				PoolMemberEqClass poolMemEqClass = (PoolMemberEqClass) eqClassItr.next();
				// A membership adds its pool when any of its class rows equals the equipment's
				// class.
				if (poolMemEqClass.getPooleqclassEqClassEnum().equals(inEquipment.getEqClass()))
				{
					pools.add(poolMember.getPoolmbrPool());
				}
			}
		}
		return pools;
	}

	@Override
	@Nullable
	public Pool findEqClassSharedPool(Complex inComplex,
									  Equipment inEquipment,
									  ScopedBizUnit inEqUser)
	{
		// Same scan as the other shared-pool lookups, but the candidate pools come from the class
		// match.
		Set pools = findEqClassPools(inComplex, inEquipment);
		for (Iterator iterator = pools.iterator(); iterator.hasNext();)
		{
			Pool pool = (Pool) iterator.next();
			Set poolMembers = pool.getPoolMembers();
			for (Iterator poolMbrItr = poolMembers.iterator(); poolMbrItr.hasNext();)
			{
				PoolMember poolMember = (PoolMember) poolMbrItr.next();
				if (poolMember.getPoolmbrEqOper().equals(inEqUser))
				{
					if (poolMember.getLifeCycleState().equals(LifeCycleStateEnum.ACTIVE))
					{
						return pool;
					}
					else
					{
						// There should only be one PoolMember with a given ScopedBizUnit (EqOper) for a
						//	given Pool.  So we're done here.
						break;
					}
				}
			}
		}
		return null;
	}


	@Override
	@Nullable
	public Pool findSharedPool(Complex inComplex,
							   Equipment inEquipment,
							   ScopedBizUnit inEqUser)
	{
		Pool pool = null;
		
		// Priority order: direct equipment assignment first, then equipment type, then equipment
		// class. A later lookup runs only if the earlier ones returned null.
		pool = findEqSharedPool(inComplex, inEquipment, inEqUser);
		if (pool == null)
		{
			pool = findEqTypeSharedPool(inComplex, inEquipment, inEqUser);
		}
		if (pool == null)
		{
			pool = findEqClassSharedPool(inComplex, inEquipment, inEqUser);
		}
		
		return pool;
	}

	@Override
	public boolean eqUseAllowed(Complex inComplex
									,ScopedBizUnit inPotentialUser
									,ScopedBizUnit inTruckCo
									,Equipment inEquipment) throws BizViolation
	{
		boolean allowed = false;
		
		// Both the user and the equipment are required; a missing truck company is allowed and
		// handled below.
		if (inPotentialUser == null || inEquipment == null)
		{
			throw BizViolation.create(InventoryPropertyKeys.POOL__EQ_AND_USER_REQUIRED, null);
		}
		
		ScopedBizUnit eqOperator = EquipmentState.getEqOperator(inEquipment);
		ScopedBizUnit eqOwner = EquipmentState.getEqOwner(inEquipment);
		// The operator takes precedence over the owner. When only an owner exists, the type and
		// class lookups in findSharedPool return nothing, because both key on the operator, so
		// only direct equipment pools can authorize a non-owner.
		ScopedBizUnit controllingParty = (eqOperator != null ? eqOperator : eqOwner);
		if (controllingParty == null)
		{
			throw BizViolation.create(InventoryPropertyKeys.POOL__EQ_OWNER_OR_OPERATOR_REQUIRED, null);
		}

		// If the potential user is the equipment's operator (or owner, if the operator is null)
		//	then they're allowed use of the equipment.
		if  (inPotentialUser.equals(controllingParty)) {
			return true;
		}
		
		// Since the potential equipment user is not the equipment's operator, we must look to see
		//	if they are part of a pool via authorized truck companies.
		
		Pool	pool = findSharedPool(inComplex, inEquipment, inPotentialUser);
		if (pool == null)
		{
			throw BizViolation.create(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED, null, 
									  inEquipment.getEqIdFull(), 
									  controllingParty.getBzuId(),
									  inPotentialUser.getBzuId());
		}

		// Three outcomes follow: true when the pool authorizes the truck company; a BizViolation
		// when it does not and a truck company was given; false when it does not and no truck
		// company was given.
		if (pool.truckCoAuthorized(inTruckCo))
		{
			allowed = true;
		}
		else if (inTruckCo != null) 
		{	// Null truckCo means I don't have info on who's picking up.  ex: A unit coming through the gates
			// Not null truckCo tells me positively who's picking up and they are NOT authorized
			throw BizViolation.create(
					InventoryPropertyKeys.POOL__TRKC_UNAUTHORIZED, 
					null, 
					inTruckCo.getBzuName(),
					inEquipment.getEqIdFull(), 
					pool.getPoolName());
		}

		return allowed;

	}

	@Override
	public List findPoolPartners(
			ScopedBizUnit	inPoolUser,
			EquipClassEnum  inEqClass,
			EquipNominalLengthEnum inEqSize,
			EquipIsoGroupEnum inEqType, 
			EquipNominalHeightEnum inEqHeight)
	{
		// Returns business units matching either predicate: partners through the equipment class,
		// or partners through size, type and height.
		DomainQuery dq = QueryUtils.createDomainQuery("ScopedBizUnit")
									.addDqPredicate(
										PredicateFactory.disjunction()
										.add(buildDqForPoolPartnersByEqClass(inPoolUser, inEqClass))
										.add(buildDqForPoolPartnersBySizeTypeHeight(inPoolUser,inEqSize,inEqType,inEqHeight))
									);
		
		// Runs on HibernateApi.getInstance() rather than the inherited _hibernateApi.
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}
	
	private PredicateIntf buildDqForPoolPartnersByEqClass(
			ScopedBizUnit inPoolUser,
			EquipClassEnum  inEqClass)
	{
		// Subquery of pool member keys that carry a class row for inEqClass; getPoolPredicateIntf
		// limits partners to members inside this set.
		DomainQuery subQuery = QueryUtils.createDomainQuery("PoolMemberEqClass")
			.addDqField(PoolField.POOLEQCLASS_POOL_MEMBER)
			.addDqPredicate(PredicateFactory.eq(PoolField.POOLEQCLASS_EQ_CLASS_ENUM, inEqClass));
		return getPoolPredicateIntf(inPoolUser, subQuery);
	}

	/**
	 * poolDq selects the pools in which inPoolUser is an ACTIVE member and the pool is ACTIVE.
	 * partnerDq selects the operators of the other ACTIVE members of those pools whose member key
	 * appears in inSubQuery. Example: A and B are both in pool P and only B has the wanted class
	 * row, so B is returned; A is excluded by the ne test.
	 */
	private PredicateIntf getPoolPredicateIntf(ScopedBizUnit inPoolUser, DomainQuery inSubQuery) {
		DomainQuery poolDq = QueryUtils.createDomainQuery("PoolMember")
			.addDqField(PoolField.POOLMBR_POOL)
			.addDqPredicate(PredicateFactory.eq(PoolField.POOLMBR_EQ_OPER, inPoolUser.getBzuGkey()))
			.addDqPredicate(PredicateFactory.eq(PoolField.POOLMBR_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
			.addDqPredicate(PredicateFactory.eq(
					MetafieldIdFactory.getCompoundMetafieldId(PoolField.POOLMBR_POOL, PoolField.POOL_ADMIN_LIFE_CYCLE_STATE), LifeCycleStateEnum.ACTIVE)
			);
		DomainQuery partnerDq = QueryUtils.createDomainQuery("PoolMember")
			.addDqField(PoolField.POOLMBR_EQ_OPER)
			.addDqPredicate(PredicateFactory.ne(PoolField.POOLMBR_EQ_OPER, inPoolUser.getBzuGkey()))
			.addDqPredicate(PredicateFactory.eq(PoolField.POOLMBR_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
			.addDqPredicate(PredicateFactory.subQueryIn(inSubQuery, PoolField.POOLMBR_GKEY))
			.addDqPredicate(PredicateFactory.subQueryIn(poolDq, PoolField.POOLMBR_POOL));
		// Wraps the subquery-in test on the business unit gkey, so that the caller can OR it with
		// the other partner predicate.
		Conjunction conjunction = new Conjunction();
		conjunction.add(PredicateFactory.subQueryIn(partnerDq, ArgoRefField.BZU_GKEY));
		return conjunction;
	}

	private PredicateIntf buildDqForPoolPartnersBySizeTypeHeight(
			ScopedBizUnit inPoolUser,
			EquipNominalLengthEnum inEqSize,
			EquipIsoGroupEnum inEqType,
			EquipNominalHeightEnum inEqHeight) 
	{
		Date currDate = new Date(TimeUtils.getCurrentTimeMillis());
		// Unlike findEqTypePool, all three attributes are compared by plain equality with no null
		// wildcard, and only the removed date is checked, not the joined date.
		DomainQuery subQuery  = QueryUtils.createDomainQuery("PoolMemberEquipType")
											.addDqField(PoolField.POOLEQTYPE_POOL_MEMBER)
											.addDqPredicate(
												PredicateFactory.eq(
														PoolField.POOLEQTYPE_LENGTH,
														inEqSize))
											.addDqPredicate(
												PredicateFactory.eq(
														PoolField.POOLEQTYPE_ISO_GROUP,
														inEqType))
											.addDqPredicate(
												PredicateFactory.eq(
														PoolField.POOLEQTYPE_HEIGHT,
														inEqHeight))
											.addDqPredicate(
												PredicateFactory.disjunction()
													.add(
														PredicateFactory.isNull(PoolsField.POOLEQTYPE_REMOVED))
													.add(PredicateFactory.gt(
														PoolsField.POOLEQTYPE_REMOVED,
														currDate)));
		return getPoolPredicateIntf(inPoolUser, subQuery);
	}

	@Override
	@Nullable
	public Pool determinePoolForEquipment(Equipment inEq) {
		Date currentDate = TimeUtils.getCurrentTime();
		// Direct assignment is checked first. Here a null joined date also counts as joined, and
		// the pool's complex and state are not filtered.
		DomainQuery dq = QueryUtils.createDomainQuery("PoolEquipment")
				.addDqPredicate(PredicateFactory.eq(PoolField.POOLEQ_EQUIPMENT, inEq.getEqGkey()))
				.addDqPredicate(PredicateFactory.disjunction()
						                .add(PredicateFactory.isNull(PoolsField.POOLEQ_JOINED))
						                .add(PredicateFactory.le(PoolsField.POOLEQ_JOINED, currentDate))
				)
				.addDqPredicate(PredicateFactory.disjunction()
						                .add(PredicateFactory.isNull(PoolsField.POOLEQ_REMOVED))
						                .add(PredicateFactory.gt(PoolsField.POOLEQ_REMOVED, currentDate))
				);
		List poolEqs = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		if (!poolEqs.isEmpty()) {
			// If several assignments qualify, the first row returned is used.
			PoolEquipment poolEq = (PoolEquipment)poolEqs.get(0);
			return poolEq.getPooleqPool();
		}
		Pool pool = null;
		EquipType eqType = inEq.getEqEquipType();
		// The fallback reads the operator through inEq.getEquipmentOperator(), not through
		// EquipmentState as the other methods do. No operator means no fallback.
		ScopedBizUnit eqOperator = inEq.getEquipmentOperator();
		if (eqOperator == null) {
			return null;
		}
		// Loads the operator's ACTIVE memberships across all complexes, with no pool state filter.
		dq = QueryUtils.createDomainQuery("PoolMember")
				.addDqPredicate(PredicateFactory.eq(PoolField.POOLMBR_EQ_OPER, eqOperator.getBzuGkey()))
				.addDqPredicate(PredicateFactory.eq(PoolField.POOLMBR_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE)
		);
		List memberships = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		for (Iterator it = memberships.iterator(); it.hasNext();) {
			PoolMember membership = (PoolMember)it.next();
			// A type match returns at once, while a class match is only remembered if it is the
			// first one found, so a type match on a later membership still wins. Example: M1
			// matches by class and M2 by type, so M2's pool is returned; with only M1, M1's pool
			// is returned.
			if (membership.includesEqType(eqType.getEqtypNominalLength(),
											eqType.getEqtypIsoGroup(),
											eqType.getEqtypNominalHeight())) {
				return membership.getPoolmbrPool();
			} else if (pool == null && membership.includesEqClass(inEq.getEqClass())) {
				pool = membership.getPoolmbrPool();
			}
		}
		return pool;
	}

	// Removes the pool's truck companies, equipment, member equipment classes and types, members,
	//	and finally the pool itself from the database
	@Override
	public void purgePool(Pool inPool)
	{
		HibernateApi hibernateApi = HibernateApi.getInstance();

		// Dependents are removed in this order: truck companies, equipment, member classes, member
		// types, then members. Members go after the class and type rows that reference them, and
		// the pool goes last.
		DomainQuery trkcDq = QueryUtils.createDomainQuery("PoolTruckCo")
									.addDqPredicate(
										PredicateFactory.eq(
											PoolField.POOLTRKCO_POOL, inPool.getPoolGkey()));

		this.purgeEntitiesByDomainQuery(trkcDq);

		DomainQuery eqDq = QueryUtils.createDomainQuery("PoolEquipment")
									.addDqPredicate(
										PredicateFactory.eq(
											PoolField.POOLEQ_POOL, inPool.getPoolGkey()));

		this.purgeEntitiesByDomainQuery(eqDq);

		DomainQuery eqclassDq = QueryUtils.createDomainQuery("PoolMemberEqClass")
										.addDqPredicate(
											PredicateFactory.eq(
												PoolField.POOL_MEMBER_EQCLASS_POOL, inPool.getPoolGkey()));

		this.purgeEntitiesByDomainQuery(eqclassDq);
		
		DomainQuery eqTypeDq = QueryUtils.createDomainQuery("PoolMemberEquipType")
										.addDqPredicate(
											PredicateFactory.eq(
													PoolField.POOL_MEMBER_EQTYPE_POOL, inPool.getPoolGkey()));

		this.purgeEntitiesByDomainQuery(eqTypeDq);
		
		DomainQuery poolMemberDq = QueryUtils.createDomainQuery("PoolMember")
										.addDqPredicate(
											PredicateFactory.eq(
													PoolsField.POOLMBR_POOL, inPool.getPoolGkey()));

		this.purgeEntitiesByDomainQuery(poolMemberDq);
		
		// The flush pushes the child deletes to the database before the pool row itself is
		// deleted.
		hibernateApi.flush();
		hibernateApi.delete(inPool, true);
		
		return;
	}
	/**
	 * Loads every entity the query matches and deletes each one on its own; an empty result
	 * deletes nothing.
	 */
	private void purgeEntitiesByDomainQuery(DomainQuery inDq)
	{
		List purgeList = HibernateApi.getInstance().findEntitiesByDomainQuery(inDq);
		for(Object entity : purgeList)
		{
			HibernateApi.getInstance().delete(entity,true);
		}
	}
}
