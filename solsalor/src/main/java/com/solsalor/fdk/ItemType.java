/*
 * Kinds of store item; IN_APP is the only one defined.
 */
package com.solsalor.fdk;

public enum ItemType {
    IN_APP
}
