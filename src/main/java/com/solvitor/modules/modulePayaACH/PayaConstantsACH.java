/*
 * Empty class in the ACH module package; it declares no members.
 */
package com.solvitor.modules.modulePayaACH;

public class PayaConstantsACH {

}
