/*
 * Paged view callback that receives the AuthMemberStateB nested in AuthMemberStateP.
 */
package com.app.qizhuli.view;

import com.app.view.PagedView;
import com.app.model.protocol.AuthMemberStateP;

public interface AuthMemberStateView extends PagedView{

    public void onAuthStateLoaded(AuthMemberStateP.AuthMemberStateB authMemberStateB);
}
