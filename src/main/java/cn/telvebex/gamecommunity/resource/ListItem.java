/*
 * Pairs a value string with display text, shows the text through toString, and orders items by
 * their values.
 */
package cn.telvebex.gamecommunity.resource;

public class ListItem implements Comparable<ListItem> {

    private String mText;
    private String mValue;

    public ListItem(String value, String text) {
        this.setValue(value);
        this.setText(text);
    }

    /**
     * Parses both values as integers and subtracts them, so "10" against "9" gives 1; if parsing
     * fails, as with "3" against "x", it falls back to string order. A null argument returns 0.
     */
    @Override
    public int compareTo(ListItem another) {
        int value;
        try {
            if (another == null) {
                value = 0;
            } else {
                value = Integer.valueOf(mValue) - Integer.valueOf(another.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = mValue.compareTo(another.getValue());
        }
        return value;
    }

    public String getText() {
        return mText;
    }

    public String getValue() {
        return mValue;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public void setValue(String mValue) {
        this.mValue = mValue;
    }

    @Override
    public String toString() {
        return mText;
    }
}
