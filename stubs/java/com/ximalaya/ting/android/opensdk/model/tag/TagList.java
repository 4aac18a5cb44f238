/*
 * Stand-in for the Ximalaya open SDK (a vendor jar no registry serves here; its audio service cannot be reached): the tags answered by CommonRequest.getTags.
 */
package com.ximalaya.ting.android.opensdk.model.tag;

import java.util.List;
import java.io.Serializable;

public class TagList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Tag> tagList;

	public List<Tag> getTagList() {
		return tagList;
	}

	public void setTagList(List<Tag> tagList) {
		this.tagList = tagList;
	}

}
