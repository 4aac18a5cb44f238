/*
 * save removes spaces and line breaks, parses the price with BigDecimal and stores it in
 * normalized form. A refused value shows a toast and, by returning false, keeps the screen open.
 */
package org.renvomex.wenote.chat.chathttp;

import android.text.InputType;
import android.widget.Toast;

import java.math.BigDecimal;

import org.renvomex.wenote.R;

/**
 * Edits the price of a paid link card (myApp.chathttppiclinkprice, in yuan as text). The price
 * must be a number of at least 0 with at most two decimals; an empty field keeps the old price.
 */
public class LinkPriceActivity extends ChatLinkFieldActivity {
    @Override
    protected String title() {
        return getString(R.string.chathttppiclinkprice);
    }

    @Override
    protected String load() {
        return myApp.chathttppiclinkprice;
    }

    @Override
    protected String hint() {
        return getString(R.string.vip1yuan);
    }

    @Override
    protected int inputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

    @Override
    protected boolean save(String text) {
        String value = removeSpaceAndNewline(text);
        if (value.length() == 0) {
            return true;
        }
        try {
            BigDecimal price = new BigDecimal(value);
            // "-1" is refused because it is negative, and "1.005" because it has three decimals.
            // Text that BigDecimal cannot parse is refused too, since it also throws
            // NumberFormatException.
            if (price.signum() < 0 || price.scale() > 2) {
                throw new NumberFormatException(value);
            }
            // The stored text is normalized: "12.50" becomes "12.5", and "100" stays "100" because
            // toPlainString avoids the "1E+2" form.
            myApp.chathttppiclinkprice = price.stripTrailingZeros().toPlainString();
            return true;
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.link_price_invalid), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
