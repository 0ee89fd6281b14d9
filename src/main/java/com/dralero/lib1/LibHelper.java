/*
 * Declares an empty final class with no fields or methods.
 */
package com.dralero.lib1;

public final class LibHelper {
}
