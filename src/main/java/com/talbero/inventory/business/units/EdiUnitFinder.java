/*
 * Decides, for an EDI posting of one container, whether to reuse the live facility visit of an
 * existing unit, create a new unit and visit, or do nothing. The constructor loads an ordered list
 * of rule predicates and a fallback action from the EDI_CREATE_UPDATE_UNIT XML setting, picking
 * the section named by the posting message. findOrCreateUfv then looks up the unit, derives its
 * category, translated transit state and outbound carrier status, and asks the predicates for an
 * action. A CREATE action builds and advises a new unit, an UPDATE action returns the existing
 * visit, and any other outcome returns null.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EdiUnitPredicate;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * To find or Create Unit either/booking/gate/arrivalEvent based on category(Important for booking there will no UFV).
 */
public class EdiUnitFinder {

    /**
     * The posting message name must be set before initializePredicates runs, because it selects
     * which child element of the settings root is read; the rules are read once per instance.
     */
    public EdiUnitFinder(String inPostingMsg) {
        _postingMsg = inPostingMsg;
        initializePredicates();
    }


    /**
     * Find or create the Unit/UFV on EDI posting.
     *
     * @param inEdiPostingContext
     * @param inFacility
     * @param inContainer
     * @param inCategory
     * @param inIbCv
     * @param inLine
     * @param inVesselVisit
     * @param inIsImportToTrans Boolean (for booking posting only) to update import unit to trans unit
     * @return UnitFacilityVisit
     * @throws BizViolation
     */
    public UnitFacilityVisit findOrCreateUfv(EdiPostingContext inEdiPostingContext, Facility inFacility, Container inContainer,
                                             UnitCategoryEnum inCategory, CarrierVisit inIbCv, CarrierVisit inVesselVisit,
                                             ScopedBizUnit inLine, boolean inIsImportToTrans) throws BizViolation {

        // Without any usable rule or fallback action no decision can be made, so the method
        // returns null before querying units.
        if (getEdiUnitPredicates().isEmpty() && _defaultAction == null) {
            return null;
        }
        // An active unit takes precedence; advised units arriving by truck, train or vessel are
        // only searched when none is active, and the first match is used.
        Unit unit = getUnitFinder().findActiveUnit(inFacility.getFcyComplex(), inContainer);
        UnitFacilityVisit existingUfv = null;
        String action = null;
        UnitFacilityVisit ufv = null;
        if (unit != null) {
            existingUfv = unit.getUfvForFacilityLiveOnly(inFacility);
        } else {
            List<Unit> unitList = getUnitFinder().findAdvisedUnits(inFacility.getFcyComplex(), inContainer,
                    new LocTypeEnum[]{LocTypeEnum.TRUCK, LocTypeEnum.TRAIN, LocTypeEnum.VESSEL}, inCategory);
            if (!unitList.isEmpty()) {
                unit = unitList.get(0);
                existingUfv = unit.getUfvForFacilityLiveOnly(inFacility);
            }

        }
        // When no live visit exists at this facility, neither branch runs and null is returned, so
        // creation only ever follows from a rule evaluated against an existing visit.
        if (existingUfv != null) {
            String unitCategory = existingUfv.getUfvUnit().getUnitCategory().getKey();

            // For booking postings with the import-to-trans flag, an existing import unit is
            // handed back directly and the rules are skipped.
            if (BOOKING.equals(_postingMsg) && unitCategory.equals(IMPORT) && inIsImportToTrans) {
                action = UPDATE;
                return existingUfv;
            }
            // The transit state is matched as its translated description in the user's locale,
            // uppercased, so configured unitTstate values must be written in that same form.
            String ufvTState = getMessageTranslator().getMessage(existingUfv.getUfvTransitState().getDescriptionPropertyKey());

            action = findActionFromEdiBookingPredicateSettings(inCategory.getKey(), unitCategory, ufvTState.toUpperCase(),
                    determineObCvStatusValue(inVesselVisit, existingUfv));

            // An action other than CREATE or UPDATE, or no action at all, leaves ufv null.
            if (action != null) {
                if (CREATE.equalsIgnoreCase(action)) {
                    ufv = createUfv(inEdiPostingContext, inFacility, inCategory, inIbCv, inVesselVisit, inContainer, inLine);
                } else if (UPDATE.equalsIgnoreCase(action)) {
                    return existingUfv;
                }
            }
        }
        return ufv;
    }

    /**
     * The translator follows the locale of the current thread's user context, so results depend on
     * who is posting.
     */
    private static MessageTranslator getMessageTranslator()  {
        Locale locale = ContextHelper.getThreadUserContext().getUserLocale();

        IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider)
                PortalApplicationContext.getBean("messageTranslatorProvider");
        return translatorProvider.getMessageTranslator(locale);
    }

    /**
     * Create a unit with the given category and advise it to the facility
     *
     * @param inEdiPostingContext
     * @param inFacility
     * @param inCategory
     * @param inIbCv
     * @param inVesselVisit
     * @param inContainer
     * @param inLine
     * @return
     * @throws BizViolation
     */
    private UnitFacilityVisit createUfv(EdiPostingContext inEdiPostingContext, Facility inFacility, UnitCategoryEnum inCategory, CarrierVisit inIbCv, CarrierVisit inVesselVisit, Container inContainer, ScopedBizUnit inLine) throws BizViolation {
        // The unit is created on the inbound carrier visit with the vessel visit as outbound and
        // the given line operator; its category is then forced to the requested one if the manager
        // chose another.
        UnitFacilityVisit ufv = getUnitMngr().createContainerizedUnit(null, inFacility, inIbCv, inVesselVisit, inContainer, null, null, inLine);
        Unit unit = ufv.getUfvUnit();

        if (!unit.getUnitCategory().equals(inCategory)) {
            unit.setFieldValue(InventoryField.UNIT_CATEGORY, inCategory);
        }

        // Advising positions the unit on the inbound carrier visit, and the returned visit
        // replaces the one from creation.
        ufv = unit.adviseToFacility(inFacility, LocPosition.createLocPosition(inIbCv, null, null), inVesselVisit);

        // The preadvise event is recorded only when advising produced a new visit, so an
        // already-advised unit gets no duplicate event.
        if (ufv != null && ufv.isNewlyCreated()) {
            ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
            srvcMgr.recordEvent(EventEnum.UNIT_PREADVISE, null, null, null, ufv.getUfvUnit());
        }

        return ufv;
    }

    /**
     * From edi posting context, if new CV is getting set, find the obcv status of the unit/ufv
     *
     * @param inNewCv
     * @param existingUfv
     * @return GEN_CARRIER if the new CV or the old CV is generic
     * else SAME/DIFF if there is an existing ufv
     * else null
     */
    private static String determineObCvStatusValue(CarrierVisit inNewCv, UnitFacilityVisit existingUfv) {
        String obCvStatus = null;
        // A generic new carrier always yields GEN_CARRIER, even when there is no existing visit.
        if (inNewCv != null && inNewCv.isGenericCv()) {
            obCvStatus = OB_GEN_CARRIER;
        } else if (existingUfv != null) {
            // The actual outbound carrier wins over the intended one. Example: actual null,
            // intended V1, new V1 gives SAME; actual V2 and new V1 gives DIFF; both null gives
            // DIFF because obCv is null.
            CarrierVisit obCv = existingUfv.getUfvObCv() != null ? existingUfv.getUfvObCv() : existingUfv.getUfvIntendedObCv();
            if (obCv != null && obCv.isGenericCv()) {
                obCvStatus = OB_GEN_CARRIER;
            } else if (obCv != null && obCv.equals(inNewCv)) {
                obCvStatus = OB_SAME;
            } else {
                obCvStatus = OB_DIFF;
            }
        }
        return obCvStatus;
    }

    /**
     * Get attribute value from inElement
     * @param inElement
     * @param inAttributeValue
     * @return
     */
    private String getAttributeValue(Element inElement, String inAttributeValue) {
        // Returns the attribute trimmed, or null when the attribute is absent, so callers can test
        // emptiness uniformly.
        return inElement.getAttributeValue(inAttributeValue) == null ? null : inElement.getAttributeValue(inAttributeValue).trim();
    }

    /**
     * Initialize the predicates from the EDI_CREATE_UPDATE_UNIT setting
     */
    private void initializePredicates() {
        String xmlStringDoc = ArgoConfig.EDI_CREATE_UPDATE_UNIT.getSetting(ContextHelper.getThreadUserContext());
        // With no setting the predicate list stays empty and the fallback action null, which makes
        // findOrCreateUfv return null.
        if (xmlStringDoc == null || xmlStringDoc.isEmpty()) {
            return;
        }
        Document settings = null;
        // A parse failure is logged and leaves settings null, handled just below by returning with
        // no rules.
        try {
            settings = XmlUtil.parse(xmlStringDoc);
        } catch (Exception e) {
            LOGGER.error("Parse error while reading the setting EDI_CREATE_UPDATE_UNIT" + e);
        }
        if (settings == null) {
            LOGGER.warn("Could not parse XML settings. Unable to get xml booking unit setting.");
            return;
        }
        Element root = settings.getRootElement();
        if (root != null) {
            // Only the first element named after the posting message is read; any further sections
            // with the same name are ignored.
            List unitEntries = root.getChildren(_postingMsg);
            if (unitEntries != null && !unitEntries.isEmpty()) {
                Element unitChildElement = (Element) unitEntries.get(0);
                    String defaultAction = unitChildElement.getAttributeValue(DEFAULT_ACTION);
                    _defaultAction = ArgoUtils.isNotEmpty(defaultAction) ? defaultAction.trim() : null;
                LOGGER.info(_postingMsg + " default action is " + _defaultAction);
                List unitChildPredicates = unitChildElement.getChildren();
                for (Object unitPredicateElement : unitChildPredicates) {
                    Element element = (Element) unitPredicateElement;
                    String ediCategory = getAttributeValue(element, EDI_CATEGORY);
                    String unitCategory = getAttributeValue(element, UNIT_CATEGORY);
                    String unitTstate = getAttributeValue(element, UNIT_TRANSIT_STATE);
                    String existingObCv = getAttributeValue(element, EXISTING_OB_CV);
                    // The action is the element's text content, trimmed.
                    String action = element.getValue() == null ? null : element.getValue().trim();
                    List<String> unitTStates = new ArrayList<String>();
                    if (ArgoUtils.isNotEmpty(unitTstate)) {
                        // The transit state list is comma separated and uppercased to match the
                        // uppercased translated state at lookup. Example: " advised, inbound "
                        // gives ["ADVISED", "INBOUND"].
                        StringTokenizer unitTstateTokenizer = new StringTokenizer(unitTstate, ",");
                        while (unitTstateTokenizer.hasMoreTokens()) {
                            unitTStates.add(unitTstateTokenizer.nextToken().trim().toUpperCase());
                        }
                    }
                    // Ignore if any of the attributes value is empty/null
                    if (!(ArgoUtils.isNotEmpty(action) && ArgoUtils.isNotEmpty(ediCategory) && ArgoUtils.isNotEmpty(unitCategory) && !unitTStates.isEmpty())) {
                        continue;
                    }
                    // Predicates keep document order, which decides precedence when several could
                    // match.
                    EdiUnitPredicate ediUnitPredicate = new EdiUnitPredicate(ediCategory, unitCategory, unitTStates, existingObCv, action);
                    _ediUnitPredicates.add(ediUnitPredicate);
                }
            }
            LOGGER.info("edi unit Predicate size = " + _ediUnitPredicates.size());
        }

    }

    /**
     * Find the action for an Category from EDI booking unit predicate settings
     *
     * @param inEdiCategory
     * @param inUnitCategory
     * @param inUnitTstate
     * @param inObCvStatusValue
     * @return CREATE/UPDATE/REJECT
     */
    private String findActionFromEdiBookingPredicateSettings(String inEdiCategory, String inUnitCategory, String inUnitTstate, String inObCvStatusValue) {
        String action = null;
        String defaultAction = null;
        for (EdiUnitPredicate ediUnitPredicate : _ediUnitPredicates) {
            // The first predicate matching all four criteria wins; category and carrier status
            // compare case-insensitively, while the transit state needs an exact match against the
            // uppercased list. The carrier status is never null here because the caller passes an
            // existing visit.
            if (inEdiCategory.equalsIgnoreCase(ediUnitPredicate.getEdiCategory()) &&
                    inUnitCategory.equalsIgnoreCase(ediUnitPredicate.getUnitCategory()) &&
                    ediUnitPredicate.getUnitTstates().contains(inUnitTstate) &&
                    inObCvStatusValue.equalsIgnoreCase(ediUnitPredicate.getExistingObCv())) {
                action = ediUnitPredicate.getAction().trim();
                break;
            }
        }

        // When no predicate matches, the section's default attribute is used, which may itself be
        // null.
        if (action == null) {
            action = _defaultAction;
        }
        return action;
    }

    public ArrayList<EdiUnitPredicate> getEdiUnitPredicates() {
        return _ediUnitPredicates;
    }

    private UnitManager getUnitMngr() {
        return (UnitManager) Roastery.getBean("unitManager");
    }

    private static UnitFinder getUnitFinder() {
        return (UnitFinder) Roastery.getBean("unitFinder");
    }

    /**
     * Name of the settings section and posting type, compared with BOOKING for the import-to-trans
     * shortcut.
     */
    private String _postingMsg;
    /**
     * Fallback action from the section's default attribute, trimmed, or null.
     */
    private String _defaultAction;
    /**
     * Parsed rules; returned as the live list by getEdiUnitPredicates.
     */
    private ArrayList<EdiUnitPredicate> _ediUnitPredicates = new ArrayList();

    private static final String DEFAULT_ACTION = "default";
    private static final String EDI_CATEGORY = "ediCategory";
    private static final String UNIT_CATEGORY = "unitCategory";
    private static final String UNIT_TRANSIT_STATE = "unitTstate";
    private static final String EXISTING_OB_CV = "existingObCv";
    /**
     * Action keywords are compared case-insensitively against configured actions.
     */
    private static final String UPDATE = "UPDATE";
    private static final String CREATE = "CREATE";
    private static final String BOOKING = "booking";
    /**
     * Compared case-sensitively with the existing unit category key.
     */
    private static final String IMPORT = "IMPRT";
    /**
     * These three values are what determineObCvStatusValue produces and what existingObCv
     * attributes must contain to match.
     */
    private static final String OB_SAME = "SAME";
    private static final String OB_DIFF = "DIFF";
    private static final String OB_GEN_CARRIER = "GEN_CARRIER";

    private static final Logger LOGGER = Logger.getLogger(EdiUnitFinder.class);
}
