package com.talbero.argo;

/** Stand-in for the host framework: the EDI special stow instruction, an XmlBeans-like data class the EDI posters read and fill. */
public class SpecialStowInstruction {
    private String _description;
    private String _id;

    public String getDescription() {
        return _description;
    }

    public void setDescription(String inDescription) {
        _description = inDescription;
    }

    public String getId() {
        return _id;
    }

    public void setId(String inId) {
        _id = inId;
    }

    public static final class Factory {
        private Factory() {
        }

        public static SpecialStowInstruction newInstance() {
            return new SpecialStowInstruction();
        }
    }
}
