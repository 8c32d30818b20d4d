package com.selbetor.chatui.model;

/**
 * Plain holder for one video's metadata. Fields are public and unchecked.
 */
public class VideoEntity {
	//视频ID
	public int ID;
	/**视频名称**/
	public String title;
	/**视频路径*/
	public String filePath;
	/**视频播放时间*/
	public int duration;
	/**文件大小*/
	public int size;
}
