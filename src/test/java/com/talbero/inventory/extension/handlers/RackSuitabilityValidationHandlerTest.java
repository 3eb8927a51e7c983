/*
 * Checks isUnitRackSuitable in two phases within one unit of work. Before any bean named
 * RACK_VALIDATION_GROOVY exists, a yard unit passes even with its lift out of service. A bean
 * definition of AbstractRackSuitabilityValidator is then registered under that name and a test
 * weight-limits setting is installed, after which the lift mode and the unit's weight decide. The
 * finally block removes the bean and restores the setting that was replaced, so later tests see
 * neither.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.business.atoms.CheLiftOperationalStatusEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.external.inventory.AbstractRackSuitabilityValidator;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * unitManager.isUnitRackSuitable through the rackSuitabilityValidationHandler: without a "RackSuitabilityValidator"
 * extension every unit is rack suitable; with the module's default one deployed, a unit whose AGV lift mode is not FULL is not,
 * nor a 40' unit beyond the AGV lift limit of the CHE weight limits setting.
 */
public class RackSuitabilityValidationHandlerTest {

  @Test
  public void rackSuitabilityIsTheExtensionsAnswerOrElseTrue() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    // The second argument is a map of extra inputs, here only agvLiftMode. It is reused in both
    // phases, so the first pair of asserts differs only by the registered validator.
    final Map<String, Object> outOfService = Collections.<String, Object>singletonMap("agvLiftMode", CheLiftOperationalStatusEnum.OUTOFSERVICE);
    BeanDefinitionRegistry wiring = (BeanDefinitionRegistry) ((ConfigurableApplicationContext) Roastery.getBeanFactory()).getBeanFactory();
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("RCKU1000010", UfvTransitStateEnum.S40_YARD);
      assertTrue(mngr.isUnitRackSuitable(ufv, outOfService));
      wiring.registerBeanDefinition(RackSuitabilityValidationHandler.RACK_VALIDATION_GROOVY, new RootBeanDefinition(AbstractRackSuitabilityValidator.class));
      // The setter returns the previous value, which is kept in old for the restore in finally.
      String old = InventoryTestUtils.setTestCheWeightLimitsSettingForTest(InventoryTestUtils.getTestSettingsForCheWeightLimits());
      try {
        Map<String, Object> full = Collections.<String, Object>singletonMap("agvLiftMode", CheLiftOperationalStatusEnum.FULL);
        assertFalse(mngr.isUnitRackSuitable(ufv, outOfService));
        assertTrue(mngr.isUnitRackSuitable(ufv, full));
        UnitFacilityVisit forty = InventoryTestUtils.makeUfv("RKWU1800016", "4200", UfvTransitStateEnum.S40_YARD);
        // At 95000 kg the unit is refused and at 34000 kg it passes, so the AGV lift limit in the
        // test setting lies between the two.
        forty.getUfvUnit().setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, 95000.0);
        assertFalse(mngr.isUnitRackSuitable(forty, full));
        forty.getUfvUnit().setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, 34000.0);
        assertTrue(mngr.isUnitRackSuitable(forty, full));
      } finally {
        wiring.removeBeanDefinition(RackSuitabilityValidationHandler.RACK_VALIDATION_GROOVY);
        InventoryTestUtils.setTestCheWeightLimitsSettingForTest(old);
      }
    }).throwIfError();
  }
}
