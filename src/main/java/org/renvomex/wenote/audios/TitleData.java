/*
 * Holds an id and a name and compares by both: equals and hashCode each use arname and classid
 * together, treating two nulls as equal, so instances can serve as set members or map keys.
 */
package org.renvomex.wenote.audios;

public class TitleData {
    public Integer classid;
	public Integer getId() {
		return classid;
	}
	public void setId(Integer classid) {
		this.classid = classid;
	}

    public String arname;

	public void setArname(String arname) {
		this.arname = arname;
	}
	public String getArname() {
		return arname;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the two fields with the usual 31 multiplier; a null field contributes 0, so
		// equal objects always hash alike.
		result = prime * result + ((arname == null) ? 0 : arname.hashCode());
		result = prime * result + ((classid == null) ? 0 : classid.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TitleData other = (TitleData) obj;
		if (arname == null) {
			if (other.arname != null)
				return false;
		} else if (!arname.equals(other.arname))
			return false;
		if (classid == null) {
			if (other.classid != null)
				return false;
		} else if (!classid.equals(other.classid))
			return false;
		return true;
	}

}
