/*
 * Holds int codes for segregation traits and risk levels, with no behavior of its own. Traits are
 * grouped as numbered hazard-class codes, then explosives codes with letter suffixes, then cargo
 * and location traits, then named substances, and the last three are RISK codes. Values run from 1
 * to 77 in declaration order with no gaps or repeats.
 */
package com.talbero.inventory.business.imdg;

public class Segregation {

    /**
     * Segregation States
     */
    public static final int TRAIT_Explosives_11 = 1;
    /**
     * Explosives codes 11 to 16 take values 1 to 6, so the digit after the leading 1 equals the
     * value.
     */
    public static final int TRAIT_Explosives_12 = 2;
    public static final int TRAIT_Explosives_13 = 3;
    public static final int TRAIT_Explosives_14 = 4;
    public static final int TRAIT_Explosives_15 = 5;
    public static final int TRAIT_Explosives_16 = 6;
    
    /**
     * TRAIT_InflammableGas_2 and TRAIT_PoisonGas_2 share a suffix but carry separate values, 7 and
     * 10, so the suffix alone does not identify a code.
     */
    public static final int TRAIT_InflammableGas_2 = 7;
    public static final int TRAIT_InflammableGas_21 = 8;
    public static final int TRAIT_NonFlammableGas_22 = 9;
    public static final int TRAIT_PoisonGas_2 = 10;
    
    /**
     * Codes here take 11 to 14; the unsuffixed TRAIT_InflammableLiquid_3 has its own value,
     * separate from the 31 to 33 entries.
     */
    public static final int TRAIT_InflammableLiquid_3 = 11;
    public static final int TRAIT_InflammableLiquid_31 = 12;
    public static final int TRAIT_InflammableLiquid_32 = 13;
    public static final int TRAIT_InflammableLiquid_33 = 14;
    
    public static final int TRAIT_InflammableSolid_41 = 15;
    public static final int TRAIT_SpontaneouslyCombustible_42 = 16;
    public static final int TRAIT_DangerousWhenWet_43 = 17;
    
    public static final int TRAIT_OxidizingAgent_51 = 18;
    public static final int TRAIT_OrganicPeroxide_52 = 19;
    
    public static final int TRAIT_Poison_61 = 20;
    public static final int TRAIT_InfectiousSubstance_62 = 21;
    
    public static final int TRAIT_Radioactive_7 = 22;
    
    public static final int TRAIT_Corrosives_8 = 23;
    
    public static final int TRAIT_OtherDangerousMaterial_9 = 24;
    
    /**
     * TRAIT_IMDGUnknown, value 25, sits between the numbered-class codes and the lettered
     * explosives codes.
     */
    public static final int TRAIT_IMDGUnknown = 25;
    
    /**
     * Lettered explosives codes take 26 to 38 and are separate values from the numbered explosives
     * codes 1 to 6; the letters used are a to h, j, k, l, n and s.
     */
    public static final int TRAIT_Explosives_1a = 26;
    public static final int TRAIT_Explosives_1b = 27;
    public static final int TRAIT_Explosives_1c = 28;
    public static final int TRAIT_Explosives_1d = 29;
    public static final int TRAIT_Explosives_1e = 30;
    public static final int TRAIT_Explosives_1f = 31;
    public static final int TRAIT_Explosives_1g = 32;
    public static final int TRAIT_Explosives_1h = 33;
    public static final int TRAIT_Explosives_1j = 34;
    public static final int TRAIT_Explosives_1k = 35;
    public static final int TRAIT_Explosives_1l = 36;
    public static final int TRAIT_Explosives_1n = 37;
    public static final int TRAIT_Explosives_1s = 38;
    
    /**
     * Codes 39 to 46 name cargo and stowage traits such as food, ignition and odor rather than
     * numbered classes.
     */
    public static final int TRAIT_Food = 39;
    public static final int TRAIT_Ignition = 40;
    public static final int TRAIT_AnimalVegOils = 41;
    public static final int TRAIT_OdorAbsorb = 42;
    public static final int TRAIT_OdorEmitting = 43;
    public static final int TRAIT_ExclusiveReeferTower =44;
    public static final int TRAIT_MailBagsEffects = 45;
    public static final int TRAIT_Photo = 46;
    
    /**
     * Named-substance codes take 47 to 69.
     */
    public static final int TRAIT_Acetylene = 47;
    public static final int TRAIT_Ammonia = 48;
    public static final int TRAIT_AmmoniumCmpnds = 49;
    public static final int TRAIT_Azides = 50;
    public static final int TRAIT_BlastExplosives = 51;
    public static final int TRAIT_Bromine = 52;
    public static final int TRAIT_Chlorates = 53;
    public static final int TRAIT_Chlorine = 54;
    public static final int TRAIT_Cyanides = 55;
    public static final int TRAIT_Diborane = 56;
    public static final int TRAIT_HalHydro = 57;
    public static final int TRAIT_HeavyMetals = 58;
    public static final int TRAIT_Hydrogen = 59;
    public static final int TRAIT_HydrogenPeroxide = 60;
    public static final int TRAIT_IronOxide = 61;
    public static final int TRAIT_LeadAndCmpnds = 62;
    public static final int TRAIT_MercAndCmpnds = 63;
    public static final int TRAIT_MercSalts = 64;
    public static final int TRAIT_NitricPercAcids = 65;
    public static final int TRAIT_Permanganates = 66;
    public static final int TRAIT_PowderedMetal = 67;
    public static final int TRAIT_Sulphur = 68;
    public static final int TRAIT_Acid = 69;
    
    /**
     * TRAIT_Nil at 74 is the last trait; the RISK codes follow directly after it.
     */
    public static final int TRAIT_MarinePollutant = 70;
    public static final int TRAIT_Heat = 71;
    public static final int TRAIT_EngineRoom = 72;
    public static final int TRAIT_People = 73;
    public static final int TRAIT_Nil = 74;
    
    /**
     * Risk codes 75 to 77 share one number range with the traits, so only the value tells a risk
     * from a trait; a constant added after RISK_SMPL would take 78 without clashing.
     */
    public static final int RISK_CMPL = 75;
    public static final int RISK_MPL = 76;
    public static final int RISK_SMPL = 77;
}
