/*
 * Builds the read-only inspector for one archived unit facility visit. The constructor settles the
 * visit gkey. defineFields registers the metafields to fetch, and obtainFreshValues loads them,
 * merges in equipment data and derives the related gkeys. fillPanes and createSubPanels then lay
 * out three summary panes and the detail sub panels from those values. Field reads go through
 * _fieldMap, which maps each registered field to its form qualified from the archive facility
 * visit, so defineFields must run before values are loaded or read.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.argo.ulc.server.application.view.ArgoIcons;
import com.talbero.argo.util.ArgoUiHelper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCLinkLabel;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.security.InventoryPrivs;
import com.talbero.inventory.ulc.server.application.controller.UpdateContentsOfMyListCommand;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveAttachedEquipmentInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveDamagesInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveDataSourceInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveEventHistoryInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveFlagHistoryInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveGoodsInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveReeferInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveRoutingInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveUnitGoodsDeclarationInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveUnitItineraryInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveUnitMoveHistoryInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveUnitPlacardsInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveUnitPowerInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveUnitStorageInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.form.UnitInspectorView;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.util.Font;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Manages the Archive Unit Inspector Panel.
 */
public class ArchiveUnitInspectorViewController extends AbstractArgoInspectorViewController {

	/**
	 * Accepts either an ArchiveUnitFacilityVisit gkey, used as is, or an ArchiveUnit gkey, which
	 * is resolved to a visit gkey. Any other entity name throws. The view is created only after a
	 * non-null visit gkey has been found.
	 */
	public ArchiveUnitInspectorViewController(String inEntityName, Serializable inGkey) {
		if ("ArchiveUnitFacilityVisit".equals(inEntityName)) {
			_arUfvGkey = inGkey;
		} else if ("ArchiveUnit".equals(inEntityName)) {
			// First choice for an archived unit is its active facility visit, read from the unit
			// record.
			_arUfvGkey = (Serializable)ViewHelper.getEntityFieldValue("ArchiveUnit",inGkey,InventoryArchiveField.AR_UNIT_ACTIVE_UFV);

			if (_arUfvGkey == null) {
				// no active ufv: look it up for the current facility.
				UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
				// The facility lookup needs a facility-level scope, so a user context below scope
				// level 3 fails here. When the user context is null the check is skipped and the
				// request is still sent with it.
				if(uc != null && !uc.getScopeCoordinate().isValidScopeLevel(ScopeCoordinates.SCOPE_LEVEL_3.intValue())) {
					throw BizFailure.create("The Unit does not have an active facility visit and the user is not logged in to a facility; cannot retrieve facility dependent visit information. Please log in at Facility level to view this information.");
				}
				BizRequest request = new BizRequest(uc);
				request.setParameter(InventoryArchiveField.AR_UNIT_GKEY.getFieldId(), inGkey);
				// Server side lookup of the archived visit for the current facility; its return
				// value becomes the visit gkey and may still be null.
				BizResponse response = CrudDelegate.executeBizRequest(request, "invGetArUfvForFacility");
				_arUfvGkey = response.getReturnValue();
			}
		} else {
			throw BizFailure.create("called with inappropriate entity class: " + inEntityName);
		}
		// Reached by both accepted branches, so a visit gkey that is still null after the facility
		// lookup also ends here.
		if(_arUfvGkey == null) {
			throw BizFailure.create("selected Unit had no Active UFV");
		}
		_view = new UnitInspectorView("INVA003");
	}


	@Override
	protected void configureInspectorView() {
		super.configureInspectorView();
		// String.valueOf turns a missing unit id into the text "null" rather than throwing.
		setClipboardCopyString(String.valueOf(getFieldValue(InventoryArchiveField.AR_UNIT_ID)));
		final UnitInspectorView view = (UnitInspectorView) _view;

		// The command gets the visit gkey captured at construction, not the unit gkey, under the
		// ArchiveUnitFacilityVisit entity name.
		view.getAddToMyListButton().addActionListener(new AbstractCarinaActionListener() {
			protected void safeActionPerformed(ActionEvent inEvent) {
				final IEntityCommand command = new UpdateContentsOfMyListCommand(view, true);
				command.execute("ArchiveUnitFacilityVisit", new Serializable[]{_arUfvGkey});
			}
		});

	}


	@Nullable
	protected String getTitle() {
		// Fills the translated title with the unit id; a null id is passed through to the
		// translation unchanged.
		return ViewHelper.getTranslation(InventoryPropertyKeys.ARCHIVED_UNIT_INSPECTOR_SPECIFIC_TITLE, new Object[]{getFieldValue(InventoryArchiveField.AR_UNIT_ID)});
	}

	@Override
	protected void defineFields() {
		_qualifiedFields = new MetafieldIdList();
		_extraQualifiedFields = new MetafieldIdList();
		_fieldMap = new HashMap<MetafieldId, MetafieldId>();

		resolveAndAddField(InventoryBizMetafield.AR_UNIT_HAS_PAYLOAD_EQUIPMENT);

		resolveAndAddField(InventoryArchiveField.AR_UNIT_ORIGINAL_GKEY);
		resolveAndAddField(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY);
		resolveAndAddField(InventoryArchiveField.AR_GDS_ORIGINAL_GKEY);

		resolveAndAddField(InventoryArchiveField.AR_UNIT_ID);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_GOODS_AND_CTR_WT_KG);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_SPECIAL_STOW_ID);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_CATEGORY);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_FREIGHT_KIND);

		resolveAndAddField(InventoryArchiveField.AR_UNIT_GKEY);
		resolveAndAddField(InventoryArchiveField.AR_GDS_GKEY);
		resolveAndAddField(InventoryArchiveField.AR_GDS_BL_NBR);
		resolveAndAddField(InventoryArchiveField.AR_GDS_ARCHIVE_HAZARDS);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_LINE_OPERATOR_ID);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_LINE_OPERATOR_ID);

		resolveAndAddField(InventoryArchiveField.AR_UNIT_DECLARED_IB_CV_ID);
		resolveAndAddField(InventoryArchiveField.AR_UFV_ACTUAL_IB_CV_ID);
		resolveAndAddField(InventoryArchiveField.AR_UFV_INTENDED_OB_CV_ID);
		resolveAndAddField(InventoryArchiveField.AR_UFV_ACTUAL_OB_CV_ID);
		resolveAndAddField(ArchiveUnitField.AR_UNIT_HAZARDS);

		resolveAndAddField(ArchiveUnitField.AR_UNIT_POD_ID);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_REQUIRES_POWER);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_WANT_POWERED);
		resolveAndAddField(ArchiveUnitField.AR_UFV_DEPARTURE_ORDER_NBR);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_ARRIVAL_ORDER_NBR);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_SPARCS_DAMAGE_CODE);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_CARRIAGE_UNIT_ID);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_CHS_ACRY_ID);
		resolveAndAddField(InventoryArchiveField.AR_UFV_GKEY);

		resolveAndAddField(InventoryArchiveField.AR_UFV_TRANSIT_STATE);
		resolveAndAddField(InventoryBizMetafield.AR_UFV_COMPLEX_POSITION);
		resolveAndAddField(InventoryBizMetafield.AR_UFV_POSITION_PLANNED_FINAL);
		resolveAndAddField(InventoryArchiveField.AR_UFV_TIME_IN);
		resolveAndAddField(InventoryArchiveField.AR_UFV_TIME_OUT);
		resolveAndAddField(InventoryArchiveField.AR_UFV_TIME_OF_LAST_MOVE);
		resolveAndAddField(InventoryArchiveField.AR_UFV_TIME_OF_LOADING);
		resolveAndAddField(InventoryArchiveField.AR_UFV_TIME_COMPLETE);
		resolveAndAddField(InventoryArchiveField.AR_UFV_RESTOW_TYPE);

		resolveAndAddField(InventoryArchiveField.AR_UNIT_IS_OOG);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_OOG_TOP_CM);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_OOG_LEFT_CM);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_OOG_RIGHT_CM);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_OOG_FRONT_CM);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_OOG_BACK_CM);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_EQS_DAMAGES);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_DAMAGE_SEVERITY);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_PLACARDED);
		resolveAndAddField(InventoryArchiveField.AR_UNIT_EQUIPMENT_ID);
	}

	protected void fillPanes() {
		// Panes are cleared first so a refresh does not append a second copy; they are then filled
		// left to right as panes 0, 1 and 2.
		_view.clearPanes();
		fillCtrIconPane();
		fillStatusPane();
		fillTransitPane();
	}

	private MetafieldId mapField(MetafieldId inField) {
		return _fieldMap.get(inField);
	}

	private void fillCtrIconPane() {
		// The order sets precedence: break bulk freight wins even when payload equipment is
		// present, then bundle, then chassis class. Anything else, including a unit with no
		// equipment data, is drawn as a container.
		if (isBreakBulk()) {
			drawBreakbulk();

		} else if (isBundle()) {
			drawBundle();
		} else if (isChassis()) {
			drawChassis();
		} else {
			drawContainer();
		}

	}

	private boolean isBreakBulk() {
		FreightKindEnum freightKind = (FreightKindEnum) getFieldValue(ArchiveUnitField.AR_UNIT_FREIGHT_KIND);
		return FreightKindEnum.BBK.equals(freightKind);
	}

	private boolean isBundle() {
		return Boolean.TRUE.equals(getFieldValue(InventoryBizMetafield.AR_UNIT_HAS_PAYLOAD_EQUIPMENT));
	}

	private boolean isChassis() {
		// Equipment class is read from _values with the unqualified reference field, because it
		// arrives through getEqValues rather than through _fieldMap.
		EquipClassEnum eqClass = (EquipClassEnum) _values.getFieldValue(ArgoRefField.EQ_CLASS);
		return EquipClassEnum.CHASSIS.equals(eqClass);
	}

	private void drawContainer() {
		// Picture id comes from the equipment query results and may be null, which the icon
		// builder receives unchanged.
		Long pictId = (Long) _values.getFieldValue(ArgoCompoundField.EQ_PICT_ID);

		ULCIcon ctrIcon = getContainerIcon(pictId);
		ULCLabel icon = new ULCLabel(ctrIcon);

		_view.setPaneTitle(0, InventoryPropertyKeys.CONTAINER);
		// Icon goes into pane 0 centred at the top, followed by the unit id, carriage unit,
		// equipment type and a filler row that takes the remaining space.
		_view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, icon);

		addEqLabel();

		addChassisLabel();

		_view.addFieldToPane(0, ArgoCompoundField.EQ_TYPE_ID, _values, true);
		_view.addFillerRow(0);
	}


	private void drawHazardPlacards() {
		// No hazards gkey means no goods hazards record, so neither the link nor any placard is
		// drawn.
		if (_arHazardsGkey == null) {
			return;
		}
		List<ULCIcon> icons = getHazardPlacardIcons();

		final ULCLinkLabel details = new ULCLinkLabel(ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_HAZARDS));
		details.setFont(new Font("SansSerif", 0, 10));
		details.addActionListener(new AbstractCarinaActionListener() {
			public void safeActionPerformed(ActionEvent inEvent) {
				// The popup is created on each click with the hazards gkey current at that moment
				// and is anchored to the link.
				HazardsInfoPopup hazInspector = new HazardsInfoPopup(_arHazardsGkey);
				hazInspector.show(details);
			}
		});

		// details link, up to four placards, then the fifth placard or an ellipsis
		ULCBoxPane iconPane = new ULCBoxPane(6, 1);
		// The pane has room for six cells: the link plus up to five icons. With 5 icons all five
		// show; with 7, the first four show and an ellipsis replaces the rest.
		iconPane.add(1, details);
		for (ULCIcon ulcIcon : icons.subList(0, Math.min(icons.size(), 4))) {
			iconPane.add(1, new ULCLabel(ulcIcon));
		}
		if (icons.size() == 5) {
			iconPane.add(1, new ULCLabel(icons.get(4)));

		} else if (icons.size() > 5) {
			iconPane.add(1, new ULCLabel(getEllipsisIcon()));
		}
		_view.addComponent(1, 2, ULCBoxPane.BOX_LEFT_TOP, iconPane);
	}

	private List<ULCIcon> getHazardPlacardIcons() {
		List<ULCIcon> iconList = new ArrayList<ULCIcon>();
		// Asks for the distinct IMDG classes of archived hazard items that belong to this hazards
		// record, so repeated classes give one placard each.
		DomainQuery dq = QueryUtils.createDomainQuery("ArchiveHazardItem")
				.addDqField(InventoryArchiveField.AR_HZRDI_IMDG_CLASS)
				.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_HZRDI_HAZARDS, _arHazardsGkey));
		dq.setDqFieldsDistinct();
		UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
		BizResponse br = CrudDelegate.doDomainQuery(uc, dq);
		QueryResult queryResult = br.getQueryResult();
		// Walks the result from its first to its last row inclusive; classes with no placard image
		// mapping are skipped rather than added as null.
		for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
			ImdgClass imdgClass = (ImdgClass) queryResult.getValue(row, InventoryArchiveField.AR_HZRDI_IMDG_CLASS);
			ULCIcon icon = getImdgClassIcon(imdgClass);
			if (icon != null) {
				iconList.add(icon);
			}
		}
		return iconList;
	}


	@Nullable
	private ULCIcon getImdgClassIcon(ImdgClass inClass) {
		ULCIcon result = null;
		String iconName = null;
		if (inClass == ImdgClass.IMDG_1) {
			iconName = "1";
		} else if (inClass == ImdgClass.IMDG_11) {
			iconName = "1-1";
		} else if (inClass == ImdgClass.IMDG_12) {
			iconName = "1-2";
		} else if (inClass == ImdgClass.IMDG_13) {
			iconName = "1-3";
		} else if (inClass == ImdgClass.IMDG_14) {
			iconName = "1-4";
		} else if (inClass == ImdgClass.IMDG_15) {
			iconName = "1-5";
		} else if (inClass == ImdgClass.IMDG_16) {
			iconName = "1-6";
		} else if (inClass == ImdgClass.IMDG_2) {
			iconName = "2";
		} else if (inClass == ImdgClass.IMDG_21) {
			iconName = "2-1";
		} else if (inClass == ImdgClass.IMDG_22) {
			iconName = "2-2";
		} else if (inClass == ImdgClass.IMDG_23) {
			iconName = "2-3";
		} else if (inClass == ImdgClass.IMDG_3) {
			iconName = "3";
		} else if (inClass == ImdgClass.IMDG_31) {
			iconName = "3-1";
		} else if (inClass == ImdgClass.IMDG_32) {
			iconName = "3-2";
		} else if (inClass == ImdgClass.IMDG_33) {
			iconName = "3-3";
		} else if (inClass == ImdgClass.IMDG_41) {
			iconName = "4-1";
		} else if (inClass == ImdgClass.IMDG_42) {
			iconName = "4-2";
		} else if (inClass == ImdgClass.IMDG_43) {
			iconName = "4-3";
		} else if (inClass == ImdgClass.IMDG_51) {
			iconName = "5-1";
		} else if (inClass == ImdgClass.IMDG_52) {
			iconName = "5-2";
		} else if (inClass == ImdgClass.IMDG_61) {
			iconName = "6-1";
		} else if (inClass == ImdgClass.IMDG_62) {
			iconName = "6-2";
		} else if (inClass == ImdgClass.IMDG_7) {
			iconName = "7";
		} else if (inClass == ImdgClass.IMDG_8) {
			iconName = "8";
		} else if (inClass == ImdgClass.IMDG_9) {
			iconName = "9";
		}
		if (iconName != null) {
			StringBuffer basePath = new StringBuffer();
			basePath.append("/images");
			basePath.append("/placard");
			basePath.append("/").append(iconName);
			// The path and size suffix are passed separately to the icon helper, and its result is
			// cast to a ULC icon.
			result = (ULCIcon) ArgoUiHelper.getIcon(basePath, "-24x24");

		}
		return result;
	}


	private ULCIcon getEllipsisIcon() {
		// Same placard folder and size suffix as the class placards, so the ellipsis lines up with
		// them in the pane.
		StringBuffer basePath = new StringBuffer();
		basePath.append("/images");
		basePath.append("/placard");
		basePath.append("/").append("ellipsis");
		ULCIcon icon = (ULCIcon) ArgoUiHelper.getIcon(basePath, "-24x24");

		return icon;
	}


	private void drawChassis() {
		// Mirrors drawContainer without the chassis label and without the OOG or damage overlays.
		Long pictId = (Long) _values.getFieldValue(ArgoCompoundField.EQ_PICT_ID);

		ULCIcon chsIcon = getChassisIcon(pictId);
		ULCLabel icon = new ULCLabel(chsIcon);

		_view.setPaneTitle(0, InventoryPropertyKeys.CHASSIS);
		_view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, icon);

		addEqLabel();

		_view.addFieldToPane(0, ArgoCompoundField.EQ_TYPE_ID, _values, true);
		_view.addFillerRow(0);
	}

	private ULCIcon getChassisIcon(Long inPictId) {
		ULCIcon chsIcon = null;
		StringBuffer basePath = new StringBuffer();
		basePath.append("/images");
		basePath.append("/equipment");
		basePath.append("/chs_");
		// A picture id of 12 gives the suffix "12" under "/images/equipment/chs_". When there is
		// no id, or no icon exists for it, the "default" chassis image is used instead.
		if (inPictId != null) {
			chsIcon = (ULCIcon) ArgoUiHelper.getIcon(basePath, inPictId.toString());
		}
		if (chsIcon == null) {
			chsIcon = (ULCIcon) ArgoUiHelper.getIcon(basePath, "default");
		}
		return chsIcon;
	}

	private ULCIcon getContainerIcon(Long inPictId) {
		// Overlay flags are derived from archived unit fields; the builder combines them with the
		// picture id into one icon.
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

	private boolean isOogTop() {
		// An oversize dimension counts only when it is present and positive, for example 15 cm
		// gives true while null or 0 gives false. The four methods below apply the same rule to
		// the other sides.
		Long cm = (Long) getFieldValue(InventoryArchiveField.AR_UNIT_OOG_TOP_CM);
		return cm != null && cm > 0L;
	}

	private boolean isOogLeft() {
		Long cm = (Long) getFieldValue(InventoryArchiveField.AR_UNIT_OOG_LEFT_CM);
		return cm != null && cm > 0L;
	}

	private boolean isOogRight() {
		Long cm = (Long) getFieldValue(InventoryArchiveField.AR_UNIT_OOG_RIGHT_CM);
		return cm != null && cm > 0L;
	}

	private boolean isOogFront() {
		Long cm = (Long) getFieldValue(InventoryArchiveField.AR_UNIT_OOG_FRONT_CM);
		return cm != null && cm > 0L;
	}

	private boolean isOogBack() {
		Long cm = (Long) getFieldValue(InventoryArchiveField.AR_UNIT_OOG_BACK_CM);
		return cm != null && cm > 0L;
	}

	private boolean hasAccessory() {
		//TODO to be implemented
		return false;
	}

	private boolean hasDamages() {
		boolean result = false;
		EqDamageSeverityEnum damageState = (EqDamageSeverityEnum) getFieldValue(InventoryArchiveField.AR_UNIT_DAMAGE_SEVERITY);
		// Any recorded severity other than NONE or REPAIRED marks damage; a missing severity
		// counts as undamaged.
		if (damageState != null && !EqDamageSeverityEnum.NONE.equals(damageState) && !EqDamageSeverityEnum.REPAIRED.equals(damageState)) {
			result = true;
		}
		return result;
	}

	private boolean hasChassis() {
		// A unit counts as mounted whenever a carriage unit id is recorded, whatever that unit is.
		return getFieldValue(ArchiveUnitField.AR_UNIT_CARRIAGE_UNIT_ID) != null;
	}

	private boolean isBasicLength40() {
		// Read through getFieldValue, so this is true only when the field has an entry in
		// _fieldMap and its loaded value equals BASIC40.
		Object value = getFieldValue(UnitField.EQ_BASIC_LENGTH);
		return EquipBasicLengthEnum.BASIC40.equals(value);
	}

	private void addChassisLabel() {
		// The final false is the flag addCenter calls inShowNullValues, so the carriage unit row
		// appears only when a value is present.
		_view.addFieldToPane(0, mapField(InventoryArchiveField.AR_UNIT_CARRIAGE_UNIT_ID), _values, true, false);
	}

	private void addEqLabel() {
		_view.addFieldToPane(0, mapField(InventoryArchiveField.AR_UNIT_ID), _values, true);
	}

	private void drawBreakbulk() {
		// Break bulk has no equipment picture, so a fixed cubes icon and the unit id replace the
		// equipment details.
		ULCIcon ctrIcon = ArgoIcons.CUBES_16x16_NORMAL.getIcon();
		ULCLabel icon = new ULCLabel(ctrIcon);
		_view.setPaneTitle(0, InventoryPropertyKeys.UNIT);
		_view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, icon);
		_view.addFieldToPane(0, mapField(InventoryArchiveField.AR_UNIT_ID), _values, true);
		_view.addFillerRow(0);
	}

	private void drawBundle() {
		ULCIcon ctrIcon = ArgoIcons.BUNDLE_20_64x64_NORMAL.getIcon();
		ULCLabel icon = new ULCLabel(ctrIcon);
		_view.setPaneTitle(0, InventoryPropertyKeys.BUNDLE);
		_view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, icon);

		_view.addFieldToPane(0, mapField(InventoryArchiveField.AR_UNIT_ID), _values, true);
		_view.addFillerRow(0);
	}

	private void fillStatusPane() {
		// Pane 1 lists the unit status fields in display order. Flex fields of both the unit and
		// the visit follow, then the hazard placard strip, and the filler row comes last so it
		// stays at the bottom.
		_view.setPaneTitle(1, InventoryPropertyKeys.UNIT_STATUS);

		addCenter(InventoryArchiveField.AR_UFV_TRANSIT_STATE);
		addCenter(InventoryArchiveField.AR_UFV_TIME_OF_LAST_MOVE);
		addCenter(InventoryBizMetafield.AR_UFV_COMPLEX_POSITION);
		// The planned final position is added with null values hidden, unlike the plain addCenter
		// rows around it.
		_view.addFieldToPane(1, mapField(InventoryBizMetafield.AR_UFV_POSITION_PLANNED_FINAL), _values, true, false);
		addCenter(InventoryArchiveField.AR_UNIT_FREIGHT_KIND);
		addCenter(ArchiveUnitField.AR_UNIT_LINE_OPERATOR_ID);
		addCenter(InventoryArchiveField.AR_UNIT_GOODS_AND_CTR_WT_KG);
		addCenter(ArchiveUnitField.AR_UNIT_SPECIAL_STOW_ID);

		_view.addFieldToPane(1, mapField(ArchiveUnitField.AR_UFV_DEPARTURE_ORDER_NBR), _values, true);
		_view.addFieldToPane(1, mapField(InventoryArchiveField.AR_UNIT_ARRIVAL_ORDER_NBR), _values, true);

		addCenter(InventoryArchiveField.AR_GDS_BL_NBR, false);
		addCenter(InventoryArchiveField.AR_UNIT_PLACARDED);

		// Uses the unit gkey from the last value load; the same group key is applied to the unit
		// and to the visit flex fields.
		_view.addFlexFieldsByGroup("INVA001", "ArchiveUnit", _arUnitGkey, 1, ArgoPropertyKeys.FIELD_GROUP_UNIT);
		_view.addFlexFieldsByGroup("INVA001", "ArchiveUnitFacilityVisit", _arUfvGkey, 1, ArgoPropertyKeys.FIELD_GROUP_UNIT);
		drawHazardPlacards();
		_view.addFillerRow(1);
	}

	private void addCenter(MetafieldId inField) {
		_view.addFieldToPane(1, mapField(inField), _values, true);
	}

	private void addCenter(MetafieldId inField, boolean inShowNullValues) {
		_view.addFieldToPane(1, mapField(inField), _values, true, inShowNullValues);
	}


	private void fillTransitPane() {
		_view.setPaneTitle(2, InventoryPropertyKeys.TRANSIT);

		// Only THROUGH units get the restow type row after the category.
		UnitCategoryEnum category = (UnitCategoryEnum) getFieldValue(InventoryArchiveField.AR_UNIT_CATEGORY);

		addRight(InventoryArchiveField.AR_UNIT_CATEGORY);
		if (UnitCategoryEnum.THROUGH.equals(category)) {
			addRight(InventoryArchiveField.AR_UFV_RESTOW_TYPE);
		}

		addRight(ArchiveUnitField.AR_UNIT_POD_ID);

		Object transitState = getFieldValue(InventoryArchiveField.AR_UFV_TRANSIT_STATE);

		// Transit state selects the vessel and time rows. Advised or inbound units show declared
		// inbound and intended outbound; loaded units show actual outbound, time in and loading
		// time. Departed units show actual outbound, time in and time out, and retired units show
		// actual inbound with in, complete and out times. Any other state, null included, shows
		// intended outbound and time in.
		if (UfvTransitStateEnum.S10_ADVISED.equals(transitState) || UfvTransitStateEnum.S20_INBOUND.equals(transitState)) {
			addRight(ArchiveUnitField.AR_UNIT_DECLARED_IB_CV_ID);
			addRight(InventoryArchiveField.AR_UFV_INTENDED_OB_CV_ID);

		} else if (UfvTransitStateEnum.S60_LOADED.equals(transitState)) {
			addRight(InventoryArchiveField.AR_UFV_ACTUAL_OB_CV_ID);
			addRight(ArchiveUnitField.AR_UFV_TIME_IN);
			addRight(ArchiveUnitField.AR_UFV_TIME_OF_LOADING);

		} else if (UfvTransitStateEnum.S70_DEPARTED.equals(transitState)) {
			addRight(InventoryArchiveField.AR_UFV_ACTUAL_OB_CV_ID);
			addRight(ArchiveUnitField.AR_UFV_TIME_IN);
			addRight(ArchiveUnitField.AR_UFV_TIME_OUT);

		} else if (UfvTransitStateEnum.S99_RETIRED.equals(transitState)) {
			addRight(InventoryArchiveField.AR_UFV_ACTUAL_IB_CV_ID);
			addRight(ArchiveUnitField.AR_UFV_TIME_IN);
			addRight(ArchiveUnitField.AR_UFV_TIME_COMPLETE);
			addRight(ArchiveUnitField.AR_UFV_TIME_OUT);

		} else {
			addRight(InventoryArchiveField.AR_UFV_INTENDED_OB_CV_ID);
			addRight(ArchiveUnitField.AR_UFV_TIME_IN);
		}

		_view.addFillerRow(2);
	}

	private void addRight(MetafieldId inField) {
		_view.addFieldToPane(2, mapField(inField), _values, true);
	}



	@Override
	protected void createSubPanels() {
		final UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
		// Null when the unit or visit gkey has not been loaded yet; the routing, goods and reefer
		// panels then receive null flex fields.
		ValueHolder flexFields = getAllFlexFieldsFromDB();

		addSubPanel(new ArchiveRoutingInspectorPanel(_arUnitGkey, _arUfvGkey, flexFields));

		// Goods need both a goods record and the goods inspection privilege.
		if (_arGdsGkey != null && ArgoPrivs.INSPECT_UNIT_GOODS.isAllowed(uc)) {
			addSubPanel(new ArchiveGoodsInspectorPanel(_arUnitGkey, flexFields));
		}
		if (_arDamagesGkey != null) {
			addSubPanel(new ArchiveDamagesInspectorPanel(_arUnitGkey, _arDamagesGkey));
		}
		if (ArgoPrivs.INSPECT_UNIT_HOLDSPERMS.isAllowed(uc)) {
			addSubPanel(new ArchiveFlagHistoryInspectorPanel((String)getFieldValue(InventoryArchiveField.AR_UNIT_ID),(Serializable) getFieldValue(InventoryArchiveField.AR_UNIT_ORIGINAL_GKEY),"INVA011", LogicalEntityEnum.UNIT.getName()));
		}
		Boolean rp = (Boolean) getFieldValue(InventoryArchiveField.AR_UNIT_REQUIRES_POWER);
		// A missing requires-power flag is treated as false, which hides both the reefer and the
		// power panels.
		boolean requiresPower = rp != null && rp;

		// The reefer panel also needs the reefer privilege, while the power panel below depends
		// only on the flag.
		if (requiresPower && ArgoPrivs.INSPECT_UNIT_REEFER.isAllowed(uc)) {
			addSubPanel(new ArchiveReeferInspectorPanel(_arUnitGkey, flexFields));
		}

		addSubPanel(new ArchiveUnitStorageInspectorPanel(_arUfvGkey));

		if (requiresPower) {
			addSubPanel(new ArchiveUnitPowerInspectorPanel(_arUfvGkey));
		}
		addSubPanel(new ArchiveEventHistoryInspectorPanel((String)getFieldValue(InventoryArchiveField.AR_UNIT_ID),(Serializable) getFieldValue(InventoryArchiveField.AR_UNIT_ORIGINAL_GKEY),"INVA010", LogicalEntityEnum.UNIT.getName()));

		addSubPanel(new ArchiveUnitMoveHistoryInspectorPanel(_arUnitGkey));
		addSubPanel(new ArchiveAttachedEquipmentInspectorPanel(_arUnitGkey));

		// Passes the original gkeys of the unit, visit and goods, the equipment gkey from the
		// merged equipment values, and the hazards gkey so the panel can refer to the source
		// records.
		addSubPanel(new ArchiveDataSourceInspectorPanel(_arUnitOriginalGkey, _arUfvOriginalGkey, (Serializable)_values.getFieldValue(ArgoRefField.EQ_GKEY), _arGdsOriginalGkey, _arHazardsGkey));

		addSubPanel(new ArchiveUnitGoodsDeclarationInspectorPanel(_arGdsGkey));
		addSubPanel(new ArchiveUnitItineraryInspectorPanel(_arUnitGkey));

		if (InventoryPrivs.UNIT_OBSERVED_PLACARDS_VIEW.isAllowed(uc)) {
			addSubPanel(new ArchiveUnitPlacardsInspectorPanel(_arUnitGkey));
		}

	}

	@Override
	protected void obtainFreshValues() {
		// Values are loaded for the visit using the qualified ids collected by defineFields, so
		// that method must have run first.
		_values = ViewHelper.getEntityFieldValues("ArchiveUnitFacilityVisit", _arUfvGkey, _qualifiedFields, false);
		ValueObject extraValues = ViewHelper.getEntityFieldValues("ArchiveUnitFacilityVisit", _arUfvGkey, _extraQualifiedFields, false);//pick whatever extra qualified fields are needed into a separate vo
		if (extraValues != null) {
			_values.appendValueObject(extraValues);//append extra fields to qualified fields vo so all fields can be retrieved
		}
		// Flex fields are built from the gkeys set by the previous load, since those are
		// reassigned below. On the first load the unit gkey is still null, so no sub panel is
		// refreshed here.
		ValueHolder flexFields = getAllFlexFieldsFromDB();
		if (flexFields != null) {
			for (Object subPanel : _subPanels) {
				AbstractInspectorPanel subpane = (AbstractInspectorPanel) subPanel;
				subpane.refreshFlexFields(flexFields);
			}
		}
		// Equipment values are appended unqualified; isChassis, drawContainer, drawChassis and the
		// data source panel read them straight from _values.
		ValueObject eqVao = getEqValues();
		if (eqVao != null) {
			_values.appendValueObject(eqVao);
		}



		// The derived gkeys are read only after all value objects are merged, and they drive the
		// pane drawing and sub panel choices that follow.
		_arUnitGkey = (Serializable) getFieldValue(ArchiveUnitField.AR_UNIT_GKEY);
		// Damages are read directly with the compound id, bypassing _fieldMap.
		_arDamagesGkey = (Serializable) _values.getFieldValue(UFV_DAMAGES);
		_arGdsGkey = (Serializable) getFieldValue(InventoryArchiveField.AR_GDS_GKEY);
		_arHazardsGkey = (Serializable) getFieldValue(InventoryArchiveField.AR_GDS_ARCHIVE_HAZARDS);

		_arUnitOriginalGkey = (Serializable) getFieldValue(InventoryArchiveField.AR_UNIT_ORIGINAL_GKEY);
		_arUfvOriginalGkey = (Serializable) getFieldValue(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY);
		_arGdsOriginalGkey = (Serializable) getFieldValue(InventoryArchiveField.AR_GDS_ORIGINAL_GKEY);

	}

	@Nullable
	private ValueObject getEqValues() {
		// Looks up current equipment whose full id equals the archived unit id, returning its
		// class, gkey, type id and picture id. The result is null when the response holds no
		// Equipment value object.
		DomainQuery dq = QueryUtils.createDomainQuery("Equipment")
				.addDqField(ArgoRefField.EQ_CLASS)
				.addDqField(ArgoRefField.EQ_GKEY)
				.addDqField(ArgoCompoundField.EQ_TYPE_ID)
				.addDqField(ArgoCompoundField.EQ_PICT_ID)
				.addDqPredicate(PredicateFactory.eq(ArgoRefField.EQ_ID_FULL, getFieldValue(InventoryArchiveField.AR_UNIT_ID)));
		UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
		BizResponse br = CrudDelegate.doDomainQuery(uc, dq);
		return br.getValueObject("Equipment");


	}

	@Override
	protected void createActionsMenuItems() {
		// Archived units offer no actions, so the button is disabled instead of being given menu
		// items.
		_view.getActionsButton().setEnabled(false);
	}


	@Nullable
	private Object getFieldValue(MetafieldId inFieldId) {
		MetafieldId qualifiedFieldId = _fieldMap.get(inFieldId);
		if (qualifiedFieldId == null) {
			return null;
		}
		return _values.getFieldValue(qualifiedFieldId);
	}

	private void resolveAndAddField(MetafieldId inField) {
		// Qualifies the field relative to ArchiveUnitFacilityVisit, which is the entity every
		// value load starts from.
		MetafieldId qualifiedField = ArchiveUnitField.getQualifiedField(inField, "ArchiveUnitFacilityVisit");
		if (qualifiedField != null) {
			_qualifiedFields.add(qualifiedField);
		}
		// The map entry is written even when qualification fails, storing null so that later reads
		// return null instead of querying an unknown field.
		_fieldMap.put(inField, qualifiedField);
	}


	@Nullable
	private ValueHolder getAllFlexFieldsFromDB() {
		// Both gkeys are needed because flex fields are fetched for the unit and for the visit and
		// then merged into one value object.
		if (_arUnitGkey == null || _arUfvGkey == null) {
			return null;
		}
		ValueObject flexFields = getFlexFields("INVA001", "ArchiveUnit", _arUnitGkey);
		ValueObject ufvflexFields = getFlexFields("INVA001", "ArchiveUnitFacilityVisit", _arUfvGkey);
		flexFields.appendValueObject(ufvflexFields);
		flexFields.unsetFieldValue(MetafieldId.PRIMARY_KEY);//Avoid duplicate PKs

		return flexFields;
	}

	//  state fields
	private static final MetafieldId UFV_DAMAGES = MetafieldIdFactory.getCompoundMetafieldId(InventoryArchiveField.AR_UFV_UNIT, InventoryArchiveField.AR_UNIT_EQS_DAMAGES);
	/**
	 * Unqualified field id to its visit-qualified id, or null when the field could not be
	 * qualified; filled by resolveAndAddField.
	 */
	private Map<MetafieldId, MetafieldId> _fieldMap;
	/**
	 * Qualified ids fetched by obtainFreshValues; only fields that qualified successfully are
	 * added.
	 */
	private MetafieldIdList _qualifiedFields;
	/**
	 * Second list of qualified ids loaded into a separate value object and appended to _values.
	 */
	private MetafieldIdList _extraQualifiedFields;
	/**
	 * Merged visit, extra and equipment values for the current load; replaced on each
	 * obtainFreshValues call.
	 */
	private ValueObject _values;
	private Serializable _arUnitGkey;
	private Serializable _arUnitOriginalGkey;
	/**
	 * Set once in the constructor and never reassigned; every load, flex field query and list
	 * command uses it.
	 */
	private Serializable _arUfvGkey;
	private Serializable _arUfvOriginalGkey;
	private Serializable _arDamagesGkey;
	private Serializable _arGdsGkey;
	private Serializable _arGdsOriginalGkey;
	/**
	 * Hazards record of the archived goods. Null suppresses the placard strip, and it is also
	 * passed to the data source panel.
	 */
	private Serializable _arHazardsGkey;
}
