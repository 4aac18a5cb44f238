/*
 * Stand-in for the Ximalaya open SDK (a vendor jar no registry serves here; its audio service cannot be reached): the categories answered by CommonRequest.getCategories.
 */
package com.ximalaya.ting.android.opensdk.model.category;

import java.util.List;
import java.io.Serializable;

public class CategoryList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Category> categories;

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

}
