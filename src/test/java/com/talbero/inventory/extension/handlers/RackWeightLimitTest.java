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

/** The rack check of the module's validator against the CHE weight limits setting: an AGV lifts a 40' unit up to its limit. */
public class RackWeightLimitTest {

  @Test
  public void unitBeyondTheAgvLiftLimitIsRefused() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    final Map<String, Object> full = Collections.<String, Object>singletonMap("agvLiftMode", CheLiftOperationalStatusEnum.FULL);
    BeanDefinitionRegistry wiring = (BeanDefinitionRegistry) ((ConfigurableApplicationContext) Roastery.getBeanFactory()).getBeanFactory();
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      String old = InventoryTestUtils.setTestCheWeightLimitsSettingForTest(InventoryTestUtils.getTestSettingsForCheWeightLimits());
      wiring.registerBeanDefinition(RackSuitabilityValidationHandler.RACK_VALIDATION_GROOVY, new RootBeanDefinition(AbstractRackSuitabilityValidator.class));
      try {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("RKWU1800016", "4200", UfvTransitStateEnum.S40_YARD);
        ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, 95000.0);
        assertFalse(mngr.isUnitRackSuitable(ufv, full));
        ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, 34000.0);
        assertTrue(mngr.isUnitRackSuitable(ufv, full));
      } finally {
        wiring.removeBeanDefinition(RackSuitabilityValidationHandler.RACK_VALIDATION_GROOVY);
        InventoryTestUtils.setTestCheWeightLimitsSettingForTest(old);
      }
    }).throwIfError();
  }
}
