/*
 * Stand-in for the Singular SDK's ad revenue data: a JSON object of the ad's attributes.
 */
package com.singular.sdk;

import org.json.JSONObject;

public class SingularAdData extends JSONObject {
}
