package auth;

/** Set while a third-party (QQ / WeChat) sign-in is under way. */
public final class AuthState {
    public static boolean thirdPartyLogin;

    private AuthState() {
    }
}
