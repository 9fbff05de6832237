/*
 * Declares an empty final class with no fields or methods.
 */
package com.meltatec.android.utlis;

public final class Placeholder {
}
