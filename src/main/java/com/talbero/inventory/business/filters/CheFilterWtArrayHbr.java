/*
 * Abstract base holding one weight entry of a Che filter: a String field name with Long lower and
 * upper bounds, each with a plain getter and setter.
 */
package com.talbero.inventory.business.filters;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * This is a base(hbr) class for CheFilter weight ranges
 */
public abstract class CheFilterWtArrayHbr extends HibernatingEntity implements Serializable {
        private String chefilterwtarrayWeightField ;
        /**
         * Lower and upper are independent nullable Longs. No check keeps lower at or below upper,
         * so a pair such as 30000 and 10000 is stored as given.
         */
        private Long chefilterwtarrayWeightLower ;
        private Long chefilterwtarrayWeightUpper ;

        public String getChefilterwtarrayWeightField() {
            return chefilterwtarrayWeightField;
        }

        public void setChefilterwtarrayWeightField(String chefilterwtarrayWeightField) {
            this.chefilterwtarrayWeightField = chefilterwtarrayWeightField;
        }

        public Long getChefilterwtarrayWeightLower() {
            return chefilterwtarrayWeightLower;
        }

        public void setChefilterwtarrayWeightLower(Long chefilterwtarrayWeightLower) {
            this.chefilterwtarrayWeightLower = chefilterwtarrayWeightLower;
        }

        public Long getChefilterwtarrayWeightUpper() {
            return chefilterwtarrayWeightUpper;
        }

        public void setChefilterwtarrayWeightUpper(Long chefilterwtarrayWeightUpper) {
            this.chefilterwtarrayWeightUpper = chefilterwtarrayWeightUpper;
        }
}
