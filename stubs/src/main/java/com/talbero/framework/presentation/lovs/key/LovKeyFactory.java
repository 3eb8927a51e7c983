package com.talbero.framework.presentation.lovs.key;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.lovs.Style;

/** Stand-in for the host framework: makes list-of-values keys, equal when their key strings are. */
public class LovKeyFactory {
    public static LovKey valueOf(String inKey) {
        return new SimpleLovKey(inKey, null);
    }

    public static IDomainQueryLovKey valueOf(DomainQuery inQuery) {
        return new SimpleLovKey(String.valueOf(inQuery), inQuery);
    }

    private static class SimpleLovKey implements IDomainQueryLovKey {
        private final String _key;
        private final DomainQuery _query;
        private Style _style;

        SimpleLovKey(String inKey, DomainQuery inQuery) {
            _key = inKey;
            _query = inQuery;
        }

        public String getKey() {
            return _key;
        }

        public String getFilter() {
            return null;
        }

        public DomainQuery getDomainQuery() {
            return _query;
        }

        public void setStyle(Style inStyle) {
            _style = inStyle;
        }

        public Style getStyle() {
            return _style;
        }

        public boolean equals(Object inOther) {
            return inOther instanceof LovKey && _key != null && _key.equals(((LovKey) inOther).getKey());
        }

        public int hashCode() {
            return _key == null ? 0 : _key.hashCode();
        }

        public String toString() {
            return _key;
        }
    }
}
