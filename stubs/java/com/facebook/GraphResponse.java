/*
 * Stand-in for the Facebook SDK's GraphResponse (passed along, not read).
 */
package com.facebook;

public class GraphResponse {
}
