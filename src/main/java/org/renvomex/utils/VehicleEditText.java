package org.renvomex.utils;

public class VehicleEditText extends android.widget.EditText {
public VehicleEditText(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
