package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in's options: what the code asks for, kept for the log. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions("", false);
    private final String clientId;
    private final boolean email;

    GoogleSignInOptions(String clientId, boolean email) {
        this.clientId = clientId;
        this.email = email;
    }

    @Override
    public String toString() {
        return "GoogleSignInOptions{clientId=" + clientId + ", email=" + email + "}";
    }

    public static class Builder {
        private String clientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            clientId = options.clientId;
            email = options.email;
        }

        public Builder requestIdToken(String serverClientId) {
            // requestIdToken and requestServerAuthCode share one field, so the last call wins;
            // Play services keeps both requests.
            clientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            clientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(clientId, email);
        }
    }
}
