/*
 * An empty class with no fields or methods.
 */
package com.peltaNix;

public class QuickbooksModule {

}
