// Stand-in for the WeChat SDK (a billing service, not served by any registry): WeChat's answer.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public int errCode;
}
