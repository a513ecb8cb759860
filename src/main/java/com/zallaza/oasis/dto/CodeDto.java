package com.zallaza.oasis.dto;

import java.util.ArrayList;

/**
 * The code list of the version check, kept as JSON in the preferences.
 */
public class CodeDto {

    private ArrayList<Code> codes;

    public CodeDto(ArrayList<Code> codes) {
        this.codes = codes;
    }

    public ArrayList<Code> getCodes() {
        return codes;
    }
}
