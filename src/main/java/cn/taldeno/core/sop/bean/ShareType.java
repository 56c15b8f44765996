/*
 * Kind of shared content: plain text or a web page.
 */
package cn.taldeno.core.sop.bean;

/** 分享内容的类型：文字或网页 */
public enum ShareType {
	TXT, WEBPAGE
}
