/*
 * Parcelable description of one overlay callout. It holds the window rectangle to uncover, the
 * title, the counter label, the arrow anchor and a vertical offset factor. Being Parcelable lets a
 * list of items travel in fragment arguments to HelpOverlayPageFragment.
 */
package pl.rendator.rendator.help_overlay;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class HelpOverlayItem implements Parcelable {
    /**
     * Chooses the arrow direction and on which side of the bounds HelpOverlayView places the text.
     */
    public enum Anchor {
        TOP_LEFT,
        LEFT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    public static final Parcelable.Creator<HelpOverlayItem> CREATOR = new Parcelable.Creator<HelpOverlayItem>() {
        @Override
        public HelpOverlayItem createFromParcel(Parcel in) {
            return new HelpOverlayItem(in);
        }

        @Override
        public HelpOverlayItem[] newArray(int size) {
            return new HelpOverlayItem[size];
        }
    };

    private Rect bounds;
    private String title;
    private String counter;
    private Anchor anchor;
    /**
     * Multiplies a 50 px upward shift of the title, and HelpOverlayView applies it only for
     * TOP_LEFT.
     */
    private int offset;

    public HelpOverlayItem(Rect bounds, String title, String counter, Anchor anchor, int offset) {
        this.bounds = bounds;
        this.title = title;
        this.counter = counter;
        this.anchor = anchor;
        this.offset = offset;
    }

    protected HelpOverlayItem(Parcel in) {
        // The fields are read in exactly the order writeToParcel writes them. Any change to one
        // side must be mirrored on the other.
        bounds = in.readParcelable(Rect.class.getClassLoader());
        title = in.readString();
        counter = in.readString();
        // The anchor travels as its constant name, so valueOf throws if the name no longer matches
        // a constant.
        anchor = Anchor.valueOf(in.readString());
        offset = in.readInt();
    }

    public int getOffset() {
        return offset;
    }

    public Rect getBounds() {
        return bounds;
    }

    public String getCounter() {
        return counter;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bounds, flags);
        dest.writeString(title);
        dest.writeString(counter);
        // anchor must be non-null here, because name() is called on it.
        dest.writeString(anchor.name());
        dest.writeInt(offset);
    }
}
