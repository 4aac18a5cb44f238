/*
 * Stand-in for the Ximalaya open SDK (a vendor jar no registry serves here; its audio service cannot be reached): one page of albums answered by CommonRequest.getAlbumList.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;
import java.io.Serializable;

public class AlbumList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int categoryId;
	private String tagName;
	private int currentPage;
	private int totalPage;
	private int totalCount;
	private List<Album> albums;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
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

	public List<Album> getAlbums() {
		return albums;
	}

	public void setAlbums(List<Album> albums) {
		this.albums = albums;
	}

}
