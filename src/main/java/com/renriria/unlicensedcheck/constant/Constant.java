package com.renriria.unlicensedcheck.constant;

/**
 * @Description: 常量
 */
public class Constant {

    /**
     * The backend's base URL, ending with "/". Set it with the System property
     * "unlicensedcheck.serviceUrl"; by default it is the stub server on this machine.
     */
    public static String getServiceUrl() {
        return System.getProperty("unlicensedcheck.serviceUrl", "http://127.0.0.1:18080/");
    }
}
