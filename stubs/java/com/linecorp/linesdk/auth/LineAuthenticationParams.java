/*
 * Stand-in for the LINE SDK's login parameters. The project finds Builder and BotPrompt by their
 * order among the declared nested classes (Builder first), so keep them in this order.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

public class LineAuthenticationParams {
    final List<Scope> scopes;
    final String nonce;
    final BotPrompt botPrompt;

    private LineAuthenticationParams(Builder builder) {
        scopes = builder.scopes;
        nonce = builder.nonce;
        botPrompt = builder.botPrompt;
    }

    public static class Builder {
        private List<Scope> scopes;
        private String nonce;
        private BotPrompt botPrompt;

        public Builder() {
        }

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder nonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public Builder botPrompt(BotPrompt botPrompt) {
            this.botPrompt = botPrompt;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(this);
        }
    }

    public enum BotPrompt {
        normal, aggressive
    }
}
