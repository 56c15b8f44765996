/*
 * One call posts content with an optional picture path through the given API, auth and app key.
 */
package cn.taldeno.core.thirdpart.auth;

/** 发一条微博（可带图片），返回服务器的应答 */
public interface WeiboApiRequest {
	String post(WeiboHttpAPi api, Thirdpart auth, AppKeyInfo appKey, String content, String picPath,
			WeiboAsyncRequest.RequestListener listener) throws WeiboException;
}
