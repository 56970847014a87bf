/*
 * Declares an empty billing class with no fields or behavior.
 */
package com.solvitor.modules.smsModule.billing;

public class DocumentDownload {
}
