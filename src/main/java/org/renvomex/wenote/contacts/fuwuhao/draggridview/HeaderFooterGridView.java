package org.renvomex.wenote.contacts.fuwuhao.draggridview;

public class HeaderFooterGridView extends android.widget.GridView {
public HeaderFooterGridView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
