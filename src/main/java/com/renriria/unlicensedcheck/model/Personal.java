/*
 * Empty serializable model type that declares no fields or behaviour.
 */
package com.renriria.unlicensedcheck.model;

import java.io.Serializable;

public class Personal implements Serializable {
}
