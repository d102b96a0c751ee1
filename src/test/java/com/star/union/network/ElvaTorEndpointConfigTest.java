package com.star.union.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.star.union.elvator.R;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three URL parameters that Unity passes to requestEndpointConfig, turned into the endpoint pools. */
@RunWith(RobolectricTestRunner.class)
public class ElvaTorEndpointConfigTest {

    @Test
    public void threeParamsBecomeThreePools() throws JSONException {
        ElvaTorEndpointConfig c = ElvaTorEndpointConfig.fromThreeJsonParams(
                "[\"http://op\", \" \"]", " http://gw/ ",
                "{\"platform\":[\"http://b\",\"http://a\"],\"remote\":[\"http://a\"],\"sdkGateway\":[\" http://b \",\"http://c\"]}");
        assertArrayEquals(new String[]{"http://op/"}, c.getOperationBaseUrls());
        assertArrayEquals(new String[]{"http://gw/"}, c.getOpenGatewayBaseUrls());
        // remote first, then platform, then sdkGateway; a URL seen before keeps its first place
        assertArrayEquals(new String[]{"http://a/", "http://b/", "http://c/"}, c.getSdkGatewayBaseUrls());
    }

    @Test
    public void blankParamsGiveNoPool() throws JSONException {
        ElvaTorEndpointConfig c = ElvaTorEndpointConfig.fromThreeJsonParams("", null, "http://s");
        assertNull(c.getOperationBaseUrls());
        assertNull(c.getOpenGatewayBaseUrls());
        assertArrayEquals(new String[]{"http://s/"}, c.getSdkGatewayBaseUrls());
        assertNull(ElvaTorEndpointConfig.fromThreeJsonParams(" ", "", "{\"remote\":[]}"));
    }

    @Test
    public void malformedArrayThrows() {
        assertThrows(JSONException.class, () -> ElvaTorEndpointConfig.fromThreeJsonParams("[\"http://op\"", "", ""));
    }

    @Test
    public void dialogStringResolvesThroughItsId() {
        // the consent dialogs' link text, linked by aapt2 at the id the hand-written R holds
        assertEquals("User Agreement", RuntimeEnvironment.getApplication().getString(R.string.user_agreement));
    }
}
