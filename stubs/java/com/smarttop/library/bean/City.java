// Stand-in for com.smarttop.library.bean.City (the address selector library, which no registry
// serves): one entry of the selector's address data.
package com.smarttop.library.bean;

public class City {
    public String code;
    public String name;
}
