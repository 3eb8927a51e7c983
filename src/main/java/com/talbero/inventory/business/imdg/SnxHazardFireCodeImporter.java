/*
 * Reads one hazard-fire-code element and creates or updates the matching record, keyed by IMDG
 * class and UN number. Both keys are required attributes; a new record also requires fire code and
 * fire code class, while an existing record only takes the attributes the element carries.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

public class SnxHazardFireCodeImporter extends AbstractSnxEntityImporter implements SnxHazardFireCodeBase {

  public void parseElement(Element inElement) throws BizViolation {
    Map<String, Object> hazfcodeRecordIdenMap = new HashMap<String, Object>();
    ImdgClass imdgClass = (ImdgClass) getRequiredAttributeValue(inElement, A_IMDG_CLASS, ImdgClass.class);
    String unNbr = getRequiredAttributeStringValue(inElement, A_UN_NUMBER);

    // The identifier map holds the IMDG class name, not the enum itself, together with the UN
    // number.
    hazfcodeRecordIdenMap.put(A_IMDG_CLASS, imdgClass.getName());
    hazfcodeRecordIdenMap.put(A_UN_NUMBER, unNbr);

    recordIdentifier(inElement, hazfcodeRecordIdenMap);

    // A null result means no record exists for this class and UN number pair, which selects the
    // create branch below.
    HazardFireCode hazfCode = HazardFireCode.findByImdgClassAndUnNbr(imdgClass, unNbr);

    boolean isCreating = hazfCode == null;
    //In case of update, only overwrite fields that were specified in the import file
    if (isCreating) {
      String fireCode = getRequiredAttributeStringValue(inElement, A_FIRE_CODE);
      String fireCodeClass = getRequiredAttributeStringValue(inElement, A_FIRE_CODE_CLASS);
      // Description is passed as null here and then set from the element just after the branch, on
      // both paths.
      hazfCode = HazardFireCode.create(imdgClass, unNbr, fireCode, fireCodeClass, null);
    } else {
      setOptionalStringProperty(inElement, A_FIRE_CODE, hazfCode, InventoryField.FIRECODE_FIRE_CODE);
      setOptionalStringProperty(inElement, A_FIRE_CODE_CLASS, hazfCode, InventoryField.FIRECODE_FIRE_CODE_CLASS);
    }
    setOptionalStringProperty(inElement, A_DESCRIPTION, hazfCode, InventoryField.FIRECODE_DESCRIPTION);
  }
}
