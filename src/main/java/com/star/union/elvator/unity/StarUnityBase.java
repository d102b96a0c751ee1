/*
 * Empty abstract type that declares no members or behaviour.
 */
package com.star.union.elvator.unity;

public abstract class StarUnityBase {
}
