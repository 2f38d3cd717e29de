// Stand-in for com.smarttop.library.bean.Province (the address selector library, which no registry
// serves): one entry of the selector's address data.
package com.smarttop.library.bean;

public class Province {
    public String code;
    public String name;
}
