package cn.taldeno.im.client;

/**
 * 发送消息的结果: IMManager.SEND_SUCCESS, SEND_CONNECT_RESET, SEND_CONTENT_INVLIDATE, 0为没有会话或上传失败
 */
public interface IMBigDataTransListener {

	void onResult(int code);
}
