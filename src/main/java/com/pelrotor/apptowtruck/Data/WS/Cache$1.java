package com.pelrotor.apptowtruck.Data.WS;

import a.HttpRsp;

final class Cache$1 extends HttpRsp {
    Cache$1()
    {
      
    }
    
    @Override
    public void onRsp(String jsonTxt)
    {
     // Stores the body first, because the background task started by handleRsp reads rspJson.
     Cache.rspJson = jsonTxt;
     Cache.handleRsp();
    }

}
