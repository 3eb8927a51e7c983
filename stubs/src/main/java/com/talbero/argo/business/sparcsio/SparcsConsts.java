package com.talbero.argo.business.sparcsio;

/** Stand-in for the host framework: the one-letter codes of the SPARCS interface (category, freight status, equipment, location, reefer and deck qualifiers) and its door direction "same". */
public interface SparcsConsts {

  Character CTGY_EXPORT = 'E';
  Character CTGY_IMPORT = 'I';
  Character CTGY_TRANSHIP = 'T';
  Character CTGY_STORAGE = 'S';
  Character CTGY_DOMESTIC = 'D';
  Character CTGY_THROUGH = 'H';
  Character CTGY_RESTOW = 'R';
  Character CTGY_UNKNOWN = 'U';
  Character STAT_FCL = 'F';
  Character STAT_LCL = 'L';
  Character STAT_MTY = 'E';
  Character STAT_UNK = 'U';
  Character EQPQ_CTR = 'C';
  Character EQPQ_CHS = 'H';
  Character EQPQ_CAS = 'A';
  Character EQPQ_BMB = 'B';
  Character LOCQ_VESSEL = 'V';
  Character LOCQ_TRUCK = 'T';
  Character LOCQ_RAIL = 'R';
  Character LOCQ_UNKNOWN = 'U';
  Character RFRQ_NON_REEFER = 'N';
  Character RFRQ_AIR_COOLED = 'A';
  Character RFRQ_AIR_COOLED_SINGLE_VOLTAGE = 'S';
  Character RFRQ_WATER_COOLED = 'W';
  Character RFRQ_WATER_COOLED_SINGLE_VOLTAGE = 'X';
  Character RFRQ_FANTAINER = 'F';
  Character RFRQ_PORT_HOLE = 'P';
  Character RFRQ_INTEGRAL = 'I';
  Character RSTQ_ABOVE = 'A';
  Character RSTQ_BELOW = 'B';
  Character RSTQ_UNDEF = 'U';

  Long L_DOOR_SAME = 0L;
}
