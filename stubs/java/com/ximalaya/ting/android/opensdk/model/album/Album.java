/*
 * Stand-in for the Ximalaya open SDK (a vendor jar no registry serves here; its audio service cannot be reached): one album (a series of tracks) of the catalogue.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.io.Serializable;

public class Album implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String albumTitle;
	private String albumIntro;
	private String albumTags;
	private String coverUrlSmall;
	private String coverUrlMiddle;
	private String coverUrlLarge;
	private long playCount;
	private long includeTrackCount;
	private long updatedAt;
	private Announcer announcer;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	public String getAlbumIntro() {
		return albumIntro;
	}

	public void setAlbumIntro(String albumIntro) {
		this.albumIntro = albumIntro;
	}

	public String getAlbumTags() {
		return albumTags;
	}

	public void setAlbumTags(String albumTags) {
		this.albumTags = albumTags;
	}

	public String getCoverUrlSmall() {
		return coverUrlSmall;
	}

	public void setCoverUrlSmall(String coverUrlSmall) {
		this.coverUrlSmall = coverUrlSmall;
	}

	public String getCoverUrlMiddle() {
		return coverUrlMiddle;
	}

	public void setCoverUrlMiddle(String coverUrlMiddle) {
		this.coverUrlMiddle = coverUrlMiddle;
	}

	public String getCoverUrlLarge() {
		return coverUrlLarge;
	}

	public void setCoverUrlLarge(String coverUrlLarge) {
		this.coverUrlLarge = coverUrlLarge;
	}

	public long getPlayCount() {
		return playCount;
	}

	public void setPlayCount(long playCount) {
		this.playCount = playCount;
	}

	public long getIncludeTrackCount() {
		return includeTrackCount;
	}

	public void setIncludeTrackCount(long includeTrackCount) {
		this.includeTrackCount = includeTrackCount;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public Announcer getAnnouncer() {
		return announcer;
	}

	public void setAnnouncer(Announcer announcer) {
		this.announcer = announcer;
	}

}
