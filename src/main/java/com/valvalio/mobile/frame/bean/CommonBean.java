/*
 * Returns the security handle's resource key to callers, wrapped in a data map.
 */
package com.valvalio.mobile.frame.bean;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.mobile.servlet.ServletManager;

public class CommonBean extends AbstractBean {

    public IData getResKey(IData param) throws Exception {

        IData key = new DataMap();
        // The key is stored under "KEY"; param is not read.
        key.put("KEY", ServletManager.getSecurityHandle().getResKey());
        return key;
    }

}
