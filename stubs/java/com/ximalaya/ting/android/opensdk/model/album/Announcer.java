/*
 * Stand-in for the Ximalaya open SDK (a vendor jar no registry serves here; its audio service cannot be reached): the person who reads an album.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.io.Serializable;

public class Announcer implements Serializable {

	private static final long serialVersionUID = 1L;

	private long announcerId;
	private String nickname;
	private String avatarUrl;

	public long getAnnouncerId() {
		return announcerId;
	}

	public void setAnnouncerId(long announcerId) {
		this.announcerId = announcerId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

}
