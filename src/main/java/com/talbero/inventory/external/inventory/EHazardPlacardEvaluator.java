/*
 * Contract with two overloads that map either a single HazardItem or a Hazards value to placards,
 * each placard paired with a Boolean.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.Placard;

import java.util.Map;

public interface EHazardPlacardEvaluator {

    Map<Placard, Boolean> getPlacards(HazardItem inHzrdi);

    Map<Placard, Boolean> getPlacards(Hazards inHazards);
}
