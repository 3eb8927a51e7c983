package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.inventory.business.pools.Pool;

import java.util.List;

/**
 * Pool lookups are limited to one Complex. The shared-pool finders return one Pool. Where a
 * bizunit is given, only pools that are unowned or owned by that bizunit qualify. findSharedPool
 * is the combined lookup: it tries the equipment-type pool first, then the equipment-class pool,
 * then other kinds of shared pool. If an equipment type or class appears in more than one shared
 * pool, the configuration is invalid and a biz exception is raised.
 */
public interface PoolFinder {

	/**
	 * Bean id lookup key.
	 */
	public static final String BEAN_ID = "poolFinder";

	/**
	 * this method should only be called before GenerateIds has been set in the
	 * hb session. If this method returns null the name will still be available.
	 *
	 * @param inName        name of pool to find
	 * @param inLocOrGeneric location or generic for pool
	 * @return found pool with given name, location, and generic
	 */
	public Pool findPool(String inName, Complex inLocOrGeneric);

	/**
	 * Find that the equipment is a part of shared pool and the shared pools to equipments is a one to one map.
	 *
	 * @param inEquipment Equpment
	 * @param inComplex Complex
	 * @param inOwner ScopedBizUnit
	 * @return Pool Pool
	 */
	public Pool findEqSharedPool(Complex inComplex, Equipment inEquipment, ScopedBizUnit inOwner);

	/**
	 * Unlike the shared-pool finders, this returns a raw List of possibly several pools. Its
	 * element type is not declared, and it takes no owner filter.
	 */
	public List findEqTypePool(Complex inComplex, Equipment inEquipment);

	/* This method should find the pool that is the shared pool and the shared pools for the equipment type is a one to one map.
	 * get all the equipment types for inEquipment using the equipment class method getSetOfEquipTypeInEquipmentClass().
	 * for each equipment type, find the shared pool that contains this eq type on the equipmenttype search criterion.
	 * Make sure to restrict your search to the user specified inComplex.
	 * <p/>
	 * You will need to provide parameters with sufficient information and boot pics with sufficient context to support the
	 * required queries.
	 * <p/>
	 * If any of the equipment types is in more than one of these pools, then a user biz exception is thrown with a message that this shared pool set is in an invalid configuration.
	 * <p/>
	 * If both an eqtype shared pool and an equipment class shared pool exist for the same equipment class
	 * this method should find the eq type pool and return the pool if not null,
	 * or else return a equipment class based pool if available.
	 *
	 * @param inComplex     the pools are found only those belonging to this complex
	 * @param inEquipment    the equipment must belong to a shared pool or the query will throw an exception
	 * @return Pool pool to be returned
	 */
	public Pool findEqTypeSharedPool(Complex inComplex, Equipment inEquipment, ScopedBizUnit inBizUnit);

	/* This method should find the pool that is the shared pool and the shared pools for the class is a one to one map.
		 * get the equipment class using the equipment type and locationeq for container.
		 * find the shared pool that contains this on the equipment class search criterion.
		 * Make sure to restrict your search to the user specified inComplex.
		 * <p/>
		 * You will need to provide parameters with sufficient information and boot pics with sufficient context to support the
		 * required queries.
		 * <p/>
		 * If any of the equipment class is in more than one of these pools, then a user biz exception is thrown with a message that this shared pool set is in an invalid configuration.
		 *
		 * @param inComplex   the pools are found only those belonging to this complex
		 * @param inEquipment  the equipment must belong to a shared pool or the query will throw an exception
		 * @param inBizUnit    the pools returned must be either unowned or owned by the specified bizunit
		 * @return Pool pool
		 */
    Pool findEqClassSharedPool(Complex inComplex, Equipment inEquipment, ScopedBizUnit inBizUnit);

    /* This method should find the pool that is the shared pool and the shared pools for the equipment type is a one to one map.
	 * get all the equipment types for inEquipment using the equipment class method getSetOfEquipTypeInEquipment().
	 * for each equipment type, find the shared pool that contains this eq type on the equipmenttype search criterion.
	 * Make sure to restrict your search to the user specified inComplex.
	 * <p/>
	 * You will need to provide parameters with sufficient information and boot pics with sufficient context to support the
	 * required queries.
	 * <p/>
	 * If any of the equipment types is in more than one of these pools, then a user biz exception is thrown with a message that this shared pool set is in an invalid configuration.
	 * <p/>
	 * <p/>
	 * If both a eqtype shared pool and an equipmentclass shared pool exist for the same equipment class
	 * this method should find the eq type pool and return the pool if not null.
	 * If the eq type pool is null then it should look for and find an equipment class shared pool
	 * if available.
	 * If the equipment class shared pool is not available then the other kinds of shared pools,
	 *
	 * @param inComplex     the pools are found only those belonging to this complex
	 * @param inEquipment    the equipment must belong to a shared pool or the query will throw an exception
	 * @param inOwner    the pools returned must be either unowned or owned by the specified bizunit
	 * @return Pool pool
	 */
	public Pool findSharedPool(Complex inComplex, Equipment inEquipment, ScopedBizUnit inOwner);

}
