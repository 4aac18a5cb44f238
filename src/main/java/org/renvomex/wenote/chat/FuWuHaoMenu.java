/*
 * Menu entry with a tag, label, link and nested child entries.
 */
package org.renvomex.wenote.chat;

import java.util.List;

public class FuWuHaoMenu {
    public String tag;
    public String menuname;
    public String menulink;
    public List<FuWuHaoMenu> fuWuHaoSubMenus;
}
