// Stand-in for the WeChat SDK (a billing service, not served by any registry): a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
