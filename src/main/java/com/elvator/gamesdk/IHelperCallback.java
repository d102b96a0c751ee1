/*
 * The type of GameHelper's callback field; nothing in the SDK calls it, so it declares no member.
 */
package com.elvator.gamesdk;

public interface IHelperCallback {
}
