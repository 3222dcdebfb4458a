package in.fenravo.ui.userCenter;

import f.c_2;

import in.fenravo.bean.AccountInfo;
import in.fenravo.bean.UpdateResult;

public interface UserAccountModel {


    /**
     * UserAccountPresenterImpl passes the user token as name.
     */
    c_2<UpdateResult> postUserAccount(int id, String name, String key, String value);

    c_2<AccountInfo> getUserAccount(String token);
}
