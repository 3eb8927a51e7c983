/*
 * Drives a form that attaches a piece of equipment to a unit visit, or updates an attached row, by
 * taking an equipment id, a role and, for a carriage, a slot. initForm finds the unit facility
 * visit key, either from the source table's selected row or from the first source key of the
 * grandparent command, and configure reads that visit's unit key from it. afterValuesAssigned adds
 * listeners on the equipment id and role widgets that rebuild the slot list, and fills the role
 * list from the visit's own role and equipment class. Before saving, the form asks the user to
 * confirm when an accessory would be added to a combo that already holds one.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.presentation.CustomValuesLovKey;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.zkoss.lang.Strings;

public class AttachEquipmentFormController extends FormController {

	/**
	 * Role entries for the role list; configureRoleLov builds each one once, on first use, and
	 * reuses it on later calls.
	 */
	private ValueObject _voCarriage;
	private ValueObject _voPayload;
	private ValueObject _voAccessory;
	private ValueObject _voAccessryOnChs;
	
	/**
	 * Key of the unit facility visit the form works on. Only initForm sets it, and initForm fails
	 * while it is null.
	 */
	private Serializable _ufvGkey;
	/**
	 * Unit key that configure reads from the visit; getUnitGkey exposes it.
	 */
	private Serializable _unitGkey;

	@Override
	public boolean initForm() {
		 // The source table's selected row gives the visit key when there is one. Otherwise the
		 // key comes from the command two parent levels up.
		 ISharedUiTableManager sharedUiTableManager =
			    (ISharedUiTableManager) getAttribute("sourceTableSharedUiManager"); 
		 if (sharedUiTableManager != null && sharedUiTableManager.getSourcePrimaryKey() != null){
			    _ufvGkey = sharedUiTableManager.getSourcePrimaryKey();   
		 } else {
				Object parent = getAttribute("parent");

				if(parent instanceof IAttributeHolder) {
					final Object parentParent = ((IAttributeHolder)parent).getAttribute("parent");

					if(parentParent != null && parentParent instanceof VariformUiCommand) {
						VariformUiCommand parentCommand = (VariformUiCommand) parentParent;
						List<Serializable> gkeys = (List<Serializable>) parentCommand.getAttribute("source");
						// Only the first source key is used, even when the list holds several.
						_ufvGkey = gkeys.get(0);

					}
				}
		 }
		 // With no visit key the form does not open, and the && short-circuit means super.initForm
		 // is never called.
		 return _ufvGkey != null && super.initForm();
	}
	
	protected void configure() {
		super.configure();
		// Reads the visit's unit key through the _ufvGkey set in initForm, so initForm must have
		// found that key first.
		_unitGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", _ufvGkey, UnitField.UFV_UNIT_GKEY);
    } 

	protected void afterValuesAssigned() {
		super.afterValuesAssigned();
		// Swiping is switched on each time values are assigned.
		ICarinaWidget allowSwipeWidget = getFormWidget(InventoryBizMetafield.UNIT_ALLOW_SWIPE);

		if (allowSwipeWidget != null) {
			allowSwipeWidget.setValue(Boolean.valueOf(true));
		}
		
		// The slot widget starts disabled. Only configureSlotOnCarriage enables it, when the role
		// is carriage and the equipment's type has slot labels.
		ICarinaWidget eqSlotWidget = getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE);
		if (eqSlotWidget != null) {
			eqSlotWidget.setEnabled(false);
         }
		// The listeners are added before the update values below are set on the equipment and role
		// widgets.
		createEquipmentNumberListener();
		createEquipmentRoleListener();     
		configureEqRole();
		// An update opens on an attached row: its equipment and role are entered as for an attach (the save submits
		// them), and, where the role has listed a carriage's slots, the slot the unit stands on.
		Serializable rowGkey = FormAction.UPDATE.equals(getFormAction()) ? getEntityGkey() : null;
		if (rowGkey != null) {
			getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL).setValue(FrameworkPresentationUtils.getEntityFieldValue("UnitEquipment", rowGkey, InventoryField.UE_EQ_ID), true);
			getFormWidget(InventoryBizMetafield.UE_GENERATED_ROLE).setValue(FrameworkPresentationUtils.getEntityFieldValue("UnitEquipment", rowGkey, InventoryField.UE_EQ_ROLE), true);
			LocPosition position = (LocPosition) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", _ufvGkey, InventoryField.UFV_LAST_KNOWN_POSITION);
			// isEnabled can be true here only if configureSlotOnCarriage has enabled the widget
			// since it was disabled above, so a stored slot is shown only for a carriage with slot
			// labels.
			if (eqSlotWidget != null && eqSlotWidget.isEnabled() && position != null) {
				eqSlotWidget.setValue(position.getPosSlotOnCarriage());
			}
		}
	}
	
	/**
	 * Rebuilds the slot list whenever the role changes. A BizFailure is logged here and not passed
	 * on.
	 */
	private void createEquipmentRoleListener() {
		ICarinaLovWidget eqRoleWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.UE_GENERATED_ROLE);

		if (eqRoleWidget != null) {
			eqRoleWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				public void safeValueChanged(CarinaFormValueEvent inEvent) {
					try {
						configureSlotOnCarriage();
                    }
                    catch (BizFailure failure) {
                        LOGGER.error("createEqtypClassListener.actionPerformed failed with: ", failure);
                    }
				}
			});
      }

	}
	
	/**
	 * Works like the role listener but fires on the equipment id, so a change to either field
	 * rebuilds the slot list from both current values.
	 */
	private void createEquipmentNumberListener() {
		ICarinaWidget eqNumberWidget = getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL);

		if (eqNumberWidget != null) {
			eqNumberWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				public void safeValueChanged(CarinaFormValueEvent inEvent) {
					try {
						configureSlotOnCarriage();
                    }
                    catch (BizFailure failure) {
                        LOGGER.error("createEqtypClassListener.actionPerformed failed with: ", failure);
                    }
				}
			});
      }

	}
	

	
	/**
	 * Overrides the save handling without calling super. In read-only mode this method adds no
	 * listener to the button.
	 */
	protected void addSaveButtonListener(CarinaButton inSaveButton) {

        if ((!isReadOnly())) {
            inSaveButton.addListener(new AbstractCarinaEventListener() {
                protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                    final ISubmitFormCommand submitFormCommand =
                            getCreateUpdateDataCommand();
                    // The form attributes are copied into a new map with userAction set to
                    // EXECUTE, so the dialog callback can submit that same map later.
                    final Map<String, Object> attributes = new HashMap<String, Object>();
                    attributes.putAll(getAttributes());
                    attributes.put("userAction", FrameworkUserActions.EXECUTE);
                    BizViolation warning = null;
                    try {
                    	// If the check throws, the error is logged and warning stays null, so the
                    	// form is submitted without asking.
                    	warning = validateAttach(getFieldChanges(true));
                    } catch (Exception e) {
                    	LOGGER.error("Error encountered getting field changes");
                    }
                    if (warning != null) {
                    	// Yes submits the prepared attributes; any other answer only clears and
                    	// hides the message window.
                    	OptionDialog.showQuestion(
                                InventoryPropertyKeys.UNIT_HAS_ACCESSORY_ATTACHED,
                                FrameworkLabelPropertyKeys.LABEL_FRAME_WARNING,
                                ButtonTypes.YES_NO,
                                new AbstractCarinaOptionCommand() {

                                    protected void safeExecute(ButtonType inOption) {
                                        if (ButtonType.YES.equals(inOption)) {
                                            submitFormCommand.execute(attributes);
                                        }
                                        else{
                                        	getFormUiProcessor().clearAndHideMessageWindow();
                                        }
                                    }

                                });
                    } else {
                    	submitFormCommand.execute(attributes);
                    }

                }
            });
        }
    }
	
	public Serializable getUfvGkey() {
		return _ufvGkey;
	}
	
		
	public Serializable getUnitGkey() {
		return _unitGkey;
	}


	/**
	 * Chooses which roles the role list offers for the visit's role and equipment class. Each
	 * entry holds the role name as both its id and its role field. A container in the primary role
	 * gets carriage, payload and accessory. A chassis as primary or carriage gets payload and
	 * accessory-on-chassis. An accessory as accessory, accessory-on-chassis or primary gets
	 * accessory and accessory-on-chassis. Any other pair returns null.
	 */
	private ValueObject[] configureRoleLov(EqUnitRoleEnum inUnitRole, EquipClassEnum inEqClass) {
		if (_voCarriage == null) {
			_voCarriage = new ValueObject("Unit");
			_voCarriage.setFieldValue(InventoryField.UE_EQ_ID, EqUnitRoleEnum.CARRIAGE.getName());
			_voCarriage.setFieldValue(InventoryField.UNIT_EQ_ROLE, EqUnitRoleEnum.CARRIAGE.getName());
		}
		
		if (_voPayload == null) {
			_voPayload = new ValueObject("Unit");
			_voPayload.setFieldValue(InventoryField.UE_EQ_ID, EqUnitRoleEnum.PAYLOAD.getName());
			_voPayload.setFieldValue(InventoryField.UNIT_EQ_ROLE, EqUnitRoleEnum.PAYLOAD.getName());
		}
		
		if (_voAccessory == null) {
			_voAccessory = new ValueObject("Unit");
			_voAccessory.setFieldValue(InventoryField.UE_EQ_ID, EqUnitRoleEnum.ACCESSORY.getName());
			_voAccessory.setFieldValue(InventoryField.UNIT_EQ_ROLE, EqUnitRoleEnum.ACCESSORY.getName());
		}
		
		if (_voAccessryOnChs == null) {
			_voAccessryOnChs = new ValueObject("Unit");
			_voAccessryOnChs.setFieldValue(InventoryField.UE_EQ_ID, EqUnitRoleEnum.ACCESSORY_ON_CHS.getName());
			_voAccessryOnChs.setFieldValue(InventoryField.UNIT_EQ_ROLE, EqUnitRoleEnum.ACCESSORY_ON_CHS.getName());
		}
		
		ValueObject[] validRoles = null;
		//Container
	    if (inEqClass == EquipClassEnum.CONTAINER && inUnitRole == EqUnitRoleEnum.PRIMARY) {
	    	validRoles = new ValueObject[] { _voCarriage, _voPayload, _voAccessory };
	    }
	      //Chassis
	    else if (inEqClass == EquipClassEnum.CHASSIS && (inUnitRole == EqUnitRoleEnum.PRIMARY || inUnitRole == EqUnitRoleEnum.CARRIAGE)) {
	    	validRoles = new ValueObject[] { _voPayload, _voAccessryOnChs };
	    }
	    //Accessory
	    else if (inEqClass == EquipClassEnum.ACCESSORY && (inUnitRole == EqUnitRoleEnum.ACCESSORY || inUnitRole == EqUnitRoleEnum.ACCESSORY_ON_CHS || inUnitRole == EqUnitRoleEnum.PRIMARY)) {
	    	validRoles = new ValueObject[] { _voAccessory, _voAccessryOnChs };
	    }

		
		return validRoles;
	}
	
	/**
	 * Reads the visit's role, and the class of the visit's equipment, then sets the matching
	 * custom role list on the role widget and enables it. Nothing happens when no visit key is
	 * known.
	 */
	private void configureEqRole(){
		final Serializable ufvGkey = getUfvGkey();
		if (ufvGkey != null){
			EqUnitRoleEnum masterUnitRole = (EqUnitRoleEnum) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, InventoryField.UFV_UNIT_EQ_ROLE);
			final Serializable masterUnitEquipGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", 
					ufvGkey, InventoryField.UFV_UNIT_EQUIPMENT);
			EquipClassEnum eqClass = (EquipClassEnum) FrameworkPresentationUtils.getEntityFieldValue("Equipment", masterUnitEquipGkey, ArgoRefField.EQ_CLASS);
		    
		    ValueObject[] validRoles = configureRoleLov(masterUnitRole, eqClass);
		    
		    final CustomValuesLovKey lovKey = new CustomValuesLovKey("argoLov.customLovValues", validRoles);
		    ICarinaLovWidget eqRoleWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.UE_GENERATED_ROLE);

		    if (eqRoleWidget != null) {
		    	eqRoleWidget.setLovKey(lovKey);
		    }
		    if (eqRoleWidget != null) {
		    	eqRoleWidget.setEnabled(true);
		    }
		 }
	}
	
	@Nullable
	private EqUnitRoleEnum getRoleFromWidget(){

		ICarinaWidget eqRoleWidget = getFormWidget(InventoryBizMetafield.UE_GENERATED_ROLE);
        return (EqUnitRoleEnum)((eqRoleWidget != null) ? eqRoleWidget.getValue() : null);
	}
	

	/**
	 * Rebuilds the slot list from the entered equipment's type, but only when the role is carriage
	 * and an equipment id is present. For any other role the slot widget keeps its current list
	 * and enabled state.
	 */
	private void configureSlotOnCarriage() {
		ICarinaWidget eqNumberWidget = getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL);

		String eqId =(String) ((eqNumberWidget != null) ? eqNumberWidget.getValue() : null);
		EqUnitRoleEnum role = getRoleFromWidget();

		ICarinaLovWidget eqSlotWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE);
		
		
		if (EqUnitRoleEnum.CARRIAGE.equals(role) && eqId != null) {
			
			// Look up the equipment type and build the slot-on-carriage LOV from its slot labels
			ValueHolder valueHolder = getEquipmentProperties(eqId);
			if (valueHolder != null) {
				Serializable eqtypId = (Serializable) valueHolder.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
				String slotLabels=(String)FrameworkPresentationUtils.getEntityFieldValue(
						"EquipType", eqtypId, ArgoRefField.EQTYP_SLOT_LABELS);
				// When the type has no slot labels, the slot widget is left unchanged.
				if (slotLabels!=null) {
					List<ValueObject> slotValues = new ArrayList<ValueObject>();
					String[] slots = slotLabels.split(",");
					for (int i = 0; i < slots.length; i++) {
						// Each label becomes an entry whose id is its 1-based place in the
						// comma-separated list. Blank labels are skipped but still count as a
						// place, so "A,,B" gives id 1 for A and id 3 for B.
						int x =i+ 1;
						String slot = slots[i];
						if (!Strings.isBlank(slot)){
							ValueObject vo = new ValueObject("EquipType");
							vo.setFieldValue(ArgoRefField.EQTYP_ID, Integer.toString(x));
							vo.setFieldValue(ArgoRefField.EQTYP_SLOT_LABELS, slot);
							slotValues.add(vo);
						}
					}
					final CustomValuesLovKey lovKey = new CustomValuesLovKey("argoLov.customLovValues", slotValues.toArray(new ValueObject[slotValues.size()]));

				    if (eqSlotWidget != null) {
				    	eqSlotWidget.setLovKey(lovKey);
						eqSlotWidget.setEnabled(true);
				    }
				}
			}
			else {
				// When no equipment is found, the slot list is emptied and the widget is disabled.
				final CustomValuesLovKey lovKey = new CustomValuesLovKey("argoLov.customLovValues", new ValueObject[0]);
			    if (eqSlotWidget != null) {
			    	eqSlotWidget.setLovKey(lovKey);
					eqSlotWidget.setEnabled(false);
			    }
			}
		}

	}
	
	
	/**
	 * Returns null when looking up a unit by this id throws, or when the equipment properties query
	 * fails or finds nothing. Otherwise it returns its first row for the full equipment id, with no
	 * class filter.
	 */
	private ValueHolder getEquipmentProperties(String inId) {
		ValueHolder valueHolder = null;
		try {
			// The lookup's result is discarded; only whether it throws matters.
			FrameworkPresentationUtils.getEntityPrimaryKey("Unit", inId, InventoryField.UNIT_ID);
		} catch (Exception ex) {
			return null;
		}
		BizRequest request = new BizRequest(getUserContext());

		request.setParameter(ArgoRefField.EQ_CLASS.toString(), null);
		request.setParameter(ArgoRefField.EQ_ID_FULL.toString(), inId);

		BizResponse response = CrudDelegate.executeBizRequest(request, "argGetEquipmentProperties");
		if (response.hasRequestFailed()) {
			return null;
		}
		
		QueryResult queryResult = response.getQueryResult();
		if (queryResult == null || queryResult.getTotalResultCount() == 0) {
			return null;
		}
		
		// A query can return several rows; only the first one is used.
		valueHolder = queryResult.getValueHolder(0);
		
		return valueHolder;
	}
	
	/**
	 * Gives the user of the current request, which is sent with the equipment properties query.
	 */
	private UserContext getUserContext() {
		return PresentationContextUtils.getRequestContext().getUserContext();
	}
	
	/**
	 * Returns a warning only when the visit's combo already holds equipment in the accessory role
	 * and the form's changes set the role to accessory. If the role field is unchanged, or is set
	 * to any other role, it returns null.
	 */
	private BizViolation validateAttach(FieldChanges inFieldChanges) {
		BizViolation warning = null;
		// The facade bean is fetched from the portal context on every call.
		IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        final Serializable ufvGkey = getUfvGkey();
       
		if(invBizFacade.doesUnitComboHaveEqInRole(FrameworkPresentationUtils.getUserContext(), ufvGkey, EqUnitRoleEnum.ACCESSORY) 
			&& inFieldChanges.hasFieldChange(InventoryBizMetafield.UE_GENERATED_ROLE) 
			&& EqUnitRoleEnum.ACCESSORY.equals(inFieldChanges.getFieldChange(InventoryBizMetafield.UE_GENERATED_ROLE).getNewValue())){
			warning = BizWarning.create(InventoryPropertyKeys.UNIT_HAS_ACCESSORY_ATTACHED, null, null);	
		}
		return warning;
	}


    /**
     * Used by the listeners and the save handler to log the errors they catch.
     */
    private static final Logger LOGGER = Logger.getLogger(AttachEquipmentFormController.class);
}
