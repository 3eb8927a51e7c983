/*
 * Integration tests checking that a line-storage chargeable unit event exists for a container
 * after it is stow-planned onto an inbound vessel visit and discharged. Each test turns on the
 * line-storage setting before any unit work and always nullifies it in its finally block. The unit
 * facility visit key is read from the stow response and later used, together with the container
 * id, to look the event up in a yard-scope session. Hibernate sessions are opened and closed by
 * explicit start and end calls, so each lookup must sit between a matching pair.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.inventory.InventoryConfig;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

public class LineStorageChargeableUnitEventSaTestSuite extends AbstractInventoryTestCase {

    public LineStorageChargeableUnitEventSaTestSuite(String inName) {
        super(inName);
    }

    public static Test suite() {
        return new TestSuite(LineStorageChargeableUnitEventSaTestSuite.class);
    }

    /**
     * The stow helper creates the container and visit from the generated ids, and the
     * extract-events request is run explicitly after discharge, before the event is looked up.
     */
    public void testCreateCueBySetUpDataBase() {
        String ctrId = ArgoTestUtil.getUniqueId("CUEU", 7);
        String cvId = ArgoTestUtil.getUniqueId("CUVV", 4);
        Serializable[] eqTypGkey = new Serializable[1];
        try {
            // Runs before stowing so that the discharge and the extract request both see line
            // storage enabled.
            setLineStorageCueCpx();

            BizResponse rowstowCtr = stowPlanContainer(ctrId, cvId);
            assertTrueResponseSuccess(rowstowCtr);

            // Captured now because the stow response variable is reused for the extract request
            // below.
            Serializable ufvGkey = extractUfvGkeyFromResponse(rowstowCtr);

            BizResponse rowdischFromVessel = dischargeFromVessel(getDefaultDischargeFcs(cvId, ctrId));
            assertTrueResponseSuccess(rowdischFromVessel);
            BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
            rowstowCtr = CrudDelegate.executeBizRequest(req, "apxCreateStorageReeferExtractEvents");
            assertTrueResponseSuccess(rowstowCtr);

            // The event lookup needs a yard-scope session rather than the complex scope used to
            // enable the setting.
            startHibernateAtYard1111();  // switch to YARD-1111

            ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey());

            assertNotNull("unfortunately CUE with id " + ctrId + " not found", cue);
            endHibernate();
        } finally {
            nullifyLineStorageCueCpx();
        }
    }

    /**
     * Builds its own container, line operator and inbound vessel visit, then expects the event
     * only when the complex-scope setting lists PRIMARY.
     */
    public void testDischargeUnitAndCreateCue() {
        final String ctrId = ArgoTestUtil.getUniqueId("CUEU", 7);
        final String cvId = ArgoTestUtil.getUniqueId("CUVV", 4);
        try {
            setLineStorageCueCpx();
            PersistenceTemplate<Boolean> tpl = sessionForYard1111();
            // The callable's Boolean result is true only when the container could be found or
            // created; the operator is set only in that case.
            tpl.invokeCallable(() -> {
                Container ctr = findOrCreateTestCtr(ctrId, "2200");
                if (ctr != null) {
                    Serializable gkey = getTestLineOp1().getBzuGkey();
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, gkey);
                }
                return ctr != null;
            });
            assertTrue("Container not found...", (Boolean) tpl.getResult());
            startHibernateAtYard1111();
            CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
            Long cvGkey = cv.getCvGkey();
            // The visit is moved to INBOUND before the stow plan field changes are built from it.
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            EquipType eqType = EquipType.findOrCreateEquipType("2200");
            FieldChanges changes = getVesselStowplanFieldChanges(cv, ctrId, "POPEYE", eqType);
            // Closes the yard session before stowing so the stow request runs outside it.
            endHibernate();  // end YARD-1111
            BizResponse rowstowCtr = stowPlanContainer(changes);
            assertTrueResponseSuccess(rowstowCtr);

            Serializable ufvGkey = extractUfvGkeyFromResponse(rowstowCtr);

            BizResponse rowdischFromVessel = dischargeFromVessel(getDefaultDischargeFcs(getTestUserContextAtYrd1111(), cvGkey, ctrId));
            assertTrueResponseSuccess(rowdischFromVessel);

            boolean isSettingPersisted = false;
            startHibernateAtCpx11();  // switch to complex
            // Read at complex scope; unless it is a String array containing exactly PRIMARY, the
            // flag stays false and the test ends without looking for an event.
            Object setting = getSetting(InventoryConfig.BILLING_CREATE_LINE_STORAGE);
            if (setting != null && (setting instanceof String[])) {
                String[] settings = (String[]) setting;
                for (String stng : settings) {
                    if("PRIMARY".equals(stng)){
                        isSettingPersisted = true;
                        break;
                    }
                }
            }
            endHibernate();  // end complex
            if(isSettingPersisted){
                startHibernateAtYard1111();  // switch to YARD-1111
                ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey(), true);

                assertNotNull("unfortunately CUE with id " + ctrId + " not found against line storage setting ", cue);
                endHibernate();  // end YARD-1111
            }
        } finally {
            nullifyLineStorageCueCpx();
        }
    }
}
