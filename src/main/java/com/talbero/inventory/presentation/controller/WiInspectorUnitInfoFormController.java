/*
 * Drives the unit section of a work-instruction inspector form, which shows either the unit's
 * facility visit or, when the instruction has none, its to-be-determined unit. initForm takes the
 * instruction gkey from the "source" attribute and asks whether it has a unit facility visit. It
 * prefetches either that visit's fields or the TBD unit's carrier fields, and the other value
 * object is left empty. The _isTbdUnit flag set there then decides which fields includeField
 * hides, how configureField and configure set up carrier links, and whether fetchCurrentValues
 * adds the unit gkey and picture id.
 */
package com.talbero.inventory.presentation.controller;

import com.google.common.collect.ImmutableMap;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.inspector.IUnitInspectorFormTransitInfoHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class WiInspectorUnitInfoFormController extends FormController implements IUnitInspectorFormTransitInfoHelper {

  /**
   * Unit facility visit gkey from the prefetch; null exactly when _isTbdUnit is true.
   */
  private Serializable _ufvGkey;
  /**
   * Prefetched visit values; an empty ValueObject in the TBD case.
   */
  private ValueObject _ufvValues;
  /**
   * Prefetched TBD unit carrier values; an empty ValueObject when a real visit exists.
   */
  private ValueObject _tbdUnitValues;
  private boolean _isTbdUnit;

  @Override
  public boolean initForm() {
    // Runs before super.initForm() so the flag and both value objects are in place before base
    // initialisation starts.
    _ufvGkey = prefetchUfvOrTbdUnitValues();
    return super.initForm();
  }

  private Serializable prefetchUfvOrTbdUnitValues() {
    // Assumes "source" holds a non-empty List whose first element is the work instruction gkey.
    final Serializable wiGkey = (Serializable) ((List) getAttribute("source")).get(0);

    Serializable ufvGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("WorkInstruction", wiGkey, MovesCompoundField.WI_UYV_UFV);
    // A null visit gkey is what marks the instruction as using a TBD unit.
    if (ufvGkey != null) {
      _isTbdUnit = false;
      _ufvValues = FrameworkPresentationUtils.getEntityFieldValues("UnitFacilityVisit", ufvGkey, UFV_QUERY_FIELDS, false);
      // Empty placeholder, so getFromTbduPreFetchedValues still has an object to read from.
      _tbdUnitValues = new ValueObject("TbdUnit");
    } else {
      _isTbdUnit = true;
      final Serializable tbduGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("WorkInstruction", wiGkey, MovesCompoundField.WI_TBD_UNIT);
      _tbdUnitValues = FrameworkPresentationUtils.getEntityFieldValues("TbdUnit", tbduGkey, TBDU_QUERY_FIELDS, false);
      // Empty placeholder, so getFromPreFetchedValues still has an object to read from.
      _ufvValues = new ValueObject("UnitFacilityVisit");
    }

    // Returns null in the TBD branch, which leaves _ufvGkey null.
    return ufvGkey;
  }

  /**
   * Gets the unit gkey and the equip type picture id and sets them into the fetched value object.
   */
  @Override
  public ValueHolder fetchCurrentValues(final Serializable inEntityGkey) throws BizViolation {
    // TBD units return the base values unchanged, with no unit gkey or picture fields added.
    ValueObject vao = (ValueObject) super.fetchCurrentValues(inEntityGkey);

    // no unit inspector image for TBD Units
    if (_isTbdUnit) {
      return vao;
    }

    // Default picture id, kept when the visit's equipment type has no picture id.
    Long pictId = 2000L;
    Serializable unitGkey = null;
    if (_ufvGkey != null) {
      // Queries the visit again at fetch time rather than reading the prefetched _ufvValues.
      MetafieldIdList metafieldIds = new MetafieldIdList(UnitField.UFV_UNIT_GKEY,UnitField.UFV_UNIT_EQS_EQTYP_PICT_ID);
      ValueObject pictVao = FrameworkPresentationUtils.getEntityFieldValues("UnitFacilityVisit", _ufvGkey, metafieldIds, false);
      unitGkey = (Serializable) pictVao.getFieldValue(UnitField.UFV_UNIT_GKEY);
      if (pictVao.getFieldValue(UnitField.UFV_UNIT_EQS_EQTYP_PICT_ID) != null) {
        pictId = (Long) pictVao.getFieldValue(UnitField.UFV_UNIT_EQS_EQTYP_PICT_ID);
      }
    }

    // Both fields are written even when unitGkey is null, overriding whatever the base fetch put
    // there.
    vao.setFieldValue(UnitField.UFV_UNIT_GKEY, unitGkey);
    vao.setFieldValue(UnitField.UFV_UNIT_EQS_EQTYP_PICT_ID, pictId);

    return vao;
  }

  @Override
  protected void configure() {
    super.configure();
    // Real units get the unit id link and the carrier-visit widget handling, both keyed by
    // _ufvGkey.
    if (!_isTbdUnit) {
      setUnitIdWidgetLink();
      setCvWidgetsVisibilityAndLinks(_ufvGkey, this);
    } else {
      // TBD units handle the inbound and then the outbound carrier widget. A link is only
      // considered when the widget exists and a carrier visit details gkey was prefetched.
      ICarinaWidget cvIdFieldWidget = getFormWidget(MovesCompoundField.WI_TBD_UNIT_IB_CV);
      if (cvIdFieldWidget != null) {
        Serializable tbduIbCvdGkey = (Serializable) getFromTbduPreFetchedValues(TBD_UNIT_IB_CVD);
        if (tbduIbCvdGkey != null) {
          // The prefetched carrier mode of the same carrier visit is passed along with its gkey.
          LocTypeEnum inMode = (LocTypeEnum) getFromTbduPreFetchedValues(TBD_UNIT_IB_CARRIER_MODE);
          addCvIdLinkIfNeeded(cvIdFieldWidget, tbduIbCvdGkey, inMode);
        }
      }
      cvIdFieldWidget = getFormWidget(MovesCompoundField.WI_TBD_UNIT_OB_CV);
      if (cvIdFieldWidget != null) {
        Serializable tbduObCvdGkey = (Serializable) getFromTbduPreFetchedValues(TBD_UNIT_OB_CVD);
        if (tbduObCvdGkey != null) {
          LocTypeEnum inMode = (LocTypeEnum) getFromTbduPreFetchedValues(TBD_UNIT_OB_CARRIER_MODE);
          addCvIdLinkIfNeeded(cvIdFieldWidget, tbduObCvdGkey, inMode);
        }
      }
    }
  }

  /**
   * Adds a click handler to the unit id widget only when its field usage sets
   * "appearAsALinkInInspectorView". A missing attribute counts as false.
   */
  private void setUnitIdWidgetLink() {
    ICarinaWidget unitIdWidget = getFormWidget(MovesCompoundField.WI_UYV_UFV_UNIT_ID);
    if (unitIdWidget != null) {
      Object linkLabelAttribute = unitIdWidget.getFieldUsage().getAttribute("appearAsALinkInInspectorView");
      boolean isLink = AttributeUtils.getAttributeAsBooleanOrDefault(linkLabelAttribute, false);
      if (isLink) {
        unitIdWidget.addEventListener(new AbstractCarinaEventListener() {
          protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
            // The check runs at click time, and a click with no visit gkey does nothing.
            if (_ufvGkey != null) {
              // Opens the unit inspector for this visit in a non-modal dialog.
              VariformUiCommand command = new VariformUiCommand("INSPECTOR_UNIT");
              command.setAttribute("destination", DestinationEnum.DIALOG);
              command.setAttribute("modalDialog", false);
              command.execute("UnitFacilityVisit", new Serializable[]{_ufvGkey});
            }
          }
        });
      }
    }
  }

  @SuppressWarnings("SimplifiableIfStatement")
  @Override
  protected boolean includeField(final FieldUsage inFieldUsage) {
    final MetafieldId metafieldId = inFieldUsage.getMetafieldId();
    // Hides the fields of the other unit kind: TBD units lose the visit-based unit fields, and
    // real units lose the TBD unit fields. All other fields go to the base rule.
    if (_isTbdUnit) {
      if (InventoryBizMetafield.UNIT_INSPECTOR_CONTAINER_IMAGE.equals(metafieldId) ||
        MovesCompoundField.WI_UYV_UFV_UNIT_ID.equals(metafieldId) ||
        MovesCompoundField.WI_UYV_UFV_UNIT_EQTYPE_ID.equals(metafieldId) ||
        MovesCompoundField.WI_UYV_UFV_UNIT_CATEGORY.equals(metafieldId) ||
        MovesCompoundField.WI_UYV_UFV_UNIT_GOODS_AND_CTR_WT_KG.equals(metafieldId) ||
        InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL.equals(metafieldId) ||
        InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED.equals(metafieldId))
        return false;
    } else {
      if (MovesCompoundField.WI_TBD_UNIT_EQUIP_TYPE_ID.equals(metafieldId) ||
        MovesCompoundField.WI_TBD_UNIT_CATEGORY.equals(metafieldId) ||
        MovesCompoundField.WI_TBD_UNIT_FREIGHT_KIND.equals(metafieldId) ||
        MovesCompoundField.WI_TBD_UNIT_GOODS_CTR_WT_KG.equals(metafieldId) ||
        MovesCompoundField.WI_TBD_UNIT_IB_CV.equals(metafieldId) ||
        MovesCompoundField.WI_TBD_UNIT_OB_CV.equals(metafieldId))
        return false;
    }
    return super.includeField(inFieldUsage);
  }

  @Override
  protected FieldUsage configureField(final FieldUsage inFieldUsage) {
    // Real units let the helper adjust link attributes on carrier id fields.
    if (!_isTbdUnit) {
      updatLinkAttributeIfCvIdField(inFieldUsage);
    } else {
      MetafieldId metafieldId = inFieldUsage.getMetafieldId();
      if (MovesCompoundField.WI_TBD_UNIT_IB_CV.equals(metafieldId) ||
        MovesCompoundField.WI_TBD_UNIT_OB_CV.equals(metafieldId)) {
        // Maps the TBD inbound or outbound carrier field to its carrier visit details id, so the
        // prefetched gkey can be looked up.
        MetafieldId cvdField = TBD_UNIT_CV_FIELDS.get(metafieldId);
        Object cvdGkey = getFromTbduPreFetchedValues(cvdField);
        if (cvdGkey == null) {
          // set fieldusage as link false if it is null. set it for only if tbd units cv info, becos it comes from pre-fetch not from dynamic query.
          inFieldUsage.setAttribute("appearAsALinkInInspectorView", false);
        }
      }
    }
    return super.configureField(inFieldUsage);
  }

  @Nullable
  @Override
  public Object getFromPreFetchedValues(final MetafieldId inMetafieldId) {
    // Reads only the visit prefetch; in the TBD case this reads the empty placeholder.
    return _ufvValues.getFieldValue(inMetafieldId);
  }

  @Nullable
  private Object getFromTbduPreFetchedValues(final MetafieldId inMetafieldId) {
    // Reads only the TBD unit prefetch; for real units this reads the empty placeholder.
    return _tbdUnitValues.getFieldValue(inMetafieldId);
  }

  /**
   * Compound ids that reach from the TBD unit's inbound or outbound carrier visit to its details
   * gkey or carrier mode.
   */
  public static final MetafieldId TBD_UNIT_IB_CVD = MetafieldIdFactory.getCompoundMetafieldId(UnitField.TBDU_IB_CV, ArgoField.CV_CVD);
  public static final MetafieldId TBD_UNIT_IB_CARRIER_MODE = MetafieldIdFactory.getCompoundMetafieldId(UnitField.TBDU_IB_CV, ArgoField.CV_CARRIER_MODE);
  public static final MetafieldId TBD_UNIT_OB_CVD = MetafieldIdFactory.getCompoundMetafieldId(UnitField.TBDU_OB_CV, ArgoField.CV_CVD);
  public static final MetafieldId TBD_UNIT_OB_CARRIER_MODE = MetafieldIdFactory.getCompoundMetafieldId(UnitField.TBDU_OB_CV, ArgoField.CV_CARRIER_MODE);

  /**
   * Lets configureField find the details id for either TBD carrier field.
   */
  private static final Map<MetafieldId, MetafieldId> TBD_UNIT_CV_FIELDS =
    new ImmutableMap.Builder<MetafieldId, MetafieldId>().put(MovesCompoundField.WI_TBD_UNIT_IB_CV, TBD_UNIT_IB_CVD).put(MovesCompoundField.WI_TBD_UNIT_OB_CV, TBD_UNIT_OB_CVD).build();


  /**
   * The four fields prefetched for a TBD unit in initForm, and later read by configure and
   * configureField.
   */
  private static final MetafieldIdList TBDU_QUERY_FIELDS = new MetafieldIdList(
    TBD_UNIT_IB_CVD,
    TBD_UNIT_IB_CARRIER_MODE,
    TBD_UNIT_OB_CVD,
    TBD_UNIT_OB_CARRIER_MODE
  );
}
