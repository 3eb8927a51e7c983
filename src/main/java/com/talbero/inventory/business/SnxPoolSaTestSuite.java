/*
 * Tests that importing pool definitions from SNX XML files builds Pool entities whose fields,
 * pooled equipment, trucking companies, members, equipment classes and equipment types match the
 * file, then exports each pool back through SNX and prints the XML. Each test first purges any
 * pool with its id in one Hibernate session and checks in a fresh session that it is gone. It then
 * seeds the reference data the file refers to and runs the import between sessions. Last, it
 * reopens a session to read and assert the result. The import must run after endHibernate and
 * before the next startHibernateAtYard1111, so the import and the assertions use separate
 * sessions.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.PoolsField;
import com.talbero.inventory.business.api.PoolManager;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolEquipment;
import com.talbero.inventory.business.pools.PoolMember;
import com.talbero.inventory.business.pools.PoolMemberEqClass;
import com.talbero.inventory.business.pools.PoolMemberEquipType;
import com.talbero.inventory.business.pools.PoolTruckCo;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.EquipmentState;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.jdom.Element;

/**
 * JUnit 3 style case: suite() collects every public no-argument method whose name starts with
 * "test", and setUp and tearDown wrap each of them.
 */
public class SnxPoolSaTestSuite extends AbstractInventoryTestCase {

	public SnxPoolSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(SnxPoolSaTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		LogUtils.setFrameworkLogLevel(Level.WARN);
		startHibernateAtYard1111();
		findOrCreateTestScopedBizUnit("T_TRUCK_COMPANY", BizRoleEnum.HAULIER);
		ScopedBizUnit scopeOper = LineOperator.findOrCreateLineOperator("MAT");
		Container container = findOrCreateTestContainer("MTFC1234987", "2200");
		// Links the container to the operator through EquipmentState with TESTING as data source,
		// so an imported pool member for that operator can match this container.
		EquipmentState.upgradeEqOperator(container, scopeOper, DataSourceEnum.TESTING);
		assertNotNull(container);
		// Closes the seeding session; each test opens its own sessions afterwards.
		endHibernate();
	}

	@Override
	protected void tearDown() throws Exception {
		// Runs the base teardown first, then sets framework logging to ERROR.
		super.tearDown();
		LogUtils.setFrameworkLogLevel(Level.ERROR);
	}
	
	public void testSnxPoolImport(){
		final String POOL_ID="POOL_04";
		startHibernateAtYard1111();
		Pool poolExt=Pool.findPool(POOL_ID);
		// A null result means no earlier run left this pool behind; otherwise the bean-provided
		// manager purges it so the import starts from an empty state.
		if(poolExt !=null){
			PoolManager mgr=getPoolMngr();
			mgr.purgePool(poolExt);
		}
		endHibernate();
		// A new session checks that the purge was applied and is not just visible inside the
		// session that did it.
		startHibernateAtYard1111();
		Pool pool1=Pool.findPool(POOL_ID);
		assertNull(pool1);
		endHibernate();
		// Runs outside any open session, with the test user context at the facility; the file must
		// yield exactly one pooled equipment, one trucking company and one member with one class.
		importSnxFromFile("snxTestPool01.xml", getTestUserContextAtFcy111());
		startHibernateAtYard1111();
		Pool pool=Pool.findPool(POOL_ID);
		assertNotNull("pool is null",pool);
		assertEquals("wrong value for pool name", "POOL2", pool.getPoolName());
		assertEquals("wrong value for pool tag","POOLTAG",pool.getPoolTag());
		assertEquals("wrong value for pool ADMIN NAME","ADMINNAME",pool.getPoolAdminName());
		assertEquals("wrong value for pool Admin Email","EMAIL@GMAIL.COM",pool.getPoolAdminEmail());
		assertEquals("wrong value for pool Admin Fax","ADMINFAX",pool.getPoolAdminFax());
		assertEquals("wrong value for pool Admin LifeCycleState()",LifeCycleStateEnum.ACTIVE,pool.getPoolAdminLifeCycleState());
		assertEquals("wrong value for pool ADMINPHONE","ADMINPHONE",pool.getPoolAdminPhone());
		Set<PoolEquipment> poolEquipments = pool.getPoolEquipment();
		assertNotNull(poolEquipments);
		assertTrue(!poolEquipments.isEmpty());
		assertEquals("more than one equipments are pooled", 1, poolEquipments.size());
		// The size check just above proves the set has exactly one element, so a single next() on
		// the raw iterator reaches it without relying on set order.
		Iterator iterator = poolEquipments.iterator();
		PoolEquipment poolEquip = (PoolEquipment) iterator.next();
		Equipment equipment = poolEquip.getPooleqEquipment();
		assertNotNull(equipment);
		assertEquals("unknown equipment is pooled", "MTFC1234987", equipment.getEqIdFull());
		// Dates are checked in the thread user's time zone, so the expected day matches the day as
		// that user sees it.
		TimeZone tz = ContextHelper.getThreadUserTimezone();
		assertDate("wrong value for equpent joined date", 2009, 7, 21, tz, poolEquip.getPooleqJoined());
		assertDate("wrong value for equpent removed date", 2009, 7, 23, tz, poolEquip.getPooleqRemoved());
		Set<PoolTruckCo> truckCos = pool.getPoolTruckCos(); 
		assertNotNull(truckCos);
		assertTrue(!truckCos.isEmpty());
		assertEquals("more than one trucking companies are pooled", 1, truckCos.size());
		Iterator trkcCoIterator = truckCos.iterator();
		PoolTruckCo poolTruckCo = (PoolTruckCo) trkcCoIterator.next();
		// The file marks this trucking company as banned, so the flag must be true.
		assertTrue(poolTruckCo.getPooltrkcoBanned());
		ScopedBizUnit truckingCompany = poolTruckCo.getPooltrkcoTruckingCompany();
		assertNotNull(truckingCompany);
		assertEquals("unknown trucking company is pooled", "T_TRUCK_COMPANY", truckingCompany.getBzuId());
		Set<PoolMember> poolMembers = pool.getPoolMembers();
		assertNotNull(poolMembers);
		assertTrue(!poolMembers.isEmpty());
		assertEquals("more than one pool member are pooled", 1, poolMembers.size());
		Iterator poolMemberIterator = poolMembers.iterator();
		PoolMember poolMember = (PoolMember)poolMemberIterator.next();
		ScopedBizUnit eqOpr = poolMember.getPoolmbrEqOper();
		assertNotNull(eqOpr);
		assertEquals("wrong value for equipment operator id", "MAT", eqOpr.getBzuId());
		Set<PoolMemberEqClass> eqClasses = poolMember.getPoolmbrEqClasses();
		assertNotNull(eqClasses);
		assertTrue(!eqClasses.isEmpty());
		assertEquals("more than one eqClasses are pooled", 1, eqClasses.size());
		Iterator eqClassesIterator = eqClasses.iterator();
		PoolMemberEqClass eqClass=(PoolMemberEqClass)eqClassesIterator.next();
		assertEquals("wrong value for pool memeber eqClass enum",EquipClassEnum.CONTAINER,eqClass.getPooleqclassEqClassEnum());
		// Exports while the session is still open, before endHibernate.
		exportPool(pool);
		endHibernate();
	}

	/**
	 * Despite the name, purging happens only in the preparation step; most of the work checks a
	 * richer import with two of each pooled element.
	 */
	public void testPurgePool() {
		final String POOL_ID = "TPOOL007";
		final String OPT_ID1 = "ZIM";
		final String OPT_ID2 = "APL";
		final String TRKC_ID1 = "NEKTRUCK";
		final String TRKC_ID2 = "ABC";
		final String CTR_ID1 = "TPOLU24680";
		final String CTR_ID2 = "TPOLU24681";

		startHibernateAtYard1111();
		Pool poolExt = Pool.findPool(POOL_ID);
		if (poolExt != null) {
			PoolManager mgr = getPoolMngr();
			mgr.purgePool(poolExt);
		}
		endHibernate();
		startHibernateAtYard1111();
		Pool pool1 = Pool.findPool(POOL_ID);
		assertNull(pool1);
		// Seeds two operators, one container owned by each, and two hauliers so every reference in
		// snxTestPool02.xml can resolve during the import.
		LineOperator.findOrCreateLineOperator(OPT_ID1);
		LineOperator.findOrCreateLineOperator(OPT_ID2);
		findOrCreateTestCtr(CTR_ID1, "2200", OPT_ID1);
		findOrCreateTestCtr(CTR_ID2, "2200", OPT_ID2);
		findOrCreateTestScopedBizUnit(TRKC_ID1,BizRoleEnum.HAULIER);
		findOrCreateTestScopedBizUnit(TRKC_ID2,BizRoleEnum.HAULIER);
		endHibernate();
		importSnxFromFile("snxTestPool02.xml", getTestUserContextAtFcy111());
		startHibernateAtYard1111();
		Pool pool = Pool.findPool(POOL_ID);
		assertNotNull("pool is null", pool);
		assertEquals("wrong value for pool name", "TEST POOL 007", pool.getPoolName());
		assertEquals("wrong value for pool tag", "PTAG007", pool.getPoolTag());
		assertEquals("wrong value for pool ADMIN NAME", "PADMIN007", pool.getPoolAdminName());
		assertEquals("wrong value for pool Admin Email", "PEMAIL@ZEBRA.COM", pool.getPoolAdminEmail());
		assertEquals("wrong value for pool Admin Fax", "PADMINFAX007", pool.getPoolAdminFax());
		assertEquals("wrong value for pool Admin LifeCycleState()", LifeCycleStateEnum.ACTIVE, pool.getPoolAdminLifeCycleState());
		assertEquals("wrong value for pool ADMINPHONE", "007", pool.getPoolAdminPhone());
		Set<PoolMember> poolMembers =pool.getPoolMembers();
		assertNotNull(poolMembers);
		assertTrue(!poolMembers.isEmpty());
		assertEquals("more than two pool member are pooled", 2, poolMembers.size());
		PoolMember poolMember=null;
		// Set order is undefined, so the member is picked by operator id; if no member has
		// OPT_ID1, poolMember stays null and the next assert fails.
		for (PoolMember member : poolMembers) {
			if (OPT_ID1.equals(member.getPoolmbrEqOper().getBzuId())) {
				poolMember = member;
				break;
			}
		}
		assertNotNull(poolMember);
		ScopedBizUnit eqOpr = poolMember.getPoolmbrEqOper();
		assertEquals("wrong value for equipment operator id", OPT_ID1, eqOpr.getBzuId());
		Set<PoolMemberEqClass> eqClasses = poolMember.getPoolmbrEqClasses();
		assertNotNull(eqClasses);
		assertTrue(!eqClasses.isEmpty());
		assertEquals("wrong size of eqclasses", 2, eqClasses.size());
		boolean isChassisEqClassesImported=false;
		boolean isMafiEqClassesImported=false;
		// Every class must be CHASSIS or else MAFI; with size 2 and both flags set, the set holds
		// exactly one of each.
		for (PoolMemberEqClass eqClass : eqClasses) {
			if (EquipClassEnum.CHASSIS.equals(eqClass.getPooleqclassEqClassEnum())) {
				isChassisEqClassesImported =true;
				continue;
			}
			assertEquals("wrong value for pool memeber eqClass enum",EquipClassEnum.MAFI, eqClass.getPooleqclassEqClassEnum());
			isMafiEqClassesImported=true;
		}
		assertTrue(isChassisEqClassesImported);
		assertTrue(isMafiEqClassesImported);
		TimeZone tz = ContextHelper.getThreadUserTimezone();
		// Equipment types are loaded by query on the member's gkey, not through a getter on the
		// member.
		Set<PoolMemberEquipType> eqTypes =findPoolEqTypesForPoolMember(poolMember);
		assertNotNull(eqTypes);
		assertFalse(eqTypes.isEmpty());
		assertEquals("wrong size of eqTypes", 2, eqTypes.size());
		boolean isLenght22Imported=false;
		boolean isLenght40Imported=false;
		// The entry with length NOM22, height NOM21 and group GP is checked for its own dates; any
		// other entry must be NOM40, NOM80 and VH with a different removed date, and the two flags
		// prove both were seen.
		for (PoolMemberEquipType eqType : eqTypes) {
			if(EquipNominalLengthEnum.NOM22.equals(eqType.getPooleqtypeLength())&&
					EquipNominalHeightEnum.NOM21.equals(eqType.getPooleqtypeHeight())&&
					EquipIsoGroupEnum.GP.equals(eqType.getPooleqtypeIsoGroup())){
						assertDate("wrong value for PooleqType joined date",2010, 5, 8, tz,eqType.getPooleqtypeJoined());
						assertDate("wrong value for PooleqType removed date",2011, 3, 5, tz, eqType.getPooleqtypeRemoved());
						isLenght22Imported=true;
						continue;
			}
			assertEquals("wrong nominal length Enum",EquipNominalLengthEnum.NOM40,eqType.getPooleqtypeLength());
			assertEquals("wrong nominal Height Enum",EquipNominalHeightEnum.NOM80,eqType.getPooleqtypeHeight());
			assertEquals("wrong ISO group",EquipIsoGroupEnum.VH,eqType.getPooleqtypeIsoGroup());
			assertDate("wrong value for PooleqType joined date",2010, 5, 8, tz,eqType.getPooleqtypeJoined());
			assertDate("wrong value for PooleqType removed date",2010, 11, 26, tz, eqType.getPooleqtypeRemoved());
			isLenght40Imported=true;
		}
		assertTrue(isLenght22Imported);
		assertTrue(isLenght40Imported);
		Set<PoolTruckCo> truckCos =pool.getPoolTruckCos(); 
		assertNotNull(truckCos);
		assertTrue(!truckCos.isEmpty());
		assertEquals("wrong size of truckCos", 2, truckCos.size());
		// NEKTRUCK must be banned; any other company must be ABC and not banned.
		for (PoolTruckCo poolTrkc : truckCos) {
			ScopedBizUnit truckingCompany = poolTrkc.getPooltrkcoTruckingCompany();
			if (TRKC_ID1.equals(truckingCompany.getBzuId())) {
				assertTrue(poolTrkc.getPooltrkcoBanned());
				continue;
			}
			assertEquals("unknown trucking company is pooled", TRKC_ID2, truckingCompany.getBzuId());
			assertFalse(poolTrkc.getPooltrkcoBanned());
		}
		Set<PoolEquipment> poolEquipments =pool.getPoolEquipment();
		assertNotNull(poolEquipments);
		assertTrue(!poolEquipments.isEmpty());
		assertEquals("more than one equipments are pooled", 2, poolEquipments.size());
		boolean isCtrid1Imported=false;
		boolean isCtrId2Imported=false;
		// Entries are matched by full equipment id; an id equal to neither constant sets no flag,
		// but size 2 plus both flags ensures both containers were imported.
		for (PoolEquipment poolEquip : poolEquipments) {
			Equipment eq=poolEquip.getPooleqEquipment();
			if(CTR_ID1.equals(eq.getEqIdFull())){
				assertDate("wrong value for equpent joined date", 2010, 5, 9, tz, poolEquip.getPooleqJoined());
				assertDate("wrong value for equpent removed date", 2010, 11, 26, tz, poolEquip.getPooleqRemoved());
				isCtrid1Imported=true;
				continue;
			}
			if(CTR_ID2.equals(eq.getEqIdFull())){
				assertDate("wrong value for equpent joined date", 2010, 5, 11, tz, poolEquip.getPooleqJoined());
				assertDate("wrong value for equpent removed date", 2011, 3, 5, tz, poolEquip.getPooleqRemoved());
				isCtrId2Imported=true;
			}
		}
		assertTrue(isCtrid1Imported);
		assertTrue(isCtrId2Imported);
		exportPool(pool);
		endHibernate();
	}

	/**
	 * Builds a domain query on PoolMemberEquipType filtered by equality on the member's gkey, then
	 * copies the list into a HashSet, so entries equal under equals collapse into one.
	 */
	private HashSet<PoolMemberEquipType> findPoolEqTypesForPoolMember(PoolMember inPoolMember) {
		DomainQuery dq = QueryUtils.createDomainQuery("PoolMemberEquipType").addDqPredicate(PredicateFactory.eq(PoolsField.POOLEQTYPE_POOL_MEMBER, inPoolMember.getPoolmbrGkey()));
		List<PoolMemberEquipType> eqTypes = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		return new HashSet<PoolMemberEquipType>(eqTypes);
	}
	
	/**
	 * Exports the single pool identified by its gkey through SNX and prints the resulting element
	 * with XmlUtil.toString and the flag as passed.
	 */
	private void exportPool(Pool inPool){  
		Element e = exportEntityViaSnx("Pool", new Serializable[]{inPool.getPoolGkey()});  	
		System.out.println(XmlUtil.toString(e,true));  
    } 
	/**
	 * Fetches the "poolManager" bean from Roastery and casts it; a bean of another type throws
	 * ClassCastException here.
	 */
	private PoolManager getPoolMngr(){
		Object bean =Roastery.getBean("poolManager");
		return (PoolManager)bean;
	}
}
