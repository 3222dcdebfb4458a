package in.fenravo.ui.userCenter;

import android.text.TextUtils;

import f.c_2;

import in.fenravo.App;
import in.fenravo.bean.AccountInfo;
import in.fenravo.bean.ResultStatus;
import in.fenravo.bean.UpdateResult;

/**
 * Process-wide singleton that maps settings responses to AccountInfo and UpdateResult.
 */
public class UserAccountRepository implements UserAccountModel {

    private static UserAccountRepository instance;

    private UserAccountRepository() {
    }

    public synchronized static UserAccountRepository getInstance() {
        if (instance == null) {
            instance = new UserAccountRepository();
        }
        return instance;
    }

    @Override
    public c_2<AccountInfo> getUserAccount(String token) {
        return App.getInstance().getSettings().getUserAccount(token)
                .b(response -> {
                    // A null response or an empty id is treated as no account and mapped to null.
                    if (response == null || TextUtils.isEmpty(response.getId())) {
                        return null;
                    } else {
                        AccountInfo record = AccountInfo.fromResponse(response);
                        return record;
                    }

                });


    }

    @Override
    public c_2<UpdateResult> postUserAccount(int id, String name, String key, String
            value) {
        return App.getInstance().getSettings().postUserAccount(id, name, key, value)
                .b(response -> {
                    UpdateResult recordHolder = new UpdateResult();
                    // A null response becomes ERROR and does not fail the stream.
                    if (response == null) {
                        recordHolder.status = ResultStatus.ERROR;
                    } else {
                        // Only -2 and -201 count as failures; every other code, including unknown
                        // ones, is SUCCESS. Only -201 passes the server message on.
                        if (response.getCode() == -2) {
                            recordHolder.status = ResultStatus.BUSINESS_ERROR;
                        }else if(response.getCode() == -201){
                            recordHolder.status = ResultStatus.BUSINESS_SHOW_MSG_ERROR;
                            recordHolder.message = response.getMessage();
                        }
                        else {
                            recordHolder.status = ResultStatus.SUCCESS;
                        }
                    }
                    return recordHolder;
                });
    }
}
