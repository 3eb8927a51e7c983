package com.talbero.inventory.business.api;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.extensions.IMobileTwoFieldSortDomainQueryContext;
import com.talbero.framework.util.message.MessageCollector;

import java.util.Map;

/**
 *
 * Interface for UnitReefer methods
 *
 */
public interface IUnitReefer {

    /**
     * Name under which the implementation is looked up. Each query below has an overload with and
     * without a two-field sort context, so a change to one signature usually needs the matching
     * change to the other.
     */
    public static final String BEAN_ID = "unitReefer";

    /**
     * Get reefer unit areas that needs to be attended at any given moment.
     * Areas that are at some level below (out of) the desired PULP are only considered
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param isForZone
     * @param inFieldQueryContext
     * @return
     */
    public Map getReeferUnitAreasNeedingAttention(final UserContext inUserContext,
                                                  final MessageCollector inMessageCollector, boolean isForZone,
                                                  IMobileTwoFieldSortDomainQueryContext inFieldQueryContext);

    /**
     * Get reefer unit areas that needs to be attended at any given moment.
     * Areas that are at some level below (out of) the desired PULP are only considered
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param isForZone
     * @return
     */
    public Map getReeferUnitAreasNeedingAttention(final UserContext inUserContext,
                                                  final MessageCollector inMessageCollector, boolean isForZone);

    /**
     * Get list of reefer units that are in a given yard-block but are not
     * in desired plugged-in area
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBlockName
     * @param isZoneList
     * @param holdCarrierGkey
     * @param inFieldQueryContext
     * @return
     */
    public Map getReeferUnitsInYardAreaNeedingAttention(final UserContext inUserContext,
                                                        final MessageCollector inMessageCollector,
                                                        final String inYardBlockName, boolean isZoneList, Long holdCarrierGkey,
                                                        IMobileTwoFieldSortDomainQueryContext inFieldQueryContext);

    /**
     * Get list of reefer units that are in a give yard-block but are not in desired
     * plugged-in area
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBlockName
     * @param isZoneList
     * @param holdCarrierGkey
     * @return
     */
    public Map getReeferUnitsInYardAreaNeedingAttention(final UserContext inUserContext,
                                                        final MessageCollector inMessageCollector,
                                                        final String inYardBlockName, boolean isZoneList, Long holdCarrierGkey);
}
