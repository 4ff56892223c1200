/*
 * Declares an empty class with no fields or behaviour.
 */
package com.ixtavio.android.entity.contact;

public class ImEntity {

}
