/*
 * Stand-in for the Ximalaya open SDK (a vendor jar no registry serves here; its audio service cannot be reached): one page of tracks answered by CommonRequest.getTracks.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;
import java.io.Serializable;

public class TrackList implements Serializable {

	private static final long serialVersionUID = 1L;

	private long albumId;
	private String albumTitle;
	private int currentPage;
	private int totalPage;
	private int totalCount;
	private List<Track> tracks;

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<Track> getTracks() {
		return tracks;
	}

	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}

}
