/*
 * Empty final class with no members; it declares no constants.
 */
package com.dralero.resources;

public final class ResourceConstants
{   
}
