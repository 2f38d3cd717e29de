/*
 * Serializable holder for five values: an int type, the strings valueStr and textStr, and the ints
 * iconInt and rightIconInt. The constructor sets all five at once, and each value has its own
 * getter and setter so it can be read or replaced later. No value is checked, so null strings and
 * any int values are stored exactly as given.
 */
package com.renriria.unlicensedcheck.model;

import java.io.Serializable;

public class PersonalItem  implements Serializable {
    private int type;
    private String valueStr;
    private String textStr;
    private int iconInt;
    private int rightIconInt;

    public PersonalItem(int type, String valueStr, String textStr, int iconInt, int rightIconInt) {
        this.type = type;
        this.valueStr = valueStr;
        this.textStr = textStr;
        this.iconInt = iconInt;
        this.rightIconInt = rightIconInt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValueStr() {
        return valueStr;
    }

    public void setValueStr(String valueStr) {
        this.valueStr = valueStr;
    }

    public String getTextStr() {
        return textStr;
    }

    public void setTextStr(String textStr) {
        this.textStr = textStr;
    }

    public int getIconInt() {
        return iconInt;
    }

    public void setIconInt(int iconInt) {
        this.iconInt = iconInt;
    }

    public int getRightIconInt() {
        return rightIconInt;
    }

    public void setRightIconInt(int rightIconInt) {
        this.rightIconInt = rightIconInt;
    }
}
