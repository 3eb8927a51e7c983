package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Imports SNX bundle messages that attach payload units to a unit or detach them from it.
 */
public class SnxUnitBundleImporter extends AbstractSnxInventoryEntityImporter {

	private static final String BUNDLE_ACTION_STORE = "S";
	private static final String BUNDLE_ACTION_DELETE = "D";

	/**
	 * Parse the Bundle Xml element and attach/detach the payloads in a bundle.
	 *
	 * @param inRootElement
	 * @throws BizViolation
	 */
	public void parseElement(Element inRootElement) throws BizViolation {
		Unit unit = findUnitFromUnitIdentityElement(inRootElement);
		// The tracker is created before any attach or detach below, so those changes come after
		// it.
		unit.createFieldChangeTracker();
		Element fullBundleElement = inRootElement.getChild("bundle", inRootElement.getNamespace());
		Element bundleUpdateElement = inRootElement.getChild("bundle-update", inRootElement.getNamespace());

		List<Unit> unitsAttached = null;
		// Captured before the message is applied, so cleanup compares against the payloads held
		// before this message.
		Collection<Unit> existingPayloadUnits = unit.getPayloadUnits();
		// When both elements are present, only the full bundle is applied.
		if (fullBundleElement != null) {
			applyFullBundleMessage(unit, fullBundleElement, existingPayloadUnits, unitsAttached);
		} else if (bundleUpdateElement != null) {
			applyBundleUpdateMessage(unit, bundleUpdateElement, existingPayloadUnits, unitsAttached);
		} else {
			// Neither element present: nothing is changed and no exception is thrown; the input is
			// only logged.
			LOGGER.error("Bundle element is not present in given input..\n" + XmlUtil.toString(inRootElement, true));
		}
	}


	// ------------------------------------- apply message imports ---------------------------

	private void applyFullBundleMessage(Unit inUnit, Element inBundleElement, Collection<Unit> inExistingPayloadUnits, List<Unit> inOutUnitsAttached) throws BizViolation {
		List<Element> equipmentList = inBundleElement.getChildren("equipment", inBundleElement.getNamespace());
		if (equipmentList != null && !equipmentList.isEmpty()) {
			inOutUnitsAttached = new ArrayList<Unit>(equipmentList.size());
			for (Element equipElement : equipmentList) {
				String ctrId = getRequiredAttributeStringValue(equipElement, "id");
				// An absent swipe attribute means true.
				Boolean swipe = AttributeUtils.getAttributeAsBooleanOrDefault(equipElement.getAttributeValue("swipe"), true);
				applyFullBundleMessage(inUnit, ctrId, swipe, inOutUnitsAttached);
			}
		}

		// Runs after all attachments, so payloads named in the message are already in the attached
		// list and are kept.
		cleanUpExistingPayloadUnits(inUnit, inExistingPayloadUnits, inOutUnitsAttached);
	}

	/**
	 * Attach a single payload of a full bundle, reusing it if it is already attached.
	 *
	 * @param inUnit
	 * @param inCtrId
	 * @param inSwipe
	 * @throws BizViolation
	 */
	private static void applyFullBundleMessage(Unit inUnit, String inCtrId, boolean inSwipe, List<Unit> inOutAttachedUnits) throws BizViolation {
		Unit attachedUnit = inUnit.getAttachedUnit(Container.findContainer(inCtrId));
		// A container already attached is reused rather than attached again, and is still recorded
		// so cleanup keeps it.
		if (attachedUnit != null) {
			inOutAttachedUnits.add(attachedUnit);
			return;
		}
		Unit newUnit = inUnit.validateLocationAndAttachEquipment(inCtrId, EqUnitRoleEnum.PAYLOAD, inSwipe, true, null, true);
		inOutAttachedUnits.add(newUnit);
	}

	/**
	 * This is to apply Bundle-update message to add or remove payloads from a container.
	 *
	 * @param inUnit
	 * @throws BizViolation
	 */
	protected void applyBundleUpdateMessage(Unit inUnit, Element inBundleElement, Collection<Unit> inExistingPayloadUnits, List<Unit> inOutUnitsAttached) throws BizViolation {

		List<Element> equipmentList = inBundleElement.getChildren("equipment", inBundleElement.getNamespace());
		if (equipmentList != null && !equipmentList.isEmpty()) {
			inOutUnitsAttached =  new ArrayList<Unit>(equipmentList.size());
			for (Element equipElement : equipmentList) {
				String ctrId = getRequiredAttributeStringValue(equipElement, "id");
				Boolean swipe = AttributeUtils.getAttributeAsBooleanOrDefault(equipElement.getAttributeValue("swipe"), true);
				String action = equipElement.getAttributeValue("action");
				applyBundleUpdateMessage(inUnit, ctrId, action, swipe, inOutUnitsAttached);
			}
		}
	}

	/**
	 * This is to add a payload to or remove it from the bundle, depending on the action.
	 *
	 * @param inUnit
	 * @param inCtrId
	 * @param inAction
	 * @throws BizViolation
	 */
	private static void applyBundleUpdateMessage(Unit inUnit, String inCtrId, String inAction, boolean inSwipe, List<Unit> inOutAttachedUnits) throws BizViolation {
		// A blank action counts as store; any value other than S or D is rejected before this
		// equipment changes anything.
		if (StringUtils.isNotBlank(inAction) && !BUNDLE_ACTION_DELETE.equals(inAction) && !BUNDLE_ACTION_STORE.equals(inAction)) {
			throw AbstractSnxEntityImporter.invalidValue("action", inAction);
		}
		// A null or blank action falls through to the attach branch.
		if (BUNDLE_ACTION_DELETE.equals(inAction)) {
			inUnit.detachPayload(inCtrId);
		} else {
			Unit newUnit = inUnit.validateLocationAndAttachEquipment(inCtrId, EqUnitRoleEnum.PAYLOAD, inSwipe, true, null, true);
			inOutAttachedUnits.add(newUnit);
		}
	}

	/**
	 * remove the existing units those are not fall into the action of creating within bundle element
	 *
	 * @param inUnit
	 * @param inExistingPayloadUnits
	 * @param inAttachedPayloadUnits
	 * @throws BizViolation
	 */
	private static void cleanUpExistingPayloadUnits(Unit inUnit, Collection<Unit> inExistingPayloadUnits, List<Unit> inAttachedPayloadUnits) throws BizViolation {
		if (inExistingPayloadUnits != null && !inExistingPayloadUnits.isEmpty()) {
			if (inAttachedPayloadUnits != null && !inAttachedPayloadUnits.isEmpty()) {
				// The previous flag is saved and restored in finally, so a caller's setting
				// survives even if detach throws.
				boolean prevValue = ContextHelper.isThreadSnxSupressInternalUnitEvents();
				try {
					// Internal unit events are suppressed only while the payloads left out of the
					// message are detached.
					ContextHelper.setThreadSnxSupressInternalUnitEvents(true);
					inExistingPayloadUnits.removeAll(inAttachedPayloadUnits);
					for (Unit payloadUnit : inExistingPayloadUnits) {
						payloadUnit.detach();
					}
				} finally {
					ContextHelper.setThreadSnxSupressInternalUnitEvents(prevValue);
				}
			}
		}
	}

	private static final Logger LOGGER = Logger.getLogger(SnxUnitBundleImporter.class);
}
