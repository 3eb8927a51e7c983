/*
 * Checks that the guarantee handler finds a stored extension by name and runs it with field
 * changes. A Spring bean definition of TestRecordGuarantee is registered under the extension's
 * name. An extension row of that name is stored in global scope inside a unit of work, and the
 * handler is invoked with a context carrying empty field changes, expecting an OK status. Nested
 * finally blocks purge the row and remove the bean definition, so neither outlives the test even
 * when the assertion fails.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.business.Extension;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.external.inventory.TestRecordGuarantee;

import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.Assert.assertEquals;

/**
 * The "RecordGuarantee" extension as InventoryFacadeImpl calls it through the guaranteeExtensionInterceptionHandler
 * bean: the stored extension is found by name within the user's scope and handed the guarantee's field changes.
 */
public class GuaranteeExtensionInterceptionHandlerTest {

  @Test
  public void storedRecordGuaranteeExtensionIsFoundAndGivenTheFieldChanges() throws Exception {
    final UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final IGuaranteeExtensionHandler handler = (IGuaranteeExtensionHandler) Roastery.getBean("guaranteeExtensionInterceptionHandler");
    // The live application context's bean factory is used as a registry so a bean can be added now
    // and removed afterwards.
    BeanDefinitionRegistry wiring = (BeanDefinitionRegistry) ((ConfigurableApplicationContext) Roastery.getBeanFactory()).getBeanFactory();
    wiring.registerBeanDefinition("RecordGuarantee", new RootBeanDefinition(TestRecordGuarantee.class));
    try {
      new PersistenceTemplate(uc).invokeRunnable(() -> {
        // Stored under the same name as the bean definition above, in global scope, so a lookup
        // within the user's scope finds it.
        Extension ext = Extension.createOrUpdate("RecordGuarantee", ExtensionLanguageEnum.GROOVY, "INV_RECORD_GUARANTEE", new byte[0],
            ScopeCoordinates.GLOBAL_SCOPE);
        try {
          ArgoExtensionContext context = ArgoExtensionContext.createExtensionContext(uc, "RecordGuarantee", "recordPaidGuarantee");
          context.setParameter("EFieldChanges", new FieldChanges());
          ArgoExtensionResponse response = (ArgoExtensionResponse) (Object) handler.invoke(context);
          assertEquals(ExtensionResponseStatus.OK, response.getStatus());
        } finally {
          ext.purge();
        }
      }).throwIfError();
    } finally {
      wiring.removeBeanDefinition("RecordGuarantee");
    }
  }
}
