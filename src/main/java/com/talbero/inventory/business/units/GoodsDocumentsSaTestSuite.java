/*
 * Integration tests for goods declarations and goods documents on a unit's goods, run against yard
 * 1111. Each test purges units with its container id, stores per-yard limits of two declarations
 * and two documents at scope level 4, and builds an advised unit facility visit whose goods are
 * then exercised. The first test checks creation, both limits and the purge rule inside one
 * transaction. The second opens a separate session per step and reads the unit's event history
 * after each document create, update and delete. Both limits persist in the database until
 * tearDown clears them.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Level;

public class GoodsDocumentsSaTestSuite extends AbstractInventoryTestCase {

	private UserContext _user;

	public GoodsDocumentsSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(GoodsDocumentsSaTestSuite.class);
	}

  @Override
  protected void setUp() throws Exception {

    super.setUp();

    // log4j config
    LogUtils.setFrameworkLogLevel(Level.WARN);
    // The framework is held at WARN while this class logs at INFO, so the suite's own output is
    // not buried in framework logging.
    LogUtils.setLogLevel(getClass(), (Level.INFO));

  }

  @Override
  protected void tearDown() throws Exception {

    super.tearDown();
    // The base teardown runs first; a fresh yard 1111 session is then opened so the config
    // settings can be cleared inside it, and endHibernate closes it.
    startHibernateAtYard1111();

    // Delete all the config settings created by this testsuite to prevent cluttering of the database.
    ConfigProvider cfgProvider = (ConfigProvider) Roastery.getBean("configProvider");
    // Both limit settings persisted by either test are removed here, so any new config key a test
    // persists must also be cleared in this method.
    cfgProvider.clearConfigSetting(getTestUserContextAtYrd1111(), InventoryConfig.MAX_DECLARATIONS);
    cfgProvider.clearConfigSetting(getTestUserContextAtYrd1111(), InventoryConfig.MAX_DOCUMENTS);
    endHibernate();
  }

	/**
	 * Test GoodsDeclaration creation and restrictions
	 */
    @SuppressWarnings("checkstyle:MagicNumber")
    public void testGoodsDeclarations() {
	  final String CTR_ID = "TMGUU1234001";

        // Units left by earlier runs with the same container id are purged in their own
        // transaction, so makeUfv starts with no such unit.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    purgeUnitsByEqId(CTR_ID);
                }
        });

        startHibernateAtYard1111();
        // The yard gkey is read in a short session because it is the scope key for both config
        // settings below.
        final Serializable yrdGkey = getYrd1111().getYrdGkey();
        endHibernate();

		// configure Maximum number of Declarations and Documents Per Goods.
		ConfigProvider cfgProvider = (ConfigProvider) Roastery.getBean("configProvider");
		// The assertions below rely on this value of 2: the third declaration and the third
		// document on one declaration must be rejected.
		cfgProvider.persistConfigSetting(getTestUserContextAtYrd1111(), InventoryConfig.MAX_DECLARATIONS, 2, ScopeCoordinates.SCOPE_LEVEL_4, yrdGkey);
		cfgProvider.persistConfigSetting(getTestUserContextAtYrd1111(), InventoryConfig.MAX_DOCUMENTS, 2, ScopeCoordinates.SCOPE_LEVEL_4, yrdGkey);

		UserContext userContext = getTestUserContextAtYrd1111();
		PersistenceTemplate pt = new PersistenceTemplate( userContext );
		pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				GoodsBase gds = null;

				try {
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S10_ADVISED);
					Unit unit = ufv.getUfvUnit();
					gds = unit.getUnitGoods();
				} catch (BizViolation inBizViolation) {
					// If makeUfv throws, failOnException is called with the violation and gds is
					// never set.
					failOnException("", inBizViolation);
				}

				GoodsDeclaration gdsDec1 = GoodsDeclaration.createGoodsDeclaration(gds, 1);
				assertEquals(gds, gdsDec1.getGdsdeclGoods());
				assertNotNull(gds.getGdsDeclaration());
				assertEquals(1, gds.getGdsDeclaration().size());

				// The goods now hold two declarations, equal to the configured limit.
				GoodsDeclaration gdsDec2 = GoodsDeclaration.createGoodsDeclaration(gds, 2);
				assertEquals(2, gds.getGdsDeclaration().size());

				gdsDec1.addDocument("Doc1", "CUSTOMS");
				assertEquals(1, gdsDec1.getGdsdeclDocuments().size());

				gdsDec1.addDocument("Doc2", "CUSTOMS");
				assertEquals(2, gdsDec1.getGdsdeclDocuments().size());

				// The same document name is accepted on a second declaration; gdsDec2 now holds
				// one document, which later blocks its purge.
				GoodsDocuments doc = gdsDec2.addDocument("Doc1", "CUSTOMS");

				// The goods are reloaded by gkey, so the third create works on the session's copy,
				// which already holds two declarations.
				gds = (GoodsBase) _hibernateApi.load(GoodsBase.class, gds.getGdsGkey());

				try {
					// Three is over the limit of two, so this must throw with
					// INV_GOODS_DECLARATION_MAX_EXCEEDED, which assertException checks.
					GoodsDeclaration.createGoodsDeclaration(gds, 3);
					fail("allows creating third declaration!");
				}
				catch (Exception e) {
					assertException(e, InventoryPropertyKeys.INV_GOODS_DECLARATION_MAX_EXCEEDED);
				}

				try {
					// gdsDec1 already holds Doc1 and Doc2, so a third document exceeds the limit
					// of two.
					gdsDec1.addDocument("Doc3", "CUSTOMS");
					fail("allows creating third document!");
				}
				catch (Exception e) {
					assertException(e, InventoryPropertyKeys.INV_GOODS_DOCUMENTS_MAX_EXCEEDED);
				}

				gdsDec2 = (GoodsDeclaration) _hibernateApi.load(GoodsDeclaration.class, gdsDec2.getGdsdeclGkey());

				try {
					// gdsDec2 still holds a document, so purging it must be refused with
					// INV_CANNOT_DELETE_DECLARATION.
					gdsDec2.purge();
					fail("allows deleting doc");
				}
				catch (Exception e) {
					assertException(e, InventoryPropertyKeys.INV_CANNOT_DELETE_DECLARATION);
				}

				doc = (GoodsDocuments) _hibernateApi.load(GoodsDocuments.class, doc.getGdsdocGkey());
				// The document is purged first; only then does the reloaded declaration purge
				// succeed, and the reverse order would hit the rule checked above.
				doc.purge();

				gdsDec2 = (GoodsDeclaration) _hibernateApi.load(GoodsDeclaration.class, gdsDec2.getGdsdeclGkey());
				gdsDec2.purge();
			}
		});
	}

	/**
	 * Test Goods Document create, update & delete Event
	 */
    @SuppressWarnings("checkstyle:MagicNumber")
    public void testGoodsDocumentsEvents() {

		final String CTR_ID = "TGDE098765";
		// Event type ids are compared against getEventTypeId of the entry read from the unit's
		// event history.
		final String DOC_CREATE = EventEnum.UNIT_DOCUMENT_CREATE.getId();
		final String DOC_UPDATE = EventEnum.UNIT_DOCUMENT_UPDATE.getId();
		final String DOC_DELETE = EventEnum.UNIT_DOCUMENT_DELETE.getId();
        // Declared long so the later assertion can compare it with Long.valueOf of the same value.
        long number_of_documents = 2;

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(CTR_ID);
            }
        });

        startHibernateAtYard1111();
        final Serializable yrdGkey = getYrd1111().getYrdGkey();
        endHibernate();

		// configure Maximum number of Declarations and Documents Per Goods.
        ConfigProvider cfgProvider = (ConfigProvider) Roastery.getBean("configProvider");
        cfgProvider.persistConfigSetting(getTestUserContextAtYrd1111(), InventoryConfig.MAX_DECLARATIONS, 2, ScopeCoordinates.SCOPE_LEVEL_4, yrdGkey);
        cfgProvider.persistConfigSetting(getTestUserContextAtYrd1111(), InventoryConfig.MAX_DOCUMENTS, 2, ScopeCoordinates.SCOPE_LEVEL_4, yrdGkey);

        startHibernateAtYard1111();
        GoodsBase goods = null;
		Unit unit = null;

        try {
            UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S10_ADVISED);
            unit = ufv.getUfvUnit();
            goods = unit.getUnitGoods();
        } catch (BizViolation inBizViolation) {
            failOnException("BizException", inBizViolation);
        }

		GoodsDeclaration gdsDec = GoodsDeclaration.createGoodsDeclaration(goods, 213);
		gdsDec.getGdsdeclGkey();
        endHibernate();

        // Create a Goods Document and verify that the create event has been fired.
        startHibernateAtYard1111();
		_user = getTestUserContextAtYrd1111();
		// The unit is fetched by resolved entity class and cast to Serviceable, the type
		// getEventHistory takes; its gkey comes from the unit built in the previous session.
		Serviceable serviceable = (Serviceable) HibernateApi.getInstance().get(HiberCache.entityName2EntityClass("Unit"),
			unit.getUnitGkey());

		ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
		endHibernate();

		// The document is created in its own session, and the history is read in the next, so the
		// create event is looked up only after that session ends.
		startHibernateAtYard1111();
		GoodsDocuments gdsDoc = gdsDec.addDocument("Test_Doc_11", "Customs1");
		gdsDoc.getGdsdocGkey();
		endHibernate();
        startHibernateAtYard1111();
		List events = servicesMgr.getEventHistory(serviceable);
		// The first element of the history is expected to be the event just fired, here the
		// create.
		IEvent event = (IEvent) events.iterator().next();
		assertEquals(DOC_CREATE, event.getEventTypeId());

		// Modify a Goods Document and verify that the update event has been fired.
        gdsDoc.setGdsdocNumberOfDocuments(number_of_documents);
		// The changed count is saved, and the update event is read in a new session after this one
		// ends.
		_hibernateApi.saveOrUpdate(gdsDoc);
		assertEquals(gdsDoc.getGdsdocNumberOfDocuments(), Long.valueOf(number_of_documents));
		endHibernate();
        startHibernateAtYard1111();
		events = servicesMgr.getEventHistory(serviceable);
		event = (IEvent) events.iterator().next();
		assertEquals(DOC_UPDATE, event.getEventTypeId());
		endHibernate();

		// Delete a Goods Document and verify that the delete event has been fired.
        startHibernateAtYard1111();
		// Deletion also gets its own session before the history read that expects the delete
		// event.
		gdsDoc.purge();
        endHibernate();
        startHibernateAtYard1111();
		events = servicesMgr.getEventHistory(serviceable);
		event = (IEvent) events.iterator().next();
		assertEquals(DOC_DELETE, event.getEventTypeId());
        endHibernate();

    }
}
