/*
 * Holds one chat message for ChatAdapter: its direction, kind, id, text, relative picture, voice
 * and portrait paths, response time and raw JSON, through plain getters and setters with no
 * checks.
 */
package com.nortevo.improvegrades.logic.question.adapter;

import org.json.JSONObject;

public class ChatDataMode {

	/**
	 * Picks which of the text, picture or voice views ChatAdapter shows for the row.
	 */
	public enum Type{
		TXT, IMAGE, VOICE;
	}
	/**
	 * RECEIVE messages get the teacher layout; SEND gets the questioner layout.
	 */
	public enum Direct{
		SEND,RECEIVE;
	}
	
	private Direct 		msgDirect							= null;
	private Type	 	msgType								= null;
	private String	 	msgId								= null;
	private String 	 	content								= null;
	/**
	 * These paths are relative; ChatAdapter prepends the image host before loading or playing
	 * them.
	 */
	private String 	 	viocePath							= null;
	private String 	 	imagePath							= null;
	private String 		portraitPath						= null;
	private String		responseTime						= null;
	private JSONObject	dataJson							= null;
	
	
	public String getPortraitPath() {
		return portraitPath;
	}
	public void setPortraitPath(String portraitPath) {
		this.portraitPath 	= portraitPath;
	}
	public Type getMsgType() {
		return msgType;
	}
	public void setMsgType(Type msgType) {
		this.msgType 		= msgType;
	}
	public Direct getMsgDirect() {
		return msgDirect;
	}
	public void setMsgDirect(Direct msgDirect) {
		this.msgDirect 		= msgDirect;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId 			= msgId;
	}
	
	public String getResponseTime() {
		return responseTime;
	}
	public void setResponseTime(String responseTime) {
		this.responseTime 	= responseTime;
	}
	public JSONObject getDataJson() {
		return dataJson;
	}
	public void setDataJson(JSONObject dataJson) {
		this.dataJson 		= dataJson;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content 		= content;
	}
	public String getViocePath() {
		return viocePath;
	}
	public void setViocePath(String viocePath) {
		this.viocePath 		= viocePath;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath 		= imagePath;
	}

}
