/*
 * Declares an empty class with no fields and no methods.
 */
package com.ixtavio.android.entity;

public class RefreshDraftEntity {
}
