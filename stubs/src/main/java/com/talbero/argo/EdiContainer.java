/*
 * Holds container values as plain fields: each getter returns what its setter stored, or null
 * until set, and no value is checked, parsed or converted. Each addNew method for a single child
 * replaces the held child with a fresh empty one and returns it, so a second call drops the first.
 * The stow instruction, seal number and damage lists start empty. addNewSpecialStowInstructions
 * appends to its list, and getDamageArray returns a new array copied from the damage list.
 */
package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;
import java.util.Calendar;

/** Stand-in for the host framework: the EDI container, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiContainer {
    private Calendar _containerArrivedDateTime;
    private String _containerArrivedPositionSlot;
    private Calendar _containerDepartedDateTime;
    private String _containerCategory;
    private String _containerCurrentPositionSlot;
    private String _containerDeclaredOutboundMode;
    private String _containerExamStatus;
    private String _containerGrade;
    private String _containerGrossWt;
    private String _containerGrossWtUnit;
    private String _containerGroupCode;
    private String _containerHandlingInstructions;
    private String _containerISOcode;
    private String _containerInbondStatus;
    private String _containerIntendedOutboundId;
    private String _containerIntendedOutboundMode;
    private String _containerMaterial;
    private String _containerNbr;
    private EdiOperator _containerOperator;
    private EdiOwner _containerOwner;
    private EdiOperator _containerPreviousOperator;
    private String _containerRemark;
    private String _containerRequiresPower;
    private String _containerRfrType;
    private String _containerSafeWt;
    private String _containerSafeWtUnit;
    private String _containerSealNumber1;
    private String _containerSealNumber2;
    private String _containerSealNumber3;
    private String _containerSealNumber4;
    private String _containerStatus;
    private String _containerTareWt;
    private String _containerTareWtUnit;
    private EdiVerifiedGrossMass _containerVerifiedGrossMass;
    private Dimension _dimension;
    private Port _dischargePort1;
    private Port _dischargePort2;
    private String _equipmentClass;
    private Port _loadPort;
    private Port _optionalPort1;
    private Port _optionalPort2;
    private Port _optionalPort3;
    private Port _originalLoadPort;
    private Temperature _temperature;
    private Port _transshipPort;
    private List<ContainerSealNumber> _containerSealNumbersList = new ArrayList<ContainerSealNumber>();
    private List<SpecialStowInstruction> _specialStowInstructionsList = new ArrayList<SpecialStowInstruction>();
    private List<Damage> _damageList = new ArrayList<Damage>();

    public Calendar getContainerArrivedDateTime() {
        return _containerArrivedDateTime;
    }

    public void setContainerArrivedDateTime(Calendar inContainerArrivedDateTime) {
        _containerArrivedDateTime = inContainerArrivedDateTime;
    }

    public void setContainerDepartedDateTime(Calendar inContainerDepartedDateTime) {
        _containerDepartedDateTime = inContainerDepartedDateTime;
    }

    public String getContainerArrivedPositionSlot() {
        return _containerArrivedPositionSlot;
    }

    public void setContainerArrivedPositionSlot(String inContainerArrivedPositionSlot) {
        _containerArrivedPositionSlot = inContainerArrivedPositionSlot;
    }

    public String getContainerCategory() {
        return _containerCategory;
    }

    public void setContainerCategory(String inContainerCategory) {
        _containerCategory = inContainerCategory;
    }

    public String getContainerCurrentPositionSlot() {
        return _containerCurrentPositionSlot;
    }

    public void setContainerCurrentPositionSlot(String inContainerCurrentPositionSlot) {
        _containerCurrentPositionSlot = inContainerCurrentPositionSlot;
    }

    public String getContainerDeclaredOutboundMode() {
        return _containerDeclaredOutboundMode;
    }

    public void setContainerDeclaredOutboundMode(String inContainerDeclaredOutboundMode) {
        _containerDeclaredOutboundMode = inContainerDeclaredOutboundMode;
    }

    public String getContainerExamStatus() {
        return _containerExamStatus;
    }

    public void setContainerExamStatus(String inContainerExamStatus) {
        _containerExamStatus = inContainerExamStatus;
    }

    public String getContainerGrade() {
        return _containerGrade;
    }

    public void setContainerGrade(String inContainerGrade) {
        _containerGrade = inContainerGrade;
    }

    public String getContainerGrossWt() {
        return _containerGrossWt;
    }

    public void setContainerGrossWt(String inContainerGrossWt) {
        _containerGrossWt = inContainerGrossWt;
    }

    public String getContainerGrossWtUnit() {
        return _containerGrossWtUnit;
    }

    public void setContainerGrossWtUnit(String inContainerGrossWtUnit) {
        _containerGrossWtUnit = inContainerGrossWtUnit;
    }

    public String getContainerGroupCode() {
        return _containerGroupCode;
    }

    public void setContainerGroupCode(String inContainerGroupCode) {
        _containerGroupCode = inContainerGroupCode;
    }

    public String getContainerHandlingInstructions() {
        return _containerHandlingInstructions;
    }

    public void setContainerHandlingInstructions(String inContainerHandlingInstructions) {
        _containerHandlingInstructions = inContainerHandlingInstructions;
    }

    public String getContainerISOcode() {
        return _containerISOcode;
    }

    public void setContainerISOcode(String inContainerISOcode) {
        _containerISOcode = inContainerISOcode;
    }

    public String getContainerInbondStatus() {
        return _containerInbondStatus;
    }

    public void setContainerInbondStatus(String inContainerInbondStatus) {
        _containerInbondStatus = inContainerInbondStatus;
    }

    public String getContainerIntendedOutboundId() {
        return _containerIntendedOutboundId;
    }

    public void setContainerIntendedOutboundId(String inContainerIntendedOutboundId) {
        _containerIntendedOutboundId = inContainerIntendedOutboundId;
    }

    public String getContainerIntendedOutboundMode() {
        return _containerIntendedOutboundMode;
    }

    public void setContainerIntendedOutboundMode(String inContainerIntendedOutboundMode) {
        _containerIntendedOutboundMode = inContainerIntendedOutboundMode;
    }

    public String getContainerMaterial() {
        return _containerMaterial;
    }

    public void setContainerMaterial(String inContainerMaterial) {
        _containerMaterial = inContainerMaterial;
    }

    public String getContainerNbr() {
        return _containerNbr;
    }

    public void setContainerNbr(String inContainerNbr) {
        _containerNbr = inContainerNbr;
    }

    public EdiOperator getContainerOperator() {
        return _containerOperator;
    }

    public void setContainerOperator(EdiOperator inContainerOperator) {
        _containerOperator = inContainerOperator;
    }

    public EdiOperator addNewContainerOperator() {
        _containerOperator = new EdiOperator();
        return _containerOperator;
    }

    public EdiOwner getContainerOwner() {
        return _containerOwner;
    }

    public void setContainerOwner(EdiOwner inContainerOwner) {
        _containerOwner = inContainerOwner;
    }

    public EdiOwner addNewContainerOwner() {
        _containerOwner = new EdiOwner();
        return _containerOwner;
    }

    public EdiOperator getContainerPreviousOperator() {
        return _containerPreviousOperator;
    }

    public void setContainerPreviousOperator(EdiOperator inContainerPreviousOperator) {
        _containerPreviousOperator = inContainerPreviousOperator;
    }

    public EdiOperator addNewContainerPreviousOperator() {
        _containerPreviousOperator = new EdiOperator();
        return _containerPreviousOperator;
    }

    public String getContainerRemark() {
        return _containerRemark;
    }

    public void setContainerRemark(String inContainerRemark) {
        _containerRemark = inContainerRemark;
    }

    public String getContainerRequiresPower() {
        return _containerRequiresPower;
    }

    public void setContainerRequiresPower(String inContainerRequiresPower) {
        _containerRequiresPower = inContainerRequiresPower;
    }

    public String getContainerRfrType() {
        return _containerRfrType;
    }

    public void setContainerRfrType(String inContainerRfrType) {
        _containerRfrType = inContainerRfrType;
    }

    public String getContainerSafeWt() {
        return _containerSafeWt;
    }

    public void setContainerSafeWt(String inContainerSafeWt) {
        _containerSafeWt = inContainerSafeWt;
    }

    public String getContainerSafeWtUnit() {
        return _containerSafeWtUnit;
    }

    public void setContainerSafeWtUnit(String inContainerSafeWtUnit) {
        _containerSafeWtUnit = inContainerSafeWtUnit;
    }

    public String getContainerSealNumber1() {
        return _containerSealNumber1;
    }

    public void setContainerSealNumber1(String inContainerSealNumber1) {
        _containerSealNumber1 = inContainerSealNumber1;
    }

    public String getContainerSealNumber2() {
        return _containerSealNumber2;
    }

    public void setContainerSealNumber2(String inContainerSealNumber2) {
        _containerSealNumber2 = inContainerSealNumber2;
    }

    public String getContainerSealNumber3() {
        return _containerSealNumber3;
    }

    public void setContainerSealNumber3(String inContainerSealNumber3) {
        _containerSealNumber3 = inContainerSealNumber3;
    }

    public String getContainerSealNumber4() {
        return _containerSealNumber4;
    }

    public void setContainerSealNumber4(String inContainerSealNumber4) {
        _containerSealNumber4 = inContainerSealNumber4;
    }

    public String getContainerStatus() {
        return _containerStatus;
    }

    public void setContainerStatus(String inContainerStatus) {
        _containerStatus = inContainerStatus;
    }

    public String getContainerTareWt() {
        return _containerTareWt;
    }

    public void setContainerTareWt(String inContainerTareWt) {
        _containerTareWt = inContainerTareWt;
    }

    public String getContainerTareWtUnit() {
        return _containerTareWtUnit;
    }

    public void setContainerTareWtUnit(String inContainerTareWtUnit) {
        _containerTareWtUnit = inContainerTareWtUnit;
    }

    public EdiVerifiedGrossMass getContainerVerifiedGrossMass() {
        return _containerVerifiedGrossMass;
    }

    public void setContainerVerifiedGrossMass(EdiVerifiedGrossMass inContainerVerifiedGrossMass) {
        _containerVerifiedGrossMass = inContainerVerifiedGrossMass;
    }

    public EdiVerifiedGrossMass addNewContainerVerifiedGrossMass() {
        _containerVerifiedGrossMass = new EdiVerifiedGrossMass();
        return _containerVerifiedGrossMass;
    }

    public Dimension getDimension() {
        return _dimension;
    }

    public void setDimension(Dimension inDimension) {
        _dimension = inDimension;
    }

    public Dimension addNewDimension() {
        _dimension = new Dimension();
        return _dimension;
    }

    public Port getDischargePort1() {
        return _dischargePort1;
    }

    public void setDischargePort1(Port inDischargePort1) {
        _dischargePort1 = inDischargePort1;
    }

    public Port addNewDischargePort1() {
        _dischargePort1 = new Port();
        return _dischargePort1;
    }

    public Port getDischargePort2() {
        return _dischargePort2;
    }

    public void setDischargePort2(Port inDischargePort2) {
        _dischargePort2 = inDischargePort2;
    }

    public Port addNewDischargePort2() {
        _dischargePort2 = new Port();
        return _dischargePort2;
    }

    public String getEquipmentClass() {
        return _equipmentClass;
    }

    public void setEquipmentClass(String inEquipmentClass) {
        _equipmentClass = inEquipmentClass;
    }

    public Port getLoadPort() {
        return _loadPort;
    }

    public void setLoadPort(Port inLoadPort) {
        _loadPort = inLoadPort;
    }

    public Port addNewLoadPort() {
        _loadPort = new Port();
        return _loadPort;
    }

    public Port getOptionalPort1() {
        return _optionalPort1;
    }

    public void setOptionalPort1(Port inOptionalPort1) {
        _optionalPort1 = inOptionalPort1;
    }

    public Port addNewOptionalPort1() {
        _optionalPort1 = new Port();
        return _optionalPort1;
    }

    public Port getOptionalPort2() {
        return _optionalPort2;
    }

    public void setOptionalPort2(Port inOptionalPort2) {
        _optionalPort2 = inOptionalPort2;
    }

    public Port addNewOptionalPort2() {
        _optionalPort2 = new Port();
        return _optionalPort2;
    }

    public Port getOptionalPort3() {
        return _optionalPort3;
    }

    public void setOptionalPort3(Port inOptionalPort3) {
        _optionalPort3 = inOptionalPort3;
    }

    public Port addNewOptionalPort3() {
        _optionalPort3 = new Port();
        return _optionalPort3;
    }

    public Port getOriginalLoadPort() {
        return _originalLoadPort;
    }

    public void setOriginalLoadPort(Port inOriginalLoadPort) {
        _originalLoadPort = inOriginalLoadPort;
    }

    public Port addNewOriginalLoadPort() {
        _originalLoadPort = new Port();
        return _originalLoadPort;
    }

    public Temperature getTemperature() {
        return _temperature;
    }

    public void setTemperature(Temperature inTemperature) {
        _temperature = inTemperature;
    }

    public Temperature addNewTemperature() {
        _temperature = new Temperature();
        return _temperature;
    }

    public Port getTransshipPort() {
        return _transshipPort;
    }

    public void setTransshipPort(Port inTransshipPort) {
        _transshipPort = inTransshipPort;
    }

    public List<ContainerSealNumber> getContainerSealNumbersList() {
        return _containerSealNumbersList;
    }

    public List<SpecialStowInstruction> getSpecialStowInstructionsList() {
        return _specialStowInstructionsList;
    }

    public SpecialStowInstruction addNewSpecialStowInstructions() {
        SpecialStowInstruction item = new SpecialStowInstruction();
        _specialStowInstructionsList.add(item);
        return item;
    }

    public Damage[] getDamageArray() {
        return _damageList.toArray(new Damage[_damageList.size()]);
    }

    public Damage getDamageArray(int inIndex) {
        return _damageList.get(inIndex);
    }

    public int sizeOfDamageArray() {
        return _damageList.size();
    }

    public static class SpecialStowInstructions {
    }
}
