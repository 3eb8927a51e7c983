/*
 * Builds a read-only inspector of a unit's goods documents for one facility visit, with a picture
 * pane (pane 0) and a visit-details pane (pane 1). The constructor first settles which visit to
 * read. defineFields then maps each unqualified field id to its id qualified against the visit
 * entity, and obtainFreshValues loads those ids into one value object. Every later lookup goes
 * through that map and that value object. fillPanes uses them to choose the icon and the
 * transit-state-dependent rows, and createSubPanels needs the unit key that obtainFreshValues
 * sets.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.view.ArgoIcons;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.view.IconFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCLinkLabel;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.ulc.server.application.view.component.UnitGoodsDeclarationInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.UnitGoodsDocumentsInspectorPanel;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Inspector controller whose state lives in the visit key, the loaded values and the field map
 * declared at the bottom of the class.
 */
public class UnitDocumentViewController extends AbstractArgoInspectorViewController
{

	/**
	 * Accepts either a visit key or a unit key and reduces both to a visit key, so that every
	 * later field read can be qualified against the visit entity.
	 */
	public UnitDocumentViewController(String inEntityName, Serializable inGkey)
	{
		if ("UnitFacilityVisit".equals(inEntityName))
		{
			// A visit key needs no lookup and is used as given.
			_ufvGkey = inGkey;
		}
		else if ("Unit".equals(inEntityName))
		{
			// Prefers the unit's active visit.
			_ufvGkey = (Serializable) ViewHelper.getEntityFieldValue("Unit", inGkey, InventoryField.UNIT_ACTIVE_UFV);

			// Without an active visit, the visit is looked up through a business request, and that
			// lookup needs facility scope.
			if (_ufvGkey == null)
			{
				UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();

              // Scope level 3 must be valid for the current user, otherwise the facility-dependent
              // lookup is refused with an explanatory failure.
              if (!uc.getScopeCoordinate().isValidScopeLevel(ScopeCoordinates.SCOPE_LEVEL_3))
              {
                   throw BizFailure.create("The Unit does not have an active facility visit and the user is not logged in to a facility; cannot retrieve facility dependent visit information. Please log in at Facility level to view this information.");
              }
				BizRequest request = new BizRequest(uc);
				request.setParameter(InventoryField.UNIT_GKEY.getFieldId(), inGkey);

				// The server request receives only the unit key, and its return value is taken as
				// the visit key, possibly null.
				BizResponse response = CrudDelegate.executeBizRequest(request, "invGetUfvForFacility");

				_ufvGkey = (Serializable) response.getReturnValue();
			}
		}
		else if ("Unit".equals(inEntityName))
		{
			_ufvGkey = (Serializable) ViewHelper.getEntityFieldValue("Unit", inGkey, UnitField.UE_CURRENT_UFV);
		}
		else
		{
			// Any other entity name is rejected.
			throw BizFailure.create("called with inappropriate entity class: " + inEntityName);
		}

		// Every accepted path can still end with no visit key, for example when the server lookup
		// returns null, and that case is rejected here.
		if (_ufvGkey == null)
		{
			throw BizFailure.create("selected Unit had no Active UFV");
		}

		// The view definition is created here so that it exists before any configuration or pane
		// filling runs.
		_view = new ArgoInspectorView("INV109");
	}

	 @Override
     protected void configureInspectorView()
     {

          super.configureInspectorView();
		  // Walks the component tree by fixed positions: the north child of the root border pane,
		  // then the north child of that pane, then the component at index RIGHT (2) of that box
		  // pane, which is removed. A change to the layout under the root breaks these casts and
		  // indices.
		  ULCBorderLayoutPane pane = (ULCBorderLayoutPane) _view.getComponent();
          ULCComponent[] components = pane.getComponents();
		  ULCBorderLayoutPane borderPane = (ULCBorderLayoutPane) components[NORTH];
		  components = borderPane.getComponents();
		  ULCBoxPane boxPane = (ULCBoxPane)components[NORTH];
		  components = boxPane.getComponents();
		  ULCComponent thirdComponent = components[RIGHT];
		  boxPane.remove(thirdComponent);


     }

	protected String getTitle()
	{
		// The title is the translated text with the unit id as its single argument, read through
		// the qualified value map.
		return ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_MANAGE_DOCUMENTS_TITLE,
			new Object[]{getFieldValue(UnitField.UNIT_ID)});
	}

	protected void defineFields()
	{

		// Both collections are rebuilt on each call, so repeated calls do not pile up fields.
		_qualifiedFields = new MetafieldIdList();
		_fieldMap = new HashMap<MetafieldId, MetafieldId>();

		// Picture
		resolveAndAddField(ArgoRefField.EQTYP_ID);
		// Every field that fillPanes, the icon builder or addDescription reads must be registered
		// here; an unregistered field reads as null through getFieldValue.
		resolveAndAddField(ArgoRefField.EQTYP_PICT_ID);
		resolveAndAddField(InventoryField.UNIT_ID);

		resolveAndAddField(InventoryField.UNIT_GOODS_AND_CTR_WT_KG);

		resolveAndAddField(InventoryField.UNIT_CATEGORY);
		resolveAndAddField(InventoryField.UNIT_FREIGHT_KIND);
		resolveAndAddField(InventoryBizMetafield.UNIT_HAS_PAYLOAD_EQUIPMENT);
		resolveAndAddField(InventoryField.UNIT_GKEY);
		resolveAndAddField(InventoryField.UE_GKEY);
		resolveAndAddField(UnitField.UE_EQ_CLASS);
		resolveAndAddField(InventoryField.EQS_GKEY);

		// Visit Details
		resolveAndAddField(UnitField.UNIT_LINE_OPERATOR_ID);
		resolveAndAddField(UnitField.UNIT_LINE_OPERATOR_NAME);

		resolveAndAddField(UnitField.UNIT_DECLARED_IB_CARRIER_MODE);
		resolveAndAddField(UnitField.UNIT_DECLARED_IB_ID);
		resolveAndAddField(UnitField.UNIT_DECLARED_IB_CVD);

		resolveAndAddField(UnitField.UFV_ACTUAL_IB_CARRIER_MODE);
		resolveAndAddField(UnitField.UFV_ACTUAL_IB_ID);
		resolveAndAddField(UnitField.UFV_ACTUAL_IB_CVD);

		resolveAndAddField(UnitField.UFV_TIME_IN);
		resolveAndAddField(UnitField.UFV_TIME_COMPLETE);

		resolveAndAddField(UnitField.UNIT_PRIMARY_EQ_DAMAGE_SEVERITY);

		// Status pane
		resolveAndAddField(UnitField.UFV_TRANSIT_STATE);
		resolveAndAddField(InventoryField.UFV_TIME_OF_LAST_MOVE);
		resolveAndAddField(InventoryBizMetafield.UFV_COMPLEX_POSITION);
		resolveAndAddField(UnitField.UFV_POS_ORIENTATION);
		resolveAndAddField(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
		resolveAndAddField(UnitField.UNIT_DECLARED_IB_ETA);
		resolveAndAddField(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
		resolveAndAddField(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED);
		resolveAndAddField(UnitField.UFV_INTENDED_OB_CVD);
		resolveAndAddField(UnitField.UFV_INTENDED_OB_ETD);
		resolveAndAddField(InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL);
		resolveAndAddField(UnitField.UFV_ACTUAL_OB_CARRIER_MODE);
		resolveAndAddField(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL);
		resolveAndAddField(UnitField.UFV_ACTUAL_OB_CVD);
		resolveAndAddField(UnitField.UFV_TIME_OF_LOADING);
		resolveAndAddField(UnitField.UFV_TIME_OUT);

		// Carriage
		resolveAndAddField(UnitField.UNIT_CARRIAGE_UE_EQ_GKEY);
		resolveAndAddField(UnitField.UNIT_CARRIAGE_UE_EQ_ID);
		resolveAndAddField(UnitField.UNIT_CARRIAGE_UE_GKEY);

		// Out of gauge
		resolveAndAddField(UnitField.UNIT_OOG_TOP_CM);
		resolveAndAddField(UnitField.UNIT_OOG_LEFT_CM);
		resolveAndAddField(UnitField.UNIT_OOG_RIGHT_CM);
		resolveAndAddField(UnitField.UNIT_OOG_FRONT_CM);
		resolveAndAddField(UnitField.UNIT_OOG_BACK_CM);

		// Length and accessories
		resolveAndAddField(UnitField.EQS_EQ_USES_ACCESSORIES);
		resolveAndAddField(UnitField.EQ_BASIC_LENGTH);
	}

	protected void fillPanes()
	{
		// Panes are cleared first so that a refill replaces earlier rows instead of appending to
		// them.
		_view.clearPanes();

		fillCtrIconPane();
		fillStatusPane();
	}

	private void fillStatusPane()
	{
		// pane 1 is the centre pane
		_view.setPaneTitle(1, InventoryPropertyKeys.VISIT_DETAILS);

		// Container Status section of the centre pane.
		addCenter(UnitField.UFV_TRANSIT_STATE);
		addCenter(InventoryField.UFV_TIME_OF_LAST_MOVE);

		addCenter(InventoryBizMetafield.UFV_COMPLEX_POSITION);

		addCenter(UnitField.UFV_POS_ORIENTATION);

		// Unlike addCenter, this row passes one extra false flag to addFieldToPane.
		_view.addFieldToPane(1, mapField(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL), _values, true, false);

		addCenter(InventoryField.UNIT_FREIGHT_KIND);
		addCenter(UnitField.UNIT_LINE_OPERATOR_ID);

		addCenter(InventoryField.UNIT_GOODS_AND_CTR_WT_KG);

		// now add fields for inbound and outbound actual/intended according to state
		Object transitState = getFieldValue(UnitField.UFV_TRANSIT_STATE);

		// Picks the carrier and time rows by transit state. Advised or inbound units show declared
		// inbound and intended outbound data with ETA and ETD. Loaded, departed and retired units
		// show actual legs. Any other state, including a null state, falls to the last branch.
		if (UfvTransitStateEnum.S10_ADVISED.equals(transitState) || UfvTransitStateEnum.S20_INBOUND.equals(transitState))
		{
			// Inbound leg
			addCarrier(UnitField.UNIT_DECLARED_IB_CARRIER_MODE, UnitField.UNIT_DECLARED_IB_ID, UnitField.UNIT_DECLARED_IB_CVD);

			// Outbound leg
			addCarrier(UnitField.UFV_INTENDED_OB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED, UnitField.UFV_INTENDED_OB_CVD);

			// ETA  and ETD Details
			addCenter(UnitField.UNIT_DECLARED_IB_ETA);

			addCenter(UnitField.UFV_INTENDED_OB_ETD);
		}
		else if (UfvTransitStateEnum.S60_LOADED.equals(transitState))
		{
			// Inbound leg
			addCarrier(UnitField.UFV_ACTUAL_IB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, UnitField.UFV_ACTUAL_IB_CVD);
			// Outbound leg
			addCarrier(UnitField.UFV_ACTUAL_OB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL, UnitField.UFV_ACTUAL_OB_CVD);
			// Time In/Out Details
			addCenter(UnitField.UFV_TIME_IN);
			addCenter(UnitField.UFV_TIME_OF_LOADING);

		}
		else if (UfvTransitStateEnum.S70_DEPARTED.equals(transitState))
		{
			// Inbound leg
			addCarrier(UnitField.UFV_ACTUAL_IB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, UnitField.UFV_ACTUAL_IB_CVD);
			// Outbound leg
			addCarrier(UnitField.UFV_ACTUAL_OB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL, UnitField.UFV_ACTUAL_OB_CVD);
			// Time In/Out Details
			addCenter(UnitField.UFV_TIME_IN);
			addCenter(UnitField.UFV_TIME_OUT);
		}
		else if (UfvTransitStateEnum.S99_RETIRED.equals(transitState))
		{
			// Inbound leg
			addCarrier(UnitField.UFV_ACTUAL_IB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, UnitField.UFV_ACTUAL_IB_CVD);
			// Time In/Out Details
			addCenter(UnitField.UFV_TIME_IN);
			addCenter(UnitField.UFV_TIME_COMPLETE);
		}
		else
		{
			// Inbound leg
			addCarrier(UnitField.UFV_ACTUAL_IB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, UnitField.UFV_ACTUAL_IB_CVD);
			// Outbound leg
			addCarrier(UnitField.UFV_INTENDED_OB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED, UnitField.UFV_INTENDED_OB_CVD);
			// Time In/Out Details
			addCenter(UnitField.UFV_TIME_IN);
			addCenter(UnitField.UFV_INTENDED_OB_ETD);
		}

		// A filler row after the last field keeps the rows packed at the top of the pane.
		_view.addFillerRow(1);

	}

	private void addCenter(MetafieldId inField)
	{
		// Every centre row goes through mapField, so a field that did not resolve is passed on as
		// null.
		_view.addFieldToPane(1, mapField(inField), _values, true);
	}

	/**
	 * Only the mode and id fields are shown; the third argument is accepted but not read.
	 */
	private void addCarrier(MetafieldId inModeField, MetafieldId inIdField, MetafieldId inGkeyField)
	{
		addCenter(inModeField);
		addCenter(inIdField);
	}

	private MetafieldId mapField(MetafieldId inField)
	{
		return _fieldMap.get(inField);
	}

	private void fillCtrIconPane()
	{
		// Order decides precedence: break-bulk freight wins over a bundle, a bundle over a
		// chassis, and anything left is drawn as a container.
		if (isBreakBulk())
		{
			drawBreakbulk();
		}
		else if (isBundle())
		{
			drawBundle();
		}
		else if (isChassis())
		{
			drawChassis();
		}
		else
		{
			drawContainer();
		}
	}

	private boolean isBreakBulk()
	{

		FreightKindEnum freightKind = (FreightKindEnum) getFieldValue(UnitField.UNIT_FREIGHT_KIND);
		return FreightKindEnum.BBK.equals(freightKind);
	}

	private boolean isBundle()
	{
		// Boolean.TRUE.equals treats null or any non-Boolean value as not a bundle.
		return Boolean.TRUE.equals(getFieldValue(InventoryBizMetafield.UNIT_HAS_PAYLOAD_EQUIPMENT));
	}

	private boolean isChassis()
	{

		EquipClassEnum eqClass = (EquipClassEnum) getFieldValue(UnitField.UE_EQ_CLASS);
		return EquipClassEnum.CHASSIS.equals(eqClass);
	}

	private void drawContainer()
	{
		// The picture id may be null; it is passed to the icon builder as it is.
		Long pictId = (Long) getFieldValue(ArgoRefField.EQTYP_PICT_ID);
		ULCIcon ctrIcon = getContainerIcon(pictId);
		ULCLabel icon = new ULCLabel(ctrIcon);

		// pane 0 is the icon pane
		_view.setPaneTitle(0, InventoryPropertyKeys.CONTAINER);
		// Each draw method puts its icon in pane 0 with the same column and alignment arguments,
		// so the panes lay out alike.
		_view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, icon);

		addEqLabel();
		// Only the container picture adds the carriage label; the chassis picture omits it.
		addChassisLabel();

		_view.addFieldToPane(0, mapField(ArgoRefField.EQTYP_ID), _values, true);

		_view.addFillerRow(0);
	}

	private void drawBreakbulk()
	{
		// Break-bulk and bundle use fixed icons and ignore the equipment-type picture id.
		ULCIcon ctrIcon = ArgoIcons.CUBES_16x16_NORMAL.getIcon();
		ULCLabel icon = new ULCLabel(ctrIcon);

		_view.setPaneTitle(0, InventoryPropertyKeys.UNIT);
		_view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, icon);

		_view.addFieldToPane(0, mapField(InventoryField.UNIT_ID), _values, true);

		_view.addFillerRow(0);
	}

	private void drawBundle()
	{

		ULCIcon ctrIcon = ArgoIcons.BUNDLE_20_64x64_NORMAL.getIcon();
		ULCLabel icon = new ULCLabel(ctrIcon);

		_view.setPaneTitle(0, InventoryPropertyKeys.BUNDLE);
		_view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, icon);

		_view.addFieldToPane(0, mapField(InventoryField.UNIT_ID), _values, true);

		_view.addFillerRow(0);
	}

	private void drawChassis()
	{
		Long pictId = (Long) getFieldValue(ArgoRefField.EQTYP_PICT_ID);

		// With no picture id, nothing at all is added to pane 0, not even its title or the unit
		// id.
		if (pictId != null)
		{
			ULCIcon chsIcon = getChassisIcon(pictId);

			ULCLabel icon = new ULCLabel(chsIcon);
			_view.setPaneTitle(0, InventoryPropertyKeys.CHASSIS);
			_view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, icon);

			addEqLabel();

			_view.addFieldToPane(0, mapField(ArgoRefField.EQTYP_ID), _values, true);

			_view.addFillerRow(0);
		}
	}

	private ULCIcon getChassisIcon(Long inPictId)
	{
		StringBuffer basePath = new StringBuffer();

		// The path is built from a fixed prefix plus the picture id and ".png"; with id 12 the
		// path ends in "chs_12.png".
		basePath.append("/images");
		basePath.append("/equipment");
		basePath.append("/chs_");

		ULCIcon chsIcon = getIcon(basePath, inPictId.toString());

		// When no icon exists for the id, the "default" image under the same prefix is used
		// instead.
		if (chsIcon == null)
		{
			chsIcon = getIcon(basePath, "default");
		}

		return chsIcon;

	}

	private ULCIcon getIcon(StringBuffer inBasePath, String inPictIdStr)
	{
		// The StringBuffer is turned into a String by concatenation, so the buffer itself is left
		// unchanged for the fallback call.
		return IconFactory.getIcon(inBasePath + inPictIdStr + ".png");
	}

	private void addChassisLabel()
	{
		Serializable chassisGKey = (Serializable) getFieldValue(UnitField.UNIT_CARRIAGE_UE_EQ_GKEY);

		// A chassis link is added only when the unit rides on carriage equipment.
		if (chassisGKey != null)
		{
			String chsId = (String) getFieldValue(UnitField.UNIT_CARRIAGE_UE_EQ_ID);
			ULCLinkLabel chsLabel = _view.addLinkedFieldToPane(0, mapField(UnitField.UNIT_CARRIAGE_UE_EQ_ID), _values, true);

          chsLabel.addActionListener(new AbstractCarinaActionListener() {
               public void safeActionPerformed(ActionEvent inEvent) {
                    IUiEntityCommandRegistry commandRegistry = ControllerHelper.getUiEntityCommandRegistry();
                    IUiEntityCommand command = commandRegistry.get(ArgoUserActions.INV_INSPECT_ES);
                    // The carriage key is read when the link is clicked, not when the label is
                    // built, so it reflects the values loaded at that time.
                    Serializable carriageUeGKey = (Serializable) UnitDocumentViewController.this.getFieldValue(UnitField.UNIT_CARRIAGE_UE_GKEY);
                    // Opens the carriage unit in the equipment-inspect command, passing the unit
                    // entity name and a one-element key array.
                    command.execute("Unit", new Serializable[]{carriageUeGKey});
               }
          });
		}
	}

	private void addEqLabel()
	{
		EquipClassEnum eqClass = (EquipClassEnum) getFieldValue(UnitField.UE_EQ_CLASS);
		UlcRequestContextFactory.currentUlcRequestContext().getUserContext();

		// Without the required equipment class and privilege, the unit id is shown as plain text
		// instead of a link.
		if (isEqLinkAllowed(eqClass))
		{
			ULCLinkLabel ctrLabel = _view.addLinkedFieldToPane(0, mapField(UnitField.UNIT_ID), _values, true);

			ctrLabel.addActionListener(new AbstractCarinaActionListener() {
				public void safeActionPerformed(ActionEvent inEvent)
				{
					IUiEntityCommandRegistry commandRegistry = ControllerHelper.getUiEntityCommandRegistry();
					IUiEntityCommand command = commandRegistry.get(ArgoUserActions.INV_INSPECT_UFV);
					// The link reopens the visit this controller was built for, using the key
					// captured in the constructor.
					command.execute("UnitFacilityVisit", new Serializable[]{_ufvGkey});
				}
			});
		}
		else
		{
			_view.addFieldToPane(0, mapField(UnitField.UNIT_ID), _values, true);
		}
	}

	private boolean isEqLinkAllowed(EquipClassEnum inEqClass)
	{
		final boolean result;
		UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();

		// True only when the class is container, chassis or accessory and the user holds either
		// the equipment status view privilege or the equipment edit privilege.
		if ((EquipClassEnum.CONTAINER.equals(inEqClass) || EquipClassEnum.CHASSIS.equals(inEqClass) || EquipClassEnum.ACCESSORY.equals(inEqClass))
			&& (ArgoPrivs.EQUIPMENT_STATUS_VIEW.isAllowed(uc) || ArgoPrivs.EQUIPMENT_EDIT.isAllowed(uc)))
		{
			result = true;
		}
		else
		{
			result = false;
		}

		return result;
	}

	private ULCIcon getContainerIcon(Long inPictId)
	{
		// Each flag below is read from the loaded values; the builder then returns one combined
		// icon for the picture id.
		ContainerIconBuilder containerIconBuilder = new ContainerIconBuilder(inPictId);

		containerIconBuilder.setOogBack(isOogBack());
		containerIconBuilder.setOogFront(isOogFront());
		containerIconBuilder.setOogLeft(isOogLeft());
		containerIconBuilder.setOogRight(isOogRight());
		containerIconBuilder.setOogTop(isOogTop());
		containerIconBuilder.setHasChassis(hasChassis());
		containerIconBuilder.setHasAccessory(hasAccessory());
		containerIconBuilder.setHasDamages(hasDamages());
		containerIconBuilder.setBasicLength40(isBasicLength40());

		return containerIconBuilder.getIcon();
	}

	private boolean isOogTop()
	{
		Long cm = (Long) getFieldValue(UnitField.UNIT_OOG_TOP_CM);

		// Any positive overhang counts; null or 0 gives false, and 15 cm gives true.
		return cm != null && cm > 0;
	}

	private boolean isOogLeft()
	{
		Long cm = (Long) getFieldValue(UnitField.UNIT_OOG_LEFT_CM);

		return cm != null && cm > 0;
	}

	private boolean isOogRight()
	{
		Long cm = (Long) getFieldValue(UnitField.UNIT_OOG_RIGHT_CM);

		return cm != null && cm > 0;
	}

	private boolean isOogFront()
	{
		Long cm = (Long) getFieldValue(UnitField.UNIT_OOG_FRONT_CM);

		return cm != null && cm > 0;
	}

	private boolean isOogBack()
	{
		Long cm = (Long) getFieldValue(UnitField.UNIT_OOG_BACK_CM);

		return cm != null && cm > 0;
	}

	private boolean hasAccessory()
	{
		Boolean result = (Boolean) getFieldValue(UnitField.EQS_EQ_USES_ACCESSORIES);

		// A null value counts as no accessories.
		return result != null && result;
	}

	private boolean hasDamages()
	{
		boolean result = false;
		EqDamageSeverityEnum damageState = (EqDamageSeverityEnum) getFieldValue(UnitField.UNIT_PRIMARY_EQ_DAMAGE_SEVERITY);

		if (damageState != null)
		{
			// Damage counts unless the severity is null, NONE or REPAIRED; any other severity sets
			// the flag.
			if (!EqDamageSeverityEnum.NONE.equals(damageState) && !EqDamageSeverityEnum.REPAIRED.equals(damageState))
			{
				result = true;
			}
		}

		return result;
	}

	private boolean hasChassis()
	{
		// Having any carriage unit key counts as a chassis, whatever the carriage equipment class.
		return getFieldValue(UnitField.UNIT_CARRIAGE_UE_GKEY) != null;
	}

	private boolean isBasicLength40()
	{

		Object value = getFieldValue(UnitField.EQ_BASIC_LENGTH);
		// Non-BASIC40 lengths and a null value give false.
		return EquipBasicLengthEnum.BASIC40.equals(value);

	}

	protected void createSubPanels()
	{
		// Reads the goods key straight from the unit entity, so this needs _unitGkey, which
		// obtainFreshValues sets.
		Object gdsGkey = ViewHelper.getEntityFieldValue("Unit", _unitGkey, InventoryField.UNIT_GOODS);

		if (gdsGkey == null)
		{
			// A unit with no goods attached cannot open this view; the failure is raised before
			// any sub-panel is added.
			throw BizFailure.create(InventoryPropertyKeys.INVALID_ACTION_NO_GOODS_ATTACHED, null);
		}
		else
		{
			// Both sub-panels work from the same goods key.
			addSubPanel(new UnitGoodsDeclarationInspectorPanel((Serializable) gdsGkey));
			addSubPanel(new UnitGoodsDocumentsInspectorPanel((Serializable) gdsGkey));
		}
	}

	protected void obtainFreshValues()
	{
		// Only the qualified ids collected in defineFields are fetched, all against the single
		// visit key.
		_values = ViewHelper.getEntityFieldValues("UnitFacilityVisit", _ufvGkey, _qualifiedFields, false);

		// The port-of-discharge id field is not registered in defineFields, so this call has no
		// effect unless that field resolves and is added there.
		addDescription(UnitField.UNIT_POD_ID, UnitField.UNIT_POD_TERMINAL, UnitField.UNIT_POD_NAME);

		// These keys are read from the values loaded just above, so they change only on a refresh.
		_unitGkey = (Serializable) getFieldValue(UnitField.UNIT_GKEY);
		_eqsGkey = (Serializable) getFieldValue(InventoryField.EQS_GKEY);
	}

	/**
	 * Left empty, so this inspector adds no action menu items.
	 */
	protected void createActionsMenuItems()
	{
	}

	private void addDescription(MetafieldId inIdField, MetafieldId inName1Field, MetafieldId inName2Field)
	{
		String value = (String) getFieldValue(inIdField);

		// The description is written only when the id has a value and a qualified mapping.
		if (value != null)
		{
			MetafieldId mappedIdField = _fieldMap.get(inIdField);

			if (mappedIdField != null)
			{
				// Falls back to the second name field when the first is null; with name "Port X"
				// and id "ABC" the stored text is "Port X (ABC)".
				Object desc = getFieldValue(inName1Field);

				if (desc == null)
				{
					desc = getFieldValue(inName2Field);
				}

				// The combined text replaces the raw id in the loaded values, so a later display
				// of that field shows the description.
				_values.setFieldValue(mappedIdField, desc + " (" + value + ")");
			}
		}
	}

	private Object getFieldValue(MetafieldId inFieldId)
	{
		MetafieldId qualifiedFieldId = _fieldMap.get(inFieldId);

		// An id that was never registered, or that did not resolve, gives null here instead of a
		// failed lookup.
		if (qualifiedFieldId == null)
		{
			return null;
		}

		return _values.getFieldValue(qualifiedFieldId);
	}

	private void resolveAndAddField(MetafieldId inField)
	{
		// The field is qualified by its path from the visit entity; a null result means it cannot
		// be reached from there.
		MetafieldId qualifiedField = UnitField.getQualifiedField(inField, "UnitFacilityVisit");

		// Unresolved fields are not fetched, but they are still mapped to null below, so later
		// reads return null.
		if (qualifiedField != null)
		{
			_qualifiedFields.add(qualifiedField);
		}

		_fieldMap.put(inField, qualifiedField);
	}

	private Serializable             _unitGkey;
	private Serializable             _ufvGkey;
	private Serializable             _eqsGkey;
	private ValueObject              _values;
	private Map<MetafieldId, MetafieldId> _fieldMap;
	private MetafieldIdList          _qualifiedFields;
	/**
	 * RIGHT and NORTH are the component indices used by configureInspectorView to reach the
	 * component it removes.
	 */
	public static final int          RIGHT = 2;
	public static final int			 NORTH = 0;
}
