/*
 * Integration test for a domain query over Hazards that is left-outer-joined to its hazard items,
 * checking row counts and the per-item placards string. The test saves a Hazards record tagged
 * with a fixed owner name, queries it through CrudDelegate with an authenticated user context,
 * then adds two items with a placard on one and queries again with the join and extra fields.
 * tearDown removes every Hazards row carrying that owner name, so leftovers from a run that failed
 * part-way are also cleared.
 */
package com.talbero.inventory.business;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.JoinType;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.HazardItemPlacard;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;

import java.util.List;

public class HazardPlacardStringSaTestSuite extends AbstractInventoryTestCase {

	public HazardPlacardStringSaTestSuite(String inS) {
		super(inS);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		startHibernateAtYard1111();
		// Rows are selected by owner name, not by a stored gkey, so cleanup does not depend on how
		// far the test got.
		DomainQuery dq = QueryUtils.createDomainQuery("Hazards").addDqPredicate(PredicateFactory.eq(InventoryField.HZRD_OWNER_ENTITY_NAME, _ownerName)).addDqField(InventoryField.HZRD_OWNER_ENTITY_NAME);
		List hazardsToDelete = _hibernateApi.findEntitiesByDomainQuery(dq);
		for(int i = 0;i < hazardsToDelete.size();i++) {
			Hazards hazards = (Hazards)hazardsToDelete.get(i);
			ArgoUtils.carefulDelete(hazards);
		}
		endHibernate();
	}

	public void testHazardPlacardsInOuterLeftJoin(){
		startHibernateAtYard1111();
		
		Hazards hazards = Hazards.createHazardsEntity();
		hazards.setFieldValue(InventoryField.HZRD_OWNER_ENTITY_NAME, _ownerName);
		_hibernateApi.saveOrUpdate(hazards);
		

		// Scope coordinates run from operator through complex and facility to yard, matching the
		// yard the test session is opened at.
		ScopeCoordinates scope = new ScopeCoordinates(new Long[] { getCpx11().getCpxOperator().getOprGkey(),
				                                                   getCpx11().getCpxGkey(),
				                                                   getFcy111().getFcyGkey(),
				                                                   getYrd1111().getYrdGkey()});

		endHibernate();
		
		// The queries go through CrudDelegate as an authenticated admin rather than through the
		// test's own Hibernate session.
		UserContext uc = getAuthenticatedUserContext("admin", "admin", scope);
		DomainQuery dq = QueryUtils.createDomainQuery("Hazards").addDqPredicate(PredicateFactory.eq(InventoryField.HZRD_OWNER_ENTITY_NAME, _ownerName)).addDqField(InventoryField.HZRD_OWNER_ENTITY_NAME);
		BizResponse biz = CrudDelegate.doDomainQuery(uc, dq);
		assertFalse("no excpetions expected", biz.hasError());
		QueryResult qr = biz.getQueryResult();
		// Before any items exist and without a join, the query must return exactly the one tagged
		// record.
		assertEquals("wrong amount of entries found", 1, qr.getTotalResultCount());
		assertEquals("wrong owner name", _ownerName, qr.getValue(0, InventoryField.HZRD_OWNER_ENTITY_NAME));

		startHibernateAtYard1111();
	
		// The record is loaded again by gkey in the newly opened session before items are added to
		// it.
		hazards = (Hazards)_hibernateApi.load(Hazards.class, hazards.getHzrdGkey());
		
		String unNbr = "HazT";
		// Two items are added: IMDG_1 with "HazT" and IMDG_2 with "1203"; only the first is linked
		// to a placard below.
		HazardItem item = hazards.addHazardItem(ImdgClass.IMDG_1, unNbr);
		_hibernateApi.save(item);
		HazardItem item2 = hazards.addHazardItem(ImdgClass.IMDG_2, "1203");
		_hibernateApi.save(item2);

		String plcd = "HazTestPlcd";
		Placard placard = Placard.findPlacard(plcd);
		
		// A placard left over from an earlier run is reused; tearDown deletes Hazards rows but not
		// placards.
		if(placard == null) {
			placard = Placard.createPlacard(plcd, "HazardPlacardStringSaTestSuite", new Double(10.50));
		}
		
		HazardItemPlacard hazItPlacard = new HazardItemPlacard();
		hazItPlacard.setFieldValue(InventoryField.HZRDIP_PLACARD, placard.getPlacardGkey());
		hazItPlacard.setFieldValue(InventoryField.HZRDIP_HAZARD_ITEM, item.getHzrdiGkey());
		
		_hibernateApi.saveOrUpdate(hazItPlacard);
		
		endHibernate();
		
		String alias = "item";
		// The same query object is extended; the left outer join yields one row per item, so one
		// record with two items now returns 2 rows, each repeating the owner name.
		dq.addDqJoin(PredicateFactory.createJoin(JoinType.LEFT_OUTER_JOIN, InventoryField.HZRD_ITEMS, alias));
		EntityId itemId = EntityIdFactory.valueOf("HazardItem", alias);
		MetafieldId entityAwareItemUnCode = MetafieldIdFactory.getEntityAwareMetafieldId(itemId, InventoryField.HZRDI_U_NNUM);
		dq.addDqField(entityAwareItemUnCode);

		biz = CrudDelegate.doDomainQuery(uc, dq);
		assertFalse("no excpetions expected", biz.hasError());
		qr = biz.getQueryResult();
		
		assertEquals("wrong amount of entries found", 2, qr.getTotalResultCount());
		assertEquals("wrong owner name", _ownerName, qr.getValue(0, InventoryField.HZRD_OWNER_ENTITY_NAME));
		// Adding the placards-string field must leave the row count at 2.
		dq.addDqField(InventoryBizMetafield.HZRDI_PLACARDS_STRING);

		biz = CrudDelegate.doDomainQuery(uc, dq);
		assertFalse("no excpetions expected", biz.hasError());
		qr = biz.getQueryResult();
		
		assertEquals("wrong amount of entries found", 2, qr.getTotalResultCount());
		assertEquals("wrong owner name", _ownerName, qr.getValue(0, InventoryField.HZRD_OWNER_ENTITY_NAME));
		
		// No ordering is put on the query, so the row holding "HazT" is found first; that row must
		// show the placard id and the "1203" row an empty string, not null.
		String testUNNumber = (String)qr.getValue(0, InventoryField.HZRDI_U_NNUM);
		if(unNbr.equals(testUNNumber)) {
			assertEquals("wrong unNumber", unNbr, qr.getValue(0, InventoryField.HZRDI_U_NNUM));
			assertEquals("wrong placard string", plcd, qr.getValue(0, InventoryBizMetafield.HZRDI_PLACARDS_STRING));
			assertEquals("wrong unNumber", "1203", qr.getValue(1, InventoryField.HZRDI_U_NNUM));
			assertEquals("wrong placard string", "", qr.getValue(1, InventoryBizMetafield.HZRDI_PLACARDS_STRING));
		} else {
			assertEquals("wrong unNumber", "1203", qr.getValue(0, InventoryField.HZRDI_U_NNUM));
			assertEquals("wrong placard string", "", qr.getValue(0, InventoryBizMetafield.HZRDI_PLACARDS_STRING));
			assertEquals("wrong unNumber", unNbr, qr.getValue(1, InventoryField.HZRDI_U_NNUM));
			assertEquals("wrong placard string", plcd, qr.getValue(1, InventoryBizMetafield.HZRDI_PLACARDS_STRING));
		}
	}
	
	/**
	 * Tags the test's Hazards rows so both the queries and tearDown can find them.
	 */
	private String _ownerName = "TestMePlacard";
}
