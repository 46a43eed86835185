/*
 * Listener handed to mgInit; its callback ignores the code and message it receives.
 */
package org.welvavan;

import com.vellalin.appserver.MGCallbackListener;

public class InitCallback implements MGCallbackListener {

    /**
     * 回调方法，不用管，无结果显示
     */
    @Override
    public void callback(int code, String message) {

    }
}
