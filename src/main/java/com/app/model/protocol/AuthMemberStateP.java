/*
 * Parsed answer of an authority change, holding the new registration state.
 */
package com.app.model.protocol;

import com.app.model.form.Form;

/**
 * Answer of changing a merchant's admin authority.
 */
public class AuthMemberStateP extends BaseProtocol {
    private AuthMemberStateB auth_member;

    public AuthMemberStateB getAuth_member() {
        return auth_member;
    }

    /**
     * Extends Form, so the state can also be passed between screens.
     */
    public static class AuthMemberStateB extends Form {
        private int register_auth;//1 开启 2 关闭

        public int getRegister_auth() {
            return register_auth;
        }
    }
}
