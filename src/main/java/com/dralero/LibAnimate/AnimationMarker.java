/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.dralero.LibAnimate;

public interface AnimationMarker
{
}
