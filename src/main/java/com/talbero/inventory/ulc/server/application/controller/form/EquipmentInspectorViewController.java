/*
 * Shows an inspector for a single equipment state, which can be opened from either that state or a
 * unit that refers to it. The constructor resolves the keys. defineFields names the fields that
 * obtainFreshValues loads into a shared ValueObject. fillPanes then lays those values out in a
 * type pane, a status pane and a dimensions pane, with a picture of the equipment. Sub-panels and
 * action menu entries are added according to the user's privileges, and getCompositeIcon layers
 * PNG icons into one image.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.view.IconFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.ulc.server.application.controller.InventoryUiEntityCommandProvider;
import com.talbero.inventory.ulc.server.application.view.component.AllUsesInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.DamagesInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.EquipmentFlagsInspectorPanel;
import com.talbero.security.authorization.IDecisionManager;
import com.talbero.security.authorization.securable.ISecurableObject;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.util.ULCIcon;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EquipmentInspectorViewController extends AbstractArgoInspectorViewController {

	/**
	 * Fields requested from the EquipmentState entity on each refresh; any field read through
	 * getFieldValue is only present if it was loaded here.
	 */
	private MetafieldIdList _eqsFields;

	/**
	 * Values of the current refresh, replaced on each obtainFreshValues call and read by every
	 * pane-filling and lookup method.
	 */
	private ValueObject _values;

	/**
	 * Key of the equipment state shown; the constructor guarantees it is non-null.
	 */
	private Serializable _eqsGkey;

	/**
	 * Unit key: either taken as given or read from the equipment state, so it can be null, in
	 * which case no damages panel is added.
	 */
	private Serializable _ueGkey;

	/**
	 * Equipment key, set only by obtainFreshValues from EQS_EQ_GKEY.
	 */
	private Serializable _eqGkey;

	/**
	 * Accepts an EquipmentState or a Unit key and derives the other key from it; any other entity
	 * name leaves the state key null and so fails below.
	 */
	public EquipmentInspectorViewController(String inEntityName, Serializable inGkey) {
    super();
    
    if ("EquipmentState".equals(inEntityName)) {
      _eqsGkey = inGkey;
      _ueGkey = (Serializable) ViewHelper.getEntityFieldValue("EquipmentState", inGkey, InventoryBizMetafield.EQS_UNIT_EQUIPMENT_TABLE_KEY);
    } else if ("Unit".equals(inEntityName)){
      _eqsGkey = (Serializable) ViewHelper.getEntityFieldValue("Unit", inGkey, InventoryField.UE_EQUIPMENT_STATE);
      _ueGkey = inGkey;
    } 
    
    // Also reached when a Unit has no equipment state, so the inspector is never built without a
    // state key.
    if (_eqsGkey == null) {
      throw BizFailure.create("Could not resolve EquipmentState from provided entity");
    }
       
    _view = new ArgoInspectorView("INV039");
   }

	@Override
	protected String getTitle() {
		// The title embeds the full equipment id, so values must already be loaded when it is
		// built.
		return ViewHelper.getTranslation(InventoryPropertyKeys.EQUIPMENT_INSPECTOR_SPECIFIC_TITLE,
				new Object[]{getFieldValue(UnitField.EQS_EQ_ID_FULL)});
	}

  @Override
  protected void configureInspectorView() {
    super.configureInspectorView();
    // String.valueOf turns a missing id into the text "null" rather than failing.
    setClipboardCopyString(String.valueOf(getFieldValue(UnitField.EQS_EQ_ID_FULL)));
  }

  @Override
	protected void defineFields() {
		// The blank-line groups mirror the panes: identity and status data, measured dimensions
		// and weights, stowage rules, then equipment attributes.
		_eqsFields = new MetafieldIdList();
		_eqsFields.add(UnitField.EQS_EQ_ID_FULL);
		_eqsFields.add(UnitField.EQS_EQ_ID_NO_CHECK_DIGIT);
		_eqsFields.add(UnitField.EQS_EQ_CLASS);
		_eqsFields.add(UnitField.EQS_EQ_GKEY);
		_eqsFields.add(UnitField.EQS_EQ_EQTYPE_ID);
		_eqsFields.add(UnitField.EQS_EQ_ISO_GROUP);
		_eqsFields.add(UnitField.EQS_EQ_NOMINAL_LENGTH);
		_eqsFields.add(UnitField.EQS_EQ_EQTYPE_HEIGHT);
		_eqsFields.add(UnitField.EQS_EQ_EQTYPE_ISO_GROUP);
		_eqsFields.add(UnitField.EQS_EQ_EQTYPE_PICT_ID);
		_eqsFields.add(UnitField.EQS_GRADE_I_D);
		_eqsFields.add(UnitField.EQS_EQ_OPERATOR_ID);
		_eqsFields.add(UnitField.EQS_EQ_PREVIOUS_OPERATOR_ID);
		_eqsFields.add(UnitField.EQS_EQ_OWNER_ID);
		_eqsFields.add(UnitField.EQS_EQ_USE_MODE);
		_eqsFields.add(InventoryBizMetafield.EQS_DAMAGE_SEVERITY);
		_eqsFields.add(UnitField.EQS_LAST_POS_NAME);
		_eqsFields.add(UnitField.EQS_TIME_LAST_MOVE);
		_eqsFields.add(UnitField.EQS_OFFHIRE_LOCATION);
		_eqsFields.add(UnitField.EQS_EQ_LEASE_EXPIRATION);
		_eqsFields.add(UnitField.EQS_EQ_DATA_SOURCE);
		
		_eqsFields.add(UnitField.EQS_EQ_LENGTH_MM);
		_eqsFields.add(UnitField.EQS_EQ_HEIGHT_MM);
		_eqsFields.add(UnitField.EQS_EQ_WIDTH_MM);
		_eqsFields.add(UnitField.EQS_EQ_TARE_WEIGHT_KG);
		_eqsFields.add(UnitField.EQS_EQ_SAFE_WEIGHT_KG);
		_eqsFields.add(UnitField.EQS_EQ_BUILD_DATE);

		
		_eqsFields.add(UnitField.EQS_EQ_NO_STOW_ON_TOP_IF_EMPTY);
		_eqsFields.add(UnitField.EQS_EQ_NO_STOW_ON_TOP_IF_LADEN);
		_eqsFields.add(UnitField.EQS_EQ_MUST_STOW_BELOW_DECK);
		_eqsFields.add(UnitField.EQS_EQ_MUST_STOW_ABOVE_DECK);
		
		_eqsFields.add(UnitField.EQS_EQ_IS_P_O_S);
		_eqsFields.add(UnitField.EQS_EQ_IS_INSULATED);
		_eqsFields.add(UnitField.EQS_EQ_MATERIAL);
		_eqsFields.add(UnitField.EQS_EQ_TRANSPONDER_TYPE);
		_eqsFields.add(UnitField.EQS_EQ_TRANSPONDER_ID);
		_eqsFields.add(UnitField.EQS_EQ_TIME_TRANSPONDER_INSTALL);
		_eqsFields.add(UnitField.EQS_EQ_USES_ACCESSORIES);
		_eqsFields.add(UnitField.EQS_EQ_IS_TEMPERATURE_CONTROLLED);				
		_eqsFields.add(UnitField.EQS_EQ_OOG_OK);
		_eqsFields.add(UnitField.EQS_EQ_IS_UNSEALABLE);
		_eqsFields.add(UnitField.EQS_EQ_HAS_WHEELS);
		_eqsFields.add(UnitField.EQS_EQ_IS_OPEN);
		_eqsFields.add(UnitField.EQS_EQ_STRENGTH_CODE);
	}

	@Override
	protected void fillPanes() {
		// Clearing first keeps a repeated fill after a refresh from stacking duplicate rows; panes
		// 0, 1 and 2 are then filled independently.
		_view.clearPanes();

		fillPaneType();
		fillPaneDimensions();
		fillPaneStatus();
	}

	private void fillPaneDimensions() {
		// Pane 2 groups nominal size, measured size in millimetres, then weights and strength,
		// separated by gaps.
		_view.setPaneTitle(2, InventoryPropertyKeys.EQ_INSPECTOR_DIMENSIONS);
		
		addRight(UnitField.EQS_EQ_NOMINAL_LENGTH);
		addRight(UnitField.EQS_EQ_EQTYPE_HEIGHT);
		_view.addGap(2);
		addRight(UnitField.EQS_EQ_LENGTH_MM);
		addRight(UnitField.EQS_EQ_HEIGHT_MM);
		addRight(UnitField.EQS_EQ_WIDTH_MM);		
		_view.addGap(2);
		addRight(UnitField.EQS_EQ_TARE_WEIGHT_KG);
		addRight(UnitField.EQS_EQ_SAFE_WEIGHT_KG);		
		addRight(UnitField.EQS_EQ_STRENGTH_CODE);		
	
		_view.addFillerRow(2);
	}

	private void fillPaneStatus() {
		
		_view.setPaneTitle(1, InventoryPropertyKeys.EQ_INSPECTOR_STATUS);
		
		addCenter(UnitField.EQS_EQ_OWNER_ID);
		addCenter(UnitField.EQS_EQ_OPERATOR_ID);
		addCenter(UnitField.EQS_EQ_USE_MODE);
		_view.addGap(1);

		// A missing severity or NONE hides the damage row, so the row appears only for equipment
		// that actually has damage recorded.
		EqDamageSeverityEnum damageState = (EqDamageSeverityEnum) getFieldValue(InventoryBizMetafield.EQS_DAMAGE_SEVERITY);

		if (damageState != null && !EqDamageSeverityEnum.NONE.equals(damageState)) {
			addCenter(InventoryBizMetafield.EQS_DAMAGE_SEVERITY);
		}

		addCenter(UnitField.EQS_GRADE_I_D);		
		addCenter(UnitField.EQS_OFFHIRE_LOCATION);		
		addCenter(UnitField.EQS_LAST_POS_NAME);
		addCenter(UnitField.EQS_TIME_LAST_MOVE);		
		_view.addFillerRow(1);	
	}

	private void fillPaneType() {
		_view.setPaneTitle(0, InventoryPropertyKeys.EQ_INSPECTOR_TYPE);
		
		// Type id and ISO group are formatted for display; with type "T1" and group "G" the text
		// reads "T1: G", and with no group it reads just "T1".
		String typeId = ViewHelper.getFieldValueAsString(UnitField.EQS_EQ_EQTYPE_ID, getFieldValue(UnitField.EQS_EQ_EQTYPE_ID));
		String valueString = ViewHelper.getFieldValueAsString(UnitField.EQS_EQ_EQTYPE_ISO_GROUP, getFieldValue(UnitField.EQS_EQ_EQTYPE_ISO_GROUP));

		String iconTitle = valueString==null ? typeId : typeId + ": " + valueString;
		_view.addTextBlock(0, iconTitle);

		// Without a picture id neither an icon nor the filler row is added to pane 0.
		Long pictId = (Long) getFieldValue(UnitField.EQS_EQ_EQTYPE_PICT_ID);

		if (pictId != null) {

      ULCIcon equipmentImage;
			if (isChassis()) {
				equipmentImage = getChassisIcon(pictId);
			} else {
				equipmentImage = getContainerIcon(pictId);				
			}
      
      // Major damage overlays the damage picture on the equipment picture; a null alignment draws
      // both at 128 by 128 on the same spot, so the damage icon lies on top.
      if(getFieldValue(InventoryBizMetafield.EQS_DAMAGE_SEVERITY) != null && EqDamageSeverityEnum.MAJOR.equals(getFieldValue(InventoryBizMetafield.EQS_DAMAGE_SEVERITY))){
        List<ULCIcon> icons = new ArrayList<ULCIcon>();
        icons.add(equipmentImage);
        icons.add(getDamagedIcon());
        equipmentImage = getCompositeIcon(icons, 128, 128, null);
      }

			ULCLabel icon = new ULCLabel(equipmentImage);
			_view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, icon);
			_view.addFillerRow(0);			
		}
	}

  private ULCIcon getDamagedIcon() {
    // Resolves to /images/equipment/eq_damages.png and falls back to the container picture with id
    // 2000 when that image is not found.
    StringBuffer basePath = new StringBuffer();
    basePath.append("/images");
    basePath.append("/equipment");
    basePath.append("/eq_");

    ULCIcon icon = getIcon(basePath, "damages");

    return icon == null ? getContainerIcon(2000l) : icon;
  }
  /**
   * Compares against CHASSIS only; every other class, including a missing one, is shown with
   * container pictures.
   */
  private boolean isChassis() {
		EquipClassEnum eqClass = (EquipClassEnum) getFieldValue(UnitField.EQS_EQ_CLASS);

		return EquipClassEnum.CHASSIS.equals(eqClass);
	}

	/**
	 * Returns the id unchanged; callers still treat a null result as "field not available".
	 */
	private MetafieldId mapField(MetafieldId inFieldId) {
		return inFieldId;
	}

	/**
	 * Looks up /images/equipment/chs_<id>.png, then chs_default.png; the result stays null if
	 * neither exists.
	 */
	private ULCIcon getChassisIcon(Long inPictId) {
		StringBuffer basePath = new StringBuffer();
		basePath.append("/images");
		basePath.append("/equipment");
		basePath.append("/chs_");

		ULCIcon chsIcon = getIcon(basePath, inPictId.toString());

		if (chsIcon == null) {
			chsIcon = getIcon(basePath, "default");
		}

		return chsIcon;
	}

	private ULCIcon getIcon(StringBuffer inBasePath, String inPictIdStr) {
		// The StringBuffer is concatenated via its toString, so the path is its contents plus the
		// id and the .png suffix.
		return IconFactory.getIcon(inBasePath + inPictIdStr + ".png");
	}

	/**
	 * Looks up /images/equipment/eq_<id>.png; a null id or a missing image retries with id 2000.
	 */
	private ULCIcon getContainerIcon(Long inPictId) {
		StringBuffer basePath = new StringBuffer();
		basePath.append("/images");
		basePath.append("/equipment");
		basePath.append("/eq_");

		ULCIcon icon = inPictId == null ? null : getIcon(basePath, inPictId.toString());

		return icon == null ? getContainerIcon(new Long(2000)) : icon;
	}

	private void addCenter(MetafieldId inField) {
		// Adds to the middle pane (1) using the values of the latest refresh.
		_view.addFieldToPane(1, mapField(inField), _values, true, false);
	}

	private void addRight(MetafieldId inField) {
		// Adds to the right-hand pane (2) using the values of the latest refresh.
		_view.addFieldToPane(2, mapField(inField), _values, true, false);
	}

  @Override
	protected void createSubPanels() {
		UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();

		if (_ueGkey != null) {
			addSubPanel(new DamagesInspectorPanel(_ueGkey));
		}
		// _eqGkey comes from obtainFreshValues, so this panel only gets a real key when values
		// were loaded before sub-panels are created.
		addSubPanel(new AllUsesInspectorPanel(_eqGkey));

		// The flags panel is shown only to users holding the unit holds and permissions inspection
		// privilege.
		if (ArgoPrivs.INSPECT_UNIT_HOLDSPERMS.isAllowed(uc)) {
			addSubPanel(new EquipmentFlagsInspectorPanel(_eqsGkey, null));
		}		
	}
	

	@Override
	protected void obtainFreshValues() {
		// Reloads all fields in _eqsFields for the state; the two steps below depend on these
		// values being present.
		_values = ViewHelper.getEntityFieldValues("EquipmentState", _eqsGkey, _eqsFields, false);
		// Replaces the POD id value with a readable description before any pane shows it.
		addDescription(UnitField.UNIT_POD_ID, UnitField.UNIT_POD_TERMINAL, UnitField.UNIT_POD_NAME);				
		// Caches the equipment key for the all-uses sub-panel.
		_eqGkey = (Serializable) getFieldValue(UnitField.EQS_EQ_GKEY);
	}
	
	

	/**
	 * Rewrites the id field as "description (id)", taking the first name field and falling back to
	 * the second; for id "ABC" with names null and "Port" the stored value becomes "Port (ABC)". A
	 * null id leaves the value untouched.
	 */
	private void addDescription(MetafieldId inIdField, MetafieldId inName1Field, MetafieldId inName2Field) {
		String value = (String) getFieldValue(inIdField);

		if (value != null) {
			MetafieldId mappedIdField = mapField(inIdField);
			
			if(mappedIdField != null) {
				Object desc = getFieldValue(inName1Field);
				if (desc == null) {
					desc = getFieldValue(inName2Field);
				}
				_values.setFieldValue(mappedIdField, desc + " (" + value + ")");
			}
		}
	}

  @Override
	protected void createActionsMenuItems() {
		// Permissions are decided by the bean registered as roleDecisionManager, not by the
		// privilege checks used for sub-panels.
		IDecisionManager decisionMgr = (IDecisionManager) PortalApplicationContext.getBean("roleDecisionManager");
		
		UserContext userCtxt = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
		// Failing here stops secured actions from being filtered without knowing who the user is.
		if (userCtxt == null) {
			throw BizFailure.createProgrammingFailure("Will not process a secured query without a user context.");
		}

		// Each equipment-state action from the provider is checked separately, so the menu holds
		// only those the user may run.
		List actions = InventoryUiEntityCommandProvider.getEquipmentStateActions();
		Iterator iterator = actions.iterator();

		while (iterator.hasNext()) {
			UserAction userAction = (UserAction) iterator.next();
			addActionIfPermitted(decisionMgr, userCtxt, userAction);
		}

	}

	private void addActionIfPermitted(IDecisionManager inDecisionManager, UserContext inUserContext, UserAction inAction) {

		// Wraps the action as a securable object so the decision manager can evaluate it for this
		// user.
		ISecurableObject securableAction = SecurableActionElement.valueOf(inAction, null);
		boolean isAllowed = inDecisionManager.isAllowed(inUserContext, securableAction, null);

		if (isAllowed) {
			// Permitted actions target the EquipmentState entity and its key, even when the
			// inspector was opened from a unit.
			addToActionsMenu(null, inAction, "EquipmentState", _eqsGkey);
		}
	}

	/**
	 * Reads from _values, so obtainFreshValues must have run first; a field not loaded there
	 * yields whatever the ValueObject returns for unknown fields.
	 */
	private Object getFieldValue(MetafieldId inFieldId) {
		MetafieldId qualifiedFieldId = mapField(inFieldId);

		if (qualifiedFieldId == null) {
			return null;
		}

		return _values.getFieldValue(qualifiedFieldId);
	}

  /**
   * Get composite Icon object.
   *
   * @param inIcons        Name of the java list {@link List} of ULCIIcon object {@link ULCIcon}.
   * @param inIconWidth    The integer icon width.
   * @param inIconHeight   The integer icon height.
   * @param inAlignment    The alignment of the Icon; "leftToRight" places the icons side by side, otherwise they are drawn on top of each other.
   * @return The composite Icon object.
   */
  @Nullable
  public ULCIcon getCompositeIcon(@NotNull List<ULCIcon> inIcons, int inIconWidth, int inIconHeight, @Nullable String inAlignment) {

    // An empty list yields null rather than a blank image.
    if (inIcons.isEmpty()) {
      return null;
    }
    ULCIcon result = null;
    ByteArrayOutputStream outputStream = null;
    try {

      BufferedImage image;
      // Side-by-side layout widens the canvas per icon: three 128-wide icons give a 384 by 128
      // image. Any other alignment keeps a single icon-sized canvas.
      if ("leftToRight".equals(inAlignment)) {
        image = new BufferedImage(inIconWidth * inIcons.size(), inIconHeight, BufferedImage.TYPE_INT_ARGB);
      } else {
        image = new BufferedImage(inIconWidth, inIconHeight, BufferedImage.TYPE_INT_ARGB);
      }
      Graphics2D graphics = image.createGraphics();
      // x and y stay 0 unless laid out side by side, so stacked icons are all drawn at the origin
      // and later icons cover earlier ones.
      int x = 0;
      int y = 0;
      int i = 0;
      for (ULCIcon icon : inIcons) {
        if (icon != null) {
          icon.getIconData();
          if ("leftToRight".equals(inAlignment)) {
            // The index counts null entries too, so a null icon leaves an empty slot: with icons
            // at indexes 0 and 2 the second is drawn at x = 256 for width 128.
            x = inIconWidth * i;
          }
          // Each icon is decoded from its stored bytes and scaled to the requested width and
          // height.
          BufferedImage img = ImageIO.read(new ByteArrayInputStream(icon.getIconData()));
          graphics.drawImage(img, x, y, inIconWidth, inIconHeight, null);
        }
        i++;
      }
      graphics.dispose();
      outputStream = new ByteArrayOutputStream();
      // The merged image is encoded as PNG bytes to build the new icon; an IOException from
      // decoding or encoding is logged and null is returned.
      ImageIO.write(image, "png", outputStream);
      result = new ULCIcon(outputStream.toByteArray());
    } catch (IOException inException) {
      LOGGER.error("There was an exception trying to merge images.", inException);
    }

    return result;
  }

  /**
   * Shared class logger, used for image merge failures.
   */
  private static final Logger LOGGER = Logger.getLogger(EquipmentInspectorViewController.class);
}
