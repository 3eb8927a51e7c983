/*
 * Form controller that reads three line rule edit privileges for the current user when the form is
 * initialised and uses them to decide which rule mapping widgets may be viewed. initForm stores
 * the privilege flags and rebuilds an immutable map from each rule DTO metafield to its flag
 * before handing over to the superclass, and isMappingWidgetViewable answers from that map. Every
 * widget the superclass creates is passed through decorateMappingWidget, and once form values are
 * assigned the line tabs are secured for the current form action.
 */
package com.talbero.inventory.presentation;

import com.google.common.collect.ImmutableMap;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.configuration.metafield.providers.IMetafieldDictionaryScopedProvider;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.IPresentationHelper;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.presentation.api.ILineFormControllerHelper;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unchecked")
public class LineFormController extends FormController implements ILineFormControllerHelper {

    public LineFormController() {
        super();
    }

    public LineFormController(@NotNull RequestContext inRequestContext, @NotNull IPresentationHelper inPresentationHelper) {
        super(inRequestContext, inPresentationHelper);
    }

    @Override
    public boolean initForm() {
        // The flags and the map are filled before super.initForm() runs, so anything it triggers
        // already sees this user's privileges.
        _powerEditAllowed = ArgoPrivs.LINE_POWER_RULES_EDIT.isAllowed(FrameworkPresentationUtils.getUserContext());
        _lineStorageEditAllowed = ArgoPrivs.LINE_LINE_STORAGE_RULES_EDIT.isAllowed(FrameworkPresentationUtils.getUserContext());
        _storageEditAllowed = ArgoPrivs.LINE_STORAGE_RULES_EDIT.isAllowed(FrameworkPresentationUtils.getUserContext());
        _entityMappingWidgetVisibility = ImmutableMap.<MetafieldId, Boolean>builder()
                .put(InventoryBizMetafield.LINE_LINE_STORAGE_RULE_DTO, isLineStorageEditAllowed())
                .put(InventoryBizMetafield.LINE_POWER_RULE_DTO, isPowerEditAllowed())
                .put(InventoryBizMetafield.LINE_STORAGE_RULE_DTO, isStorageEditAllowed()).build();
        return super.initForm();
    }

    @Override
    protected ICarinaWidget createFormWidget(FieldUsage inFieldUsage){
        @SuppressWarnings("unused")
        MetafieldId vWidgetFid = inFieldUsage.getMetafieldId();
        ICarinaWidget wWidget = super.createFormWidget(inFieldUsage);
        decorateMappingWidget(wWidget);
        return wWidget;

    }

    @Override
    protected void afterValuesAssigned() {
        super.afterValuesAssigned();
        // Runs after the superclass has assigned values, so the tab security works on the
        // populated form.
        secureLineTabs(this, getFormAction());
    }

    public final boolean isLineStorageEditAllowed() {
        return _lineStorageEditAllowed;
    }

    public final boolean isStorageEditAllowed() {
        return _storageEditAllowed;
    }

    public final boolean isPowerEditAllowed() {
        return _powerEditAllowed;
    }

    @Override
    public boolean isMappingWidgetViewable(MetafieldId inMetafieldId) {
        // Only the three rule DTO metafields are keys in the map, and the stored Boolean is
        // unboxed on return.
        return _entityMappingWidgetVisibility.get(inMetafieldId);
    }

    /**
     * This initializer runs at construction while the three flags still hold their default false,
     * so every entry is false until initForm replaces the map.
     */
    private Map<MetafieldId, Boolean> _entityMappingWidgetVisibility = ImmutableMap.<MetafieldId, Boolean>builder()
            .put(InventoryBizMetafield.LINE_LINE_STORAGE_RULE_DTO, isLineStorageEditAllowed())
            .put(InventoryBizMetafield.LINE_POWER_RULE_DTO, isPowerEditAllowed())
            .put(InventoryBizMetafield.LINE_STORAGE_RULE_DTO, isStorageEditAllowed()).build();
    private boolean _lineStorageEditAllowed;
    private boolean _storageEditAllowed;
    private boolean _powerEditAllowed;
    /**
     * Held only for getScopedDictionaryProvider, and null until setScopedDictionaryProvider is
     * called.
     */
    private IMetafieldDictionaryScopedProvider _scopedDictionaryProvider;


    @Override
    public IMetafieldDictionaryScopedProvider getScopedDictionaryProvider() {
        return _scopedDictionaryProvider;
    }

    public void setScopedDictionaryProvider(IMetafieldDictionaryScopedProvider inScopedDictionaryProvider) {
        _scopedDictionaryProvider = inScopedDictionaryProvider;
    }
}
