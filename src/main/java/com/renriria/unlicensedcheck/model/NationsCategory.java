/*
 * A nationality entry whose toString returns its name, so list widgets that render items through
 * toString show the name.
 */
package com.renriria.unlicensedcheck.model;

/**
 * @Description: 民族
 */
public class NationsCategory {

    private int id;
    private String name;

    public NationsCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
