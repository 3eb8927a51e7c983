/*
 * Integration test for the billing manager's credit-card authorization. setUp starts the broker
 * bean and runs a swipe-card device emulator on its own thread. It then creates a workstation, a
 * card reader and the link between them in one transaction, points the user context's console at
 * the workstation, installs fixed inbound and outbound XSL settings, and initializes the
 * integration lifecycle service with Mule disabled. The test calls authorizeCreditCardPayment and
 * expects a non-null code. tearDown deletes the link, workstation and reader in that order, clears
 * the settings and stops the emulator thread.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.model.ArgoBillingManager;
import com.talbero.argo.business.model.WorkstationCreditCardReader;
import com.talbero.argo.business.reference.CreditCardReader;
import com.talbero.argo.business.reference.Workstation;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.esb.server.configuration.ESBActiveMQConfigGenerator;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.server.service.SpringIntegrationLifecycleService;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.payment.emulators.MaherSwipeCardDeviceServerEmulator;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 *	DESCRIPTION: This test is for testing the billing manager credit card authorization.
 *
 */
public class InventoryBillingManagerSaTestSuite extends BaseArgoTestCase {

    private static final String WORK_STATION_ID = "testWrkS";
    private static final String READER_STATION_ID = "testRead";
    /**
     * Stored as the card reader's host address in setUp.
     */
    private static final String WORK_STATION_ADDRESS = "tcp://127.0.0.1:4444";
    private static final long WORK_STATION_TIMEOUT = 10l;
    /**
     * Set in setUp and used to build every PersistenceTemplate in tearDown and in the test.
     */
    private ArgoUserContext _argoUserContext;
    /**
     * The gkeys are captured in setUp so tearDown can load and delete exactly these rows.
     */
    private Long _readerGkey;
    private Long _cardReaderGkey;
    private Long _workStationGkey;
    /**
     * Owns the emulator thread. It is shut down in tearDown, or in setUp's finally block when
     * setUp does not complete.
     */
    private ExecutorService _executorService;

    public InventoryBillingManagerSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        //Start the broker service
        Roastery.getBean("amqBrokerService");

        MaherSwipeCardDeviceServerEmulator emulator = new MaherSwipeCardDeviceServerEmulator();

        _executorService = Executors.newSingleThreadExecutor();
        _executorService.execute(emulator);
        // JUnit 3 does not run tearDown when setUp throws, so this flag lets the finally block
        // stop the emulator thread itself in that case.
        boolean setUpDone = false;
        try {

        // Pauses one second after handing the emulator to the executor, before setup goes on.
        Thread.currentThread().sleep(1000l);

        UserContext userContext = super.getTestUserContextAtYrd1111();
        if (userContext instanceof ArgoUserContext) {
            _argoUserContext = (ArgoUserContext) userContext;
        } else {
            // fail throws, so past this check _argoUserContext is always set.
            fail("user context was created as UserContext, but should be ArgoUserContext");
        }
        PersistenceTemplate template = new PersistenceTemplate(_argoUserContext);
        MessageCollector mc = (MessageCollector) template.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Workstation workStation = Workstation.createWorkstation(WORK_STATION_ID);
                _workStationGkey = workStation.getHwGkey();

                CreditCardReader reader = CreditCardReader.createCreditCardReader(READER_STATION_ID);
                reader.setHwHostAddress(WORK_STATION_ADDRESS);
                _readerGkey = reader.getHwGkey();

                WorkstationCreditCardReader cardReader = WorkstationCreditCardReader.createConsoleCreditCardReader(workStation, reader);
                // The link's primary key is cast to Long for the later load in tearDown.
                _cardReaderGkey = (Long) cardReader.getPrimaryKey();

                // The console is set to the new workstation, whose only card reader link is the
                // one just created.
                _argoUserContext.setConsoleGkey(String.valueOf(_workStationGkey));

                // The inbound XSL ignores its input and always emits response-code 1 and
                // authorization-code 200, so the authorization result does not depend on the
                // device reply.
                setSetting(ArgoConfig.BILLING_CREDIT_CARD_INBOUND_XSL,
                           "<?xml version=\"1.0\"?>\n" + "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n" + "<xsl:template match=\"/\">\n" + "<xml>\n" +
                           "  <response-code>1</response-code>\n" + "  <authorization-code>200</authorization-code>\n" +
                           "</xml>\n" + "</xsl:template>\n" + "</xsl:stylesheet>");
                setSetting(ArgoConfig.BILLING_CREDIT_CARD_OUBOUND_XSL,
                           "<xml></xml>");
            }
        });

        // Any error collected during the transaction fails setup, with the compact message text as
        // the reason.
        assertFalse(mc.toCompactString(), mc.hasError());

        ESBActiveMQConfigGenerator generator = (ESBActiveMQConfigGenerator) Roastery.getBean("amqConfigParser");
        SpringIntegrationLifecycleService lifecycleService = (SpringIntegrationLifecycleService) PortalApplicationContext.getBean("springIntegrationLifecycleService");
        //Initialize the lifecycle service with Mule disabled.
        generator.setDisableMule(true);
        lifecycleService.initialize(null);
        generator.setDisableMule(false);
        setUpDone = true;
        } finally {
            if (!setUpDone) {
                _executorService.shutdownNow();
            }
        }
    }

    @Override
    protected void tearDown() throws Exception {
        ESBActiveMQConfigGenerator generator = (ESBActiveMQConfigGenerator) Roastery.getBean("amqConfigParser");
        // Mule is switched back on first, because the test leaves it disabled if authorization
        // throws before it re-enables it.
        generator.setDisableMule(false);

        PersistenceTemplate template = new PersistenceTemplate(_argoUserContext);
        template.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The link is deleted first; the workstation's and reader's link collections are
                // then cleared before each is deleted, so neither still refers to the removed
                // link.
                WorkstationCreditCardReader cardReader = (WorkstationCreditCardReader) HibernateApi.getInstance().load(WorkstationCreditCardReader.class, _cardReaderGkey);
                HibernateApi.getInstance().delete(cardReader);

                Workstation workstation = (Workstation) HibernateApi.getInstance().load(Workstation.class, _workStationGkey);
                workstation.getHwCardReaders().clear();
                HibernateApi.getInstance().delete(workstation, true);

                CreditCardReader reader = (CreditCardReader) HibernateApi.getInstance().load(CreditCardReader.class, _readerGkey);
                reader.getCcrdrWorkstationCreditCardReaders().clear();
                HibernateApi.getInstance().delete(reader, true);

                clearSetting(ArgoConfig.BILLING_CREDIT_CARD_INBOUND_XSL);
                clearSetting(ArgoConfig.BILLING_CREDIT_CARD_OUBOUND_XSL);
            }
        });

        // The emulator is stopped only after the data is removed, and the base tearDown runs last.
        _executorService.shutdownNow();
        super.tearDown();
    }


    public void testBillingManagerApi() {

        PersistenceTemplate template = new PersistenceTemplate(_argoUserContext);
        MessageCollector mc = (MessageCollector) template.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                ArgoBillingManager billingMgr = (ArgoBillingManager) Roastery.getBean("argoBillingManager");
                String ccAuthCode = null;
                try {
                    ESBActiveMQConfigGenerator generator = (ESBActiveMQConfigGenerator) Roastery.getBean("amqConfigParser");
                    // As in setUp, Mule is disabled only around the authorization call.
                    generator.setDisableMule(true);
                    // Authorizes an amount of 1000.00 dated now, with "asdf" as the first argument
                    // and an empty last argument.
                    ccAuthCode = billingMgr.authorizeCreditCardPayment("asdf", 1000.00d, new Date(), "");
                    generator.setDisableMule(false);
                    // The code stored here is what template.getResult returns after invoke.
                    setResult(ccAuthCode);
                } catch (BizViolation inBizViolation) {
                    // doInTransaction declares no checked exceptions, so a BizViolation is wrapped
                    // as the unchecked BizFailure.
                    throw BizFailure.wrap(inBizViolation);
                }
            }
        });

        assertFalse(mc.hasError());
        // Passes only when the authorization code stored by the callback is non-null.
        assertNotNull(template.getResult());


    }
}
