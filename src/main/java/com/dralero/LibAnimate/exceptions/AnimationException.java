/*
 * Checked exception type with an optional message for animation errors.
 */
package com.dralero.LibAnimate.exceptions;

public final class AnimationException extends Exception {

   public AnimationException() {
   }

   public AnimationException(String message) {
       super(message);
   }
}
