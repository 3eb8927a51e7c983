/*
 * Builds a read-only inspector for one customs goods document, showing it together with its goods
 * declaration and the unit those goods belong to. defineFields records which fields to load for
 * each entity, plus a map from each displayed field to the field actually read. obtainFreshValues
 * walks from the document to its declaration, then to the declaration's goods and the goods' unit,
 * loading one value object per entity. fillPanes then lays out three panes from those value
 * objects, so defineFields and obtainFreshValues must have run before it. The unit id and the
 * declared inbound carrier appear as links when a key is present and, for the carrier, the mode is
 * supported.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.view.ArgoIcons;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.extension.ULCLinkLabel;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CustomsDocumentsViewController extends AbstractArgoInspectorViewController {

  /**
   * Key of the GoodsDocuments entity given to the constructor; a null key throws, so it is never
   * null once construction succeeds.
   */
  private Serializable _gdsDocsGkey;

  /**
   * Maps each displayed field to the field read from its value object: itself for document and
   * declaration fields, the Unit-qualified form for unit fields, or null when qualification fails.
   */
  private Map _fieldMap;
  /**
   * Field lists requested for the document, the declaration and the unit; filled in defineFields
   * and read in obtainFreshValues.
   */
  private MetafieldIdList _goodsDocumentsFields;
  private MetafieldIdList _goodsDeclarationFields;
  private MetafieldIdList _goodsUnitFields;
    /**
     * Values of the document, the declaration and the unit, replaced on each obtainFreshValues;
     * _gdsDecValues holds the declaration key rather than a value object.
     */
    private ValueObject _values;
    private ValueObject _gDclvalues;
    private Object _gdsDecValues;
    private ValueObject _gdsUnitValues;

  public CustomsDocumentsViewController(String inEntityName, Serializable inGkey) {
    super();
    // The literal comes first, so a null entity name reaches the else branch and throws; the view
    // is created only for GoodsDocuments with a non-null key.
    if ("GoodsDocuments".equals(inEntityName)) {
      _gdsDocsGkey = inGkey;
      if (_gdsDocsGkey == null) {
        throw BizFailure.create("null Document");
      }
      _view = new ArgoInspectorView("INV114");
    }
    else {
      throw BizFailure.create("called with inappropriate entity class: " + inEntityName);
    }
  }

  @Override
  protected void configureInspectorView() {
    super.configureInspectorView();

    // The actions button is hidden, and createActionsMenuItems adds no items either.
    _view.getMoreButton().setVisible(false);
    _view.getActionsButton().setVisible(false);
    _view.getCopyButton().setVisible(false);

    _view.getRefreshButton().setVisible(false);
    _view.getCloseButton().setVisible(false);
  }

  protected void fillPanes() {
    // Panes are cleared first so a repeated fill does not append rows twice; panes 0, 1 and 2 hold
    // the document header, its details and the unit.
    _view.clearPanes();
    fillDocumentPane();
    fillDetailsPane();
    fillUnitPane();
  }

  private void fillDetailsPane() {
    _view.setPaneTitle(1, InventoryPropertyKeys.UNIT_DOCUMENT_DETAILS);
    // The first two rows read from the declaration values and the rest from the document values;
    // for these fields mapField returns the field itself.
    _view.addFieldToPane(1, mapField(InventoryField.GDSDECL_QUANTITY_TYPE), _gDclvalues, true);
    _view.addFieldToPane(1, mapField(InventoryField.GDSDECL_DESCRIPTION), _gDclvalues, true);
    _view.addFieldToPane(1, mapField(InventoryField.GDSDOC_CATEGORY), _values, true);
    _view.addFieldToPane(1, mapField(InventoryField.GDSDOC_NUMBER_OF_DOCUMENTS), _values, true);
    _view.addFieldToPane(1, mapField(InventoryField.GDSDOC_DESC1), _values, true);
    _view.addFieldToPane(1, mapField(InventoryField.GDSDOC_DESC2), _values, true);
    _view.addFieldToPane(1, mapField(InventoryField.GDSDOC_TYPE), _values, true);
    _view.addFieldToPane(1, mapField(InventoryField.GDSDOC_VALIDATION_DATE), _values, true);    
    _view.addFieldToPane(1, mapField(InventoryField.GDSDOC_VALIDATION_OFFICE), _values, true);
    _view.addFieldToPane(1, mapField(InventoryField.GDSDOC_STAMPCODE), _values, true);
    _view.addFieldToPane(1, mapField(InventoryField.GDSDOC_REMARKS), _values, true);
    _view.addFillerRow(1);

  }  
  private void fillUnitPane() {
    _view.setPaneTitle(2, InventoryPropertyKeys.UNIT_DOCUMENT_UNIT_DETAILS);

    // The unit id becomes a link only when the unit values hold a facility visit key; addCarrier
    // treats the declared inbound carrier the same way, using its mode and visit key.
    addUnit(InventoryField.UNIT_ID, InventoryField.UFV_GKEY);
    _view.addFieldToPane(2, mapField(ArgoRefField.EQTYP_ID), _gdsUnitValues, true);
    _view.addFieldToPane(2, mapField(InventoryField.UNIT_CATEGORY), _gdsUnitValues, true);
    _view.addFieldToPane(2, mapField(InventoryField.UNIT_FREIGHT_KIND), _gdsUnitValues, true);
    _view.addFieldToPane(2, mapField(UnitField.UNIT_LINE_OPERATOR_ID), _gdsUnitValues, true);
    _view.addFieldToPane(2, mapField(UnitField.UNIT_POD_ID), _gdsUnitValues, true);
    addCarrier(UnitField.UNIT_DECLARED_IB_CARRIER_MODE, UnitField.UNIT_DECLARED_IB_ID, UnitField.UNIT_DECLARED_IB_CVD);

    _view.addFillerRow(2);
    
  }

  private void fillDocumentPane() {
    ULCIcon icon = ArgoIcons.EQUIPMENT_ORDER_87x53_NORMAL.getIcon();
    ULCLabel iconLabel = new ULCLabel(icon);   
    _view.setPaneTitle(0, InventoryPropertyKeys.UNIT_DOCUMENT); 
    _view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, iconLabel);    
    _view.addFieldToPane(0, mapField(InventoryField.GDSDOC_ID), _values, true);
    // The declaration sequence is read from the declaration values, not the document values.
    _view.addFieldToPane(0, mapField(InventoryField.GDSDECL_SEQ), _gDclvalues, true);
    _view.addFillerRow(0);
    
  }

  private void addCarrier(final MetafieldId inModeField, final MetafieldId inIdField,
                          final MetafieldId inGkeyField) {
    // Mode and key are read once, when the pane is filled, and captured as finals by the listener,
    // so a click uses the values from the last fill. Example: mode TRAIN with a non-null key gives
    // a link that runs the rail visit inspection command on that key.
    final LocTypeEnum mode = (LocTypeEnum) getFieldValue(inModeField);
    final Serializable gkey = (Serializable) getFieldValue(inGkeyField);
    final boolean isVessel = LocTypeEnum.VESSEL.equals(mode);
    final boolean isTrain = LocTypeEnum.TRAIN.equals(mode);
    final boolean isTruck = LocTypeEnum.TRUCK.equals(mode);
    // A missing key, or any mode other than vessel, train or truck (including null, which equals
    // none of them), falls back to a plain field.
    if (gkey == null || !(isVessel || isTrain || isTruck)) {
      addRight(inIdField);
    }
    else {
      ULCLinkLabel linkLabel = _view.addLinkedFieldToPane(2, mapField(inIdField), _gdsUnitValues, true);
      linkLabel.addActionListener(new AbstractCarinaActionListener() {
        public void safeActionPerformed(ActionEvent e) {
          IUiEntityCommandRegistry commandRegistry = ControllerHelper.getUiEntityCommandRegistry();
          IUiEntityCommand command;
          if (isVessel) {
            command = commandRegistry.get(ArgoUserActions.VSL_INSPECT_VESSEL_VISIT);
          }
          else if (isTrain) {
            command = commandRegistry.get(ArgoUserActions.RAIL_INSPECT_RAIL_VISIT);
          }
          else {
            command = commandRegistry.get(ArgoUserActions.ROD_INSPECT_TRUCK_VISIT);
          }
          // The command gets no entity name and a one-element key array holding the carrier visit
          // key.
          command.execute(null, new Serializable[]{gkey});
        }
      });
    }
  }

  /**
   * Adds a plain, non-linked field to the unit pane, read from the unit values.
   */
  private void addRight(MetafieldId inField) {    
    _view.addFieldToPane(2, mapField(inField), _gdsUnitValues, true);
  }

  private void addUnit(final MetafieldId inIdField, final MetafieldId inGkeyField) {
    // The key comes from the UFV_GKEY unit field; the link passes it to the unit facility visit
    // inspection command under the entity name UnitFacilityVisit.
    final Serializable gkey = (Serializable) getFieldValue(inGkeyField);
    if (gkey == null) {
      addRight(inIdField);
    }
    else {
      ULCLinkLabel linkLabel = _view.addLinkedFieldToPane(2, mapField(inIdField), _gdsUnitValues, true);
      linkLabel.addActionListener(new AbstractCarinaActionListener() {
        public void safeActionPerformed(ActionEvent e) {
          IUiEntityCommandRegistry commandRegistry = ControllerHelper.getUiEntityCommandRegistry();
          IUiEntityCommand command = commandRegistry.get(ArgoUserActions.INV_INSPECT_UFV);
          command.execute("UnitFacilityVisit", new Serializable[]{gkey});
        }
      });
    }
  }

  @Nullable
  private Object getFieldValue(final MetafieldId inFieldId) {
    // Reads only from the unit values, through the qualified field; a field that is unmapped, or
    // whose qualification failed, yields null.
    MetafieldId qualifiedFieldId = (MetafieldId) _fieldMap.get(inFieldId);
    if (qualifiedFieldId == null) {
      return null;
    } else {
      return _gdsUnitValues.getFieldValue(qualifiedFieldId);
    }
  }

  protected String getTitle() {
    // The document id from the document values is inserted as the translation argument, so _values
    // must already be loaded.
    return ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_DOCUMENT_INSPECTOR_SPECIFIC_TITLE,
                                     new Object[]{_values.getFieldValue(InventoryField.GDSDOC_ID)});
  }

  protected void createSubPanels() {
    // empty
  }

  protected void createActionsMenuItems() {
    // empty
  }

  protected void obtainFreshValues() {
      // Chain of lookups: the document's key field, then its values and its declaration reference,
      // then the declaration values, then declaration to goods, goods to unit, and finally the
      // unit's values. Each step uses the key from the previous one, so a null result is passed on
      // as a null key.
      Object docsKey = ViewHelper.getEntityFieldValue("GoodsDocuments", _gdsDocsGkey, InventoryField.GDSDOC_GKEY);
      _values = ViewHelper.getEntityFieldValues("GoodsDocuments", (Serializable) docsKey, _goodsDocumentsFields, false);
      _gdsDecValues = ViewHelper.getEntityFieldValue
              ("GoodsDocuments", _gdsDocsGkey, InventoryField.GDSDOC_GOODS_DECLARATION);
      // _gdsDecValues is the declaration key read from the document, and it is used for both
      // declaration lookups.
      _gDclvalues = ViewHelper.getEntityFieldValues("GoodsDeclaration", (Serializable) _gdsDecValues, _goodsDeclarationFields, false);

      Object declarationGoodsGkey = ViewHelper.getEntityFieldValue("GoodsDeclaration",
              (Serializable) _gdsDecValues, InventoryField.GDSDECL_GOODS);
      Object unitGkey = ViewHelper.getEntityFieldValue("GoodsBase", (Serializable) declarationGoodsGkey, InventoryField.GDS_UNIT);
      ViewHelper.getEntityFieldValue("Unit", (Serializable) unitGkey, InventoryField.UNIT_ACTIVE_UFV);
      _gdsUnitValues = ViewHelper.getEntityFieldValues("Unit", (Serializable) unitGkey, _goodsUnitFields, false);

  }
  private MetafieldId mapField(MetafieldId inField) {
      // Returns null for a field never registered in defineFields, or for a unit field whose
      // qualification failed.
      return (MetafieldId)_fieldMap.get(inField);
  }

    protected void defineFields() {
        // New lists and a new map are created on every call, so repeated calls do not add fields
        // twice.
        _goodsDocumentsFields = new MetafieldIdList();
        _goodsDeclarationFields = new MetafieldIdList();
        _goodsUnitFields = new MetafieldIdList();
        _fieldMap = new HashMap<MetafieldId, MetafieldId>();

        // Document and declaration fields are read as named, while unit fields are qualified
        // relative to Unit. Registering a field twice would list it twice, while the map keeps one
        // entry.
        resolveAndAddField(InventoryField.GDSDOC_ID);
        resolveAndAddField(InventoryField.GDSDOC_CATEGORY);

        resolveAndAddField(InventoryField.GDSDOC_DESC1);
        resolveAndAddField(InventoryField.GDSDOC_DESC2);
        resolveAndAddField(InventoryField.GDSDOC_TYPE);
        resolveAndAddField(InventoryField.GDSDOC_VALIDATION_DATE);
        resolveAndAddField(InventoryField.GDSDOC_VALIDATION_OFFICE);
        resolveAndAddField(InventoryField.GDSDOC_STAMPCODE);
        resolveAndAddField(InventoryField.GDSDOC_REMARKS);
        resolveAndAddField(InventoryField.GDSDOC_NUMBER_OF_DOCUMENTS);

        resolveAndAddGoodsField(InventoryField.GDSDECL_DESCRIPTION);
        resolveAndAddGoodsField(InventoryField.GDSDECL_QUANTITY_TYPE);
        resolveAndAddGoodsField(InventoryField.GDSDECL_SEQ);

        resolveAndAddUnitField(InventoryField.UNIT_ID);
        resolveAndAddUnitField(ArgoRefField.EQTYP_ID);
        resolveAndAddUnitField(InventoryField.UFV_GKEY);
        resolveAndAddUnitField(InventoryField.UNIT_CATEGORY);
        resolveAndAddUnitField(InventoryField.UNIT_FREIGHT_KIND);
        resolveAndAddUnitField(InventoryField.GDS_GKEY);
        resolveAndAddUnitField(UnitField.UNIT_LINE_OPERATOR_ID);
        resolveAndAddUnitField(UnitField.UNIT_POD_ID);
        resolveAndAddUnitField(UnitField.UNIT_DECLARED_IB_ID);
        resolveAndAddUnitField(UnitField.UNIT_DECLARED_IB_CARRIER_MODE);
        resolveAndAddUnitField(UnitField.UNIT_DECLARED_IB_CV);
        resolveAndAddUnitField(UnitField.UNIT_DECLARED_IB_CVD);

        resolveAndAddUnitField(UnitField.UFV_ACTUAL_IB_ID);
        resolveAndAddUnitField(UnitField.UFV_ACTUAL_IB_CVD);


    }
    private void resolveAndAddField(final MetafieldId inField) {
        // Document fields map to themselves and are loaded from GoodsDocuments.
        _goodsDocumentsFields.add(inField);
        _fieldMap.put(inField, inField);

    }
    private void resolveAndAddGoodsField(final MetafieldId inField) {
        // Declaration fields map to themselves and are loaded from GoodsDeclaration.
        _goodsDeclarationFields.add(inField);
        _fieldMap.put(inField, inField);

    }
    // Unit fields are qualified relative to the Unit entity; the map keeps the unqualified field as key.
    private void resolveAndAddUnitField(final MetafieldId inField) {
        MetafieldId qualifiedField = UnitField.getQualifiedField(inField, "Unit");
        // A field with no Unit-qualified form is not requested. Its key still maps to null, so
        // lookups return null instead of using the unqualified field.
        if (qualifiedField != null) {
            _goodsUnitFields.add(qualifiedField);
        }
        _fieldMap.put(inField, qualifiedField);
    }

}
