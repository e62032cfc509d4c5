/*
 * Reply handler that puts the reply text into Cache.rspJson before calling Cache.handleRsp, which
 * reads that field.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.HttpRsp;

final class CacheRsp extends HttpRsp {
    @Override
    public void onRsp(String jsonTxt)
    {
     Cache.rspJson = jsonTxt;
     Cache.handleRsp();
    }

}
