// Stand-in for com.smarttop.library.bean.County (the address selector library, which no registry
// serves): one entry of the selector's address data.
package com.smarttop.library.bean;

public class County {
    public String code;
    public String name;
}
