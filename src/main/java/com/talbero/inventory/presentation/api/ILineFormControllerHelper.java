package com.talbero.inventory.presentation.api;

import com.google.common.collect.ImmutableMap;
import com.talbero.argo.presentation.ui.IEntityMappingWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;

import java.util.Map;
import java.util.Objects;

/**
 * Provides the helper methods for line form controllers.
 */
public interface ILineFormControllerHelper extends IUnitPredicateFieldHelper, ILineSecureTabHelper {

  /**
   * Returns true, if the mapping widget is viewable.
   *
   * @param inMappingWidgetMetaField the metafield name of mapping widget that needs to be checked.
   *
   * @return true, if the mapping widget is viewable.
   */
  boolean isMappingWidgetViewable(MetafieldId inMappingWidgetMetaField);

  /**
   * Decorates the mapping widget
   *
   * @param inFormWidget the widget that needs to be decorated.
   */
  default void decorateMappingWidget(ICarinaWidget inFormWidget) {
    // Yields null for widgets that are not mapping widgets, and those are left untouched.
    IEntityMappingWidget mappingWidget = IEntityMappingWidget.castToMappingWidget(inFormWidget);

    if (Objects.nonNull(mappingWidget)) {
      MetafieldId metafieldId = inFormWidget.getMetafieldId();

      //Set the mapping widget For the metafield to view only if it is not viewable.
      if (!isMappingWidgetViewable(metafieldId)) {
        // A mapping that is not viewable is still configured below, but read-only.
        mappingWidget.setViewOnly(true);
      }

      // Mapped-to fields come from the constant map keyed by this widget's metafield; a metafield
      // not listed there gets null.
      mappingWidget.setMetafields(getPredicateFields(), true, ENTITY_MAPPING_WIDGET_MAPPED_TO_FIELDS.get(metafieldId), InventoryPropertyKeys.FREE_DAY_RULE);
      mappingWidget.setShowApplyButton(false);

      createFreeDaysListener(mappingWidget);
    }
  }

  /**
   *Creates Free Days Field Listener on Free Days Tab
   *
   * @param inWidget the mapping widget that needs to be added with free days listener.
   */
  default void createFreeDaysListener(IEntityMappingWidget inWidget) {
    ICarinaWidget freeDaysWidget = inWidget.getMetafieldFormWidget(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE);
    //not every mapping widget contains the UFV_FREE_DAYS_FOR_RULE
    if (freeDaysWidget != null) {
      freeDaysWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(CarinaFormValueEvent inCarinaFormValueEvent) {
          Number freeDays = (Number) freeDaysWidget.getValue();
          // Zero is allowed. A negative value such as -1 is cleared before the failure is thrown,
          // so the form does not keep it.
          if (freeDays != null && freeDays.longValue() < 0) {
            freeDaysWidget.setValue(null, true);
            throw BizFailure.create(InventoryPropertyKeys.UFV_NEGATIVE_FREE_DAYS, null, freeDaysWidget.getMetafieldId());
          }
        }
      });
    }
  }

  /**
   * Maintains the list of metafields that needs to be mapped to mapping widget.
   */
  Map<MetafieldId, MetafieldIdList> ENTITY_MAPPING_WIDGET_MAPPED_TO_FIELDS = ImmutableMap.<MetafieldId, MetafieldIdList>builder()
      .put(InventoryBizMetafield.LINE_LINE_STORAGE_RULE_DTO, new MetafieldIdList(InventoryBizMetafield.LINE_STORAGE_RULE_TABLE_KEY, InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE))
      .put(InventoryBizMetafield.LINE_POWER_RULE_DTO, new MetafieldIdList(InventoryBizMetafield.POWER_RULE_TABLE_KEY, InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE))
      .put(InventoryBizMetafield.LINE_STORAGE_RULE_DTO, new MetafieldIdList(InventoryBizMetafield.STORAGE_RULE_TABLE_KEY, InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE)).build();

}
