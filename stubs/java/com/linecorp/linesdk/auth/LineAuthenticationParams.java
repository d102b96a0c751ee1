/*
 * Stand-in for the LINE SDK's login parameters. The project finds Builder and BotPrompt by their
 * order among the declared nested classes (Builder first), so keep them in this order.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

public class LineAuthenticationParams {
    final List<Scope> scopes;

    private LineAuthenticationParams(Builder builder) {
        scopes = builder.scopes;
    }

    public static class Builder {
        private List<Scope> scopes;

        public Builder() {
        }

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder nonce(String nonce) {
            return this;
        }

        public Builder botPrompt(BotPrompt botPrompt) {
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(this);
        }
    }

    public enum BotPrompt {
        aggressive
    }
}
